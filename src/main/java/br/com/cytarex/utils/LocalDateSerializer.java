/*
 * Writes a LocalDate as a JSON string with a two-digit day and month and a four-digit year.
 */
package br.com.cytarex.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Jackson serializer that writes a LocalDate as day/month/four-digit year, for example
 * "05/03/2024", the format DateDeserializer reads.
 */
public class LocalDateSerializer extends StdSerializer<LocalDate> {

	private static final long serialVersionUID = 4158912605729135187L;
	/**
	 * DateTimeFormatter is immutable and thread-safe, so a single static instance serves every
	 * call.
	 */
	private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	public LocalDateSerializer() {
		super(LocalDate.class);
	}

	@Override
	public void serialize(LocalDate data, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException {
		// For example, 2024-03-05 is written as "05/03/2024".
		jsonGenerator.writeString(data.format(dateFormatter));
	}

}
