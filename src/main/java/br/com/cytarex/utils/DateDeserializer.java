/*
 * Jackson deserializer that turns a JSON text value written as day/month/four-digit year into a
 * java.util.Date, sharing one formatter across calls and rethrowing any parse failure as an
 * IOException.
 */
package br.com.cytarex.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDeserializer extends StdDeserializer<Date> {
	
	private static final long serialVersionUID = -2891784296275030963L;
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

	public DateDeserializer() {
		super(Date.class);
	}

	@Override
	public Date deserialize(JsonParser jsonParser, DeserializationContext dc) throws IOException, JsonProcessingException {
		try {
			// SimpleDateFormat keeps mutable parse state, so the shared instance is locked; for
			// example "05/03/2021" yields 5 March 2021 at local midnight.
			synchronized (dateFormatter) {
				return dateFormatter.parse(jsonParser.getText());
			}
		} catch(Exception e) {
			throw new IOException("Data " + jsonParser.getText() + " inv\u00c3\u00a1lida!");
		}
	}

}
