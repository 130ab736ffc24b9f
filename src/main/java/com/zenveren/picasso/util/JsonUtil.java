/*
 * Gson wrappers that build a new Gson for each call and turn any exception into a null result.
 */
package com.zenveren.picasso.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
	public static String toJson(Object object) {
		String res = null;
		Gson gson = new Gson();
		try {
			res = gson.toJson(object);
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Use this overload for non-generic classes; failures return null silently.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		T res = null;
		Gson gson = new Gson();
		try {
			res = gson.fromJson(json, clazz);
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Use this overload with a TypeToken's getType() for generic targets; the error is printed to
	 * standard output before null is returned.
	 */
	public static <T> T fromJson(String json, Type type) {
		T res = null;
		Gson gson = new Gson();
		try {
			res = gson.fromJson(json, type);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return res;
	}
}
