/*
 * Converts between Java objects and JSON through one shared Jackson ObjectMapper, returning either
 * raw strings or org.json JSONObject and JSONArray values built by reparsing the Jackson output.
 */
package br.com.cytarex.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JacksonJsonUtils {

	/**
	 * ObjectMapper is thread-safe once configured, so this single static instance serves all
	 * callers.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	public static String objectListToString(List<?> list) throws JsonProcessingException {
		return mapper.writeValueAsString(list);
	}

	public static JSONArray objectListToJson(List<?> list) throws JsonProcessingException, JSONException {
		return new JSONArray(mapper.writeValueAsString(list));
	}

	public static String objectToString(Object obj) throws JsonProcessingException {
		return mapper.writeValueAsString(obj);
	}

	public static JSONObject objectToJson(Object obj) throws JsonProcessingException, JSONException {
		return new JSONObject(objectToString(obj));
	}

	/**
	 * The result is typed as Object, so callers must cast it to clazz.
	 */
	public static Object stringToObject(String json, Class<?> clazz) throws IOException {
		return mapper.readValue(json, clazz);
	}
}
