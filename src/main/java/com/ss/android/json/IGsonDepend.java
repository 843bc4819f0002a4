/*
 * Declares Gson-style JSON conversion: type canonicalization, parsing into a Class or a reflective
 * Type, and serialization.
 */
package com.ss.android.json;

import java.lang.reflect.Type;

public interface IGsonDepend {

    Type canonicalize(Type type);

    <T> T fromJson(String json, Class<T> classOfT);

    <T> T fromJson(String json, Type typeOfT);

    String toJson(Object src);

    <T> String toJson(Object src, Type typeOfT);
}
