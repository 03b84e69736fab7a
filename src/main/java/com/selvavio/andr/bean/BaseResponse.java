package com.selvavio.andr.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * Reply of the /api/ calls: {"statusCode":…, "dataPoints":…, "statusMessage":…}. Each caller
 * checks statusCode itself (1 is success).
 */
public class BaseResponse<T> {

    private int statusCode;

    private T dataPoints;

    private String statusMessage;

    /**
     * Not part of the usual reply: null unless the server sends "resultMessage".
     */
    private String resultMessage;

    public int getStatusCode() {
        return statusCode;
    }

    public T getDataPoints() {
        return dataPoints;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Parses json into the reply type the token names. Returns null when json is null or empty, or
     * is not a reply of that shape.
     */
    public static <T> BaseResponse<T> parse(String json, TypeToken<BaseResponse<T>> type) {
        try {
            return new Gson().fromJson(json, type.getType());
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }
}
