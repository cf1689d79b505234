package com.garretor.railbandhuapp.http;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request header.
 */
public class RequestHeader {

    private String key;

    private String value;

    public RequestHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Headers sent with every call to the magazine server.
     */
    public static List<RequestHeader> getHeaders(Context context) {
        List<RequestHeader> headers = new ArrayList<>();
        headers.add(new RequestHeader("Accept", "application/json"));
        return headers;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
