package com.garretor.railbandhuapp.http;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

/**
 * Reads response bodies and turns them into models.
 */
public class Parser {

    /**
     * Parses the JSON into the given model type; with no type, into a plain BaseVo.
     */
    public static BaseVo parseResponse(String response, Type type) {
        return new Gson().fromJson(response, type != null ? type : BaseVo.class);
    }

    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
