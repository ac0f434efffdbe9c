// Part of the back-end stand-in: the in-memory store. Each stubs/server/data/<area>.json file is
// an object of tables, each table an array of rows; reset() reloads them all.
package com.dalrozo.propertymanagement.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private final Map<String, JsonArray> tables = new HashMap<>();

    synchronized void reset() {
        tables.clear();
        File[] files = new File(System.getProperty("stub.data", "stubs/server/data")).listFiles();
        if (files == null) {
            throw new IllegalStateException("no seed data in stubs/server/data");
        }
        for (File file : files) {
            try {
                JsonObject area = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (String name : area.keySet()) {
                    if (tables.put(name, area.getAsJsonArray(name)) != null) {
                        throw new IllegalStateException("table " + name + " is seeded twice; " + file + " is the second");
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The rows of a table (a live array: adding to it writes to the store). */
    public synchronized JsonArray table(String name) {
        JsonArray rows = tables.get(name);
        if (rows == null) {
            rows = new JsonArray();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The rows whose field equals value (as text). */
    public synchronized List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : table(table)) {
            JsonElement cell = row.getAsJsonObject().get(field);
            if (cell != null && !cell.isJsonNull() && cell.getAsString().equals(value)) {
                found.add(row.getAsJsonObject());
            }
        }
        return found;
    }

    /** The first row whose field equals value, or null. */
    public JsonObject find(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A row's field as text, "" when absent. */
    static String text(JsonObject row, String field) {
        JsonElement cell = row.get(field);
        return cell == null || cell.isJsonNull() ? "" : cell.getAsString();
    }
}
