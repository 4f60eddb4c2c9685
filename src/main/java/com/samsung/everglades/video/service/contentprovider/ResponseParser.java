/*
 * Turns the store's JSON replies into CommonStructure objects and keeps them by request id until
 * the receiver of the RESPONSE broadcast takes them with parse(requestId).
 *
 * The mapping goes by field name: each public instance field of the class takes the JSON value
 * under its own name, converted to the field's type (numbers, strings, booleans, nested objects,
 * lists and arrays; a list's element type comes from its type argument). JSON keys without a field
 * are ignored, and fields without a key or with a value of another form (text in a number field,
 * ...) keep their initial value.
 */
package com.samsung.everglades.video.service.contentprovider;

import android.os.Bundle;

import com.samsung.everglades.video.common.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ResponseParser {

	private static final HashMap<Long, Object> responses = new HashMap<Long, Object>();
	private static final HashSet<Long> canceled = new HashSet<Long>();

	/**
	 * Takes the parsed reply of the request out of the store; null when there is none.
	 */
	public static synchronized Object parse(long requestId) {
		return responses.remove(requestId);
	}

	/**
	 * Drops the reply of the request, also one that arrives later.
	 */
	public static synchronized void cancelRequest(long requestId) {
		responses.remove(requestId);
		canceled.add(requestId);
	}

	public static synchronized void clear() {
		responses.clear();
		canceled.clear();
	}

	/**
	 * Keeps a reply for parse; false when the request was canceled.
	 */
	static synchronized boolean store(long requestId, Object response) {
		if (canceled.remove(requestId)) {
			return false;
		}
		responses.put(requestId, response);
		return true;
	}

	/**
	 * A new object of the class with the fields of the JSON object.
	 */
	static <T> T toObject(JSONObject json, Class<T> type) throws JSONException, ReflectiveOperationException {
		Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		T object = constructor.newInstance();
		for (Field field : type.getFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !json.has(field.getName())) {
				continue;
			}
			Object value = json.get(field.getName());
			if (value == JSONObject.NULL) {
				if (!field.getType().isPrimitive()) {
					field.set(object, null);
				}
				continue;
			}
			try {
				field.set(object, convert(value, field.getType(), field.getGenericType()));
			} catch (Exception e) {
				// a value of another form than the field's type leaves the field as it is
				CommonUtils.logError("EGVideoParser", type.getSimpleName() + "." + field.getName() + ": " + e);
			}
		}
		return object;
	}

	private static Object convert(Object value, Class<?> type, Type genericType) throws JSONException, ReflectiveOperationException {
		if (value == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (type == int.class || type == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
		}
		if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
		}
		if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
		}
		if (type == float.class || type == Float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim());
		}
		if (type == boolean.class || type == Boolean.class) {
			String text = value.toString().trim();
			if (!(value instanceof Boolean) && !text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
				throw new IllegalArgumentException("not a boolean: " + text);
			}
			return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(text);
		}
		if (type.isArray()) {
			JSONArray array = (JSONArray) value;
			Class<?> component = type.getComponentType();
			Object result = Array.newInstance(component, array.length());
			for (int i = 0; i < array.length(); i++) {
				Array.set(result, i, convert(array.get(i), component, component));
			}
			return result;
		}
		if (Collection.class.isAssignableFrom(type)) {
			JSONArray array = (JSONArray) value;
			Class<?> element = Object.class;
			if (genericType instanceof ParameterizedType) {
				Type argument = ((ParameterizedType) genericType).getActualTypeArguments()[0];
				if (argument instanceof Class) {
					element = (Class<?>) argument;
				}
			}
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i), element, element));
			}
			return list;
		}
		if (type == Object.class) {
			// no declared type: plain values stay as they are
			return value;
		}
		return toObject((JSONObject) value, type);
	}

	/**
	 * The JSON form of a request argument: plain values as they are, lists and arrays as arrays,
	 * other objects (Parcelable request holders) as objects of their public fields.
	 */
	static Object toJson(Object value) throws JSONException, IllegalAccessException {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		if (value instanceof CharSequence || value instanceof Character) {
			return value.toString();
		}
		if (value instanceof Bundle) {
			Bundle bundle = (Bundle) value;
			JSONObject json = new JSONObject();
			for (String key : bundle.keySet()) {
				json.put(key, toJson(bundle.get(key)));
			}
			return json;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Iterator<?> it = ((Collection<?>) value).iterator(); it.hasNext();) {
				array.put(toJson(it.next()));
			}
			return array;
		}
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++) {
				array.put(toJson(Array.get(value, i)));
			}
			return array;
		}
		JSONObject json = new JSONObject();
		for (Field field : value.getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				json.put(field.getName(), toJson(field.get(value)));
			}
		}
		return json;
	}
}
