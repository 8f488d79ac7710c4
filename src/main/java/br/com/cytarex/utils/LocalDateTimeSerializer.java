/*
 * Writes a LocalDateTime as a JSON string using a 24-hour clock to whole seconds.
 */
package br.com.cytarex.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Jackson serializer that writes a LocalDateTime as day/month/year and time, for example
 * "05/03/2024 14:30:00".
 */
public class LocalDateTimeSerializer extends StdSerializer<LocalDateTime> {

	private static final long serialVersionUID = 1L;

	/**
	 * Fractions of a second are not in the pattern and are dropped.
	 */
	private static final DateTimeFormatter FORMATO = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

	public LocalDateTimeSerializer() {
		super(LocalDateTime.class);
	}

	@Override
	public void serialize(LocalDateTime data, JsonGenerator generator, SerializerProvider provider) throws IOException {
		// For example, 2024-03-05T14:30:15.250 becomes "05/03/2024 14:30:15".
		generator.writeString(data.format(FORMATO));
	}
}
