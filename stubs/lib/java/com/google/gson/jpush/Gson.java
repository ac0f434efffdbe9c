// Stand-in for the copy of Gson bundled in the JPush SDK (com.google.gson.jpush.Gson): the two
// members the app calls, handed on to the real Gson.
package com.google.gson.jpush;

import java.lang.reflect.Type;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
