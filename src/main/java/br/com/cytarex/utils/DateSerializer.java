package br.com.cytarex.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Jackson serializer that writes a date as day/month/year and time, for example
 * "05/03/2024 14:30:00", the pattern the PDF logics parse back from the report JSON.
 */
public class DateSerializer extends StdSerializer<Date> {

	private static final long serialVersionUID = 1L;

	public DateSerializer() {
		super(Date.class);
	}

	@Override
	public void serialize(Date date, JsonGenerator generator, SerializerProvider provider) throws IOException {
		// A new formatter per call, since SimpleDateFormat is not safe to share between threads.
		// The JVM's default time zone applies.
		generator.writeString(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date));
	}
}
