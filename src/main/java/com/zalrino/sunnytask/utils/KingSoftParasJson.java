/*
 * Parses JSON with Gson into a list or a single object of the given class.
 */
package com.zalrino.sunnytask.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Turns the "Data" JSON of a server reply into beans; the beans' field names are the JSON keys.
 */
public class KingSoftParasJson {

    public static <T> ArrayList<T> getListByJson(String json, Class<T> cls) {
        // The parameterized type makes Gson build cls instances rather than generic maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    public static <T> T getObjectByJson(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
