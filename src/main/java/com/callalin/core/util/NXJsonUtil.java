/*
 * Converts objects to and from JSON through one shared Gson instance; the Type overload handles
 * generic types that a Class cannot express and returns an untyped Object.
 */
package com.callalin.core.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class NXJsonUtil {
    private static final Gson gson = new Gson();

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    public static Object fromObject(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromObject(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
