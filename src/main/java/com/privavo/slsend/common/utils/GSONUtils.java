/*
 * Parses JSON with one shared Gson instance. The Type overload handles generic targets such as
 * lists, which a Class cannot express.
 */
package com.privavo.slsend.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GSONUtils {
    private static final Gson gson = new Gson();

    public static <T> T parseJson(Type type, String json) {
        return gson.fromJson(json, type);
    }

    public static <T> T parseJson(Class<T> cls, String json) {
        return gson.fromJson(json, cls);
    }
}
