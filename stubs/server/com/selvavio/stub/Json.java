// Stub back end: small helpers for reading and building JSON records.
package com.selvavio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads Gson fields, giving null for a missing or JSON-null field and 0 for a missing or
 * unparsable number, and builds or merges objects from key, value pairs.
 */
public final class Json {
    private Json() {
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static double num(JsonObject o, String field) {
        String s = str(o, field);
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A new object from key, value pairs. */
    public static JsonObject of(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = String.valueOf(kv[i]);
            if (v == null) {
                o.add(k, null);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, String.valueOf(v));
            }
        }
        return o;
    }

    /** Copies the request's fields onto a record (all but id). */
    public static JsonObject merge(JsonObject into, JsonObject from) {
        for (String k : from.keySet()) {
            if (!"id".equals(k)) {
                into.add(k, from.get(k));
            }
        }
        return into;
    }
}
