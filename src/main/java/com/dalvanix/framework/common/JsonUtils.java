/*
 * Converts between objects and JSON. toJson writes with fastjson, while each toObject overload
 * parses with one Gson held in a static field, built by the first constructor call and shared by
 * all instances. The Double and Float adapters registered on that Gson affect output only through
 * getGson(), not toJson.
 */
package com.dalvanix.framework.common;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.litesuits.http.data.Json;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class JsonUtils extends Json {
	private boolean debug = false;
	private static Gson gson;

	public JsonUtils() {
		if (gson == null) {
			GsonBuilder builder = new GsonBuilder();

			builder.registerTypeAdapter(Double.class,
					new JsonSerializer<Double>() {
						@Override
						public JsonElement serialize(Double d, Type type,
								JsonSerializationContext context) {
							// The pattern keeps at least one integer digit and exactly two
							// decimals, and the result is a JSON string rather than a number. For
							// example, 1.5 becomes "1.50" and 0.125 rounds half up to "0.13".
							DecimalFormat df = new DecimalFormat("##0.00");
							df.setRoundingMode(RoundingMode.HALF_UP);
							return new JsonPrimitive(df.format(d));
						}
					});

			builder.registerTypeAdapter(Float.class,
					new JsonSerializer<Float>() {
						@Override
						public JsonElement serialize(Float d, Type type,
								JsonSerializationContext context) {
							DecimalFormat df = new DecimalFormat("##0.00");
							df.setRoundingMode(RoundingMode.HALF_UP);
							return new JsonPrimitive(df.format(d));
						}
					});
			gson = builder.create();
		}
	}

	public JsonUtils(boolean debug) {
		this();
		this.debug = debug;
	}

	/**
	 * @return the gson
	 */
	public Gson getGson() {
		return gson;
	}

	@Override
	public String toJson(Object data) {
		return JSONObject.toJSONString(data);
	}

	@Override
	public <T> T toObject(String jsonString, Class<T> clazz) {
		return gson.fromJson(jsonString, clazz);
	}

	@Override
	public <T> T toObject(String jsonString, Type type) {
		return gson.fromJson(jsonString, type);
	}

	@Override
	public <T> T toObject(byte[] jsonBytes, Class<T> clazz) {
		// The reader decodes the bytes with the platform default charset.
		return gson.fromJson(new InputStreamReader(
				new ByteArrayInputStream(jsonBytes)), clazz);
	}
}
