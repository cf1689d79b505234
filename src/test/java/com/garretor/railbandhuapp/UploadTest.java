/*
 * Tests HttpConnection.callPostFileService and FileToUpload.getPixels without the magazine server.
 * A JDK HttpServer on a free local port records the raw body of each request in arrival order and
 * answers "{}". The multipart test compares those bodies byte for byte with the expected layout.
 * The pixel test writes a known bitmap to a PNG file and checks the bytes that getPixels gives
 * back.
 */
package com.garretor.railbandhuapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.garretor.railbandhuapp.http.FileToUpload;
import com.garretor.railbandhuapp.http.HttpConnection;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** Bodies of the requests a local endpoint received, as sent. */
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    private HttpServer endpoint;

    @Before
    public void startEndpoint() throws Exception {
        // Port 0 takes any free port; the test reads it back when it builds the URL.
        endpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        endpoint.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // ISO-8859-1 maps each byte to one char, so the comparison is exact even for binary
            // file content. The body is recorded before the response is sent, so a client that has
            // read the reply finds it in the list.
            bodies.add(new String(body.toByteArray(), StandardCharsets.ISO_8859_1));
            // The length 2 matches the "{}" written below.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.US_ASCII));
            }
        });
        endpoint.start();
    }

    @After
    public void stopEndpoint() {
        endpoint.stop(0);
    }

    @Test
    public void multipartPartsEndAtTheClosingBoundary() throws Exception {
        File page = File.createTempFile("page", ".txt");
        Files.write(page.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        String url = "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/upload";
        // Expected JSON part, with the boundary "*****".
        String json = "--*****\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n{\"a\":1}\r\n";

        HttpConnection.callPostFileService(url, null, "{\"a\":1}", Collections.singletonList(new FileToUpload(page, "page")));
        // Expected layout: the JSON part, then the file part with its filename and a text/plain
        // type, the content "abc", and the closing "--*****--".
        assertEquals(json + "--*****\r\nContent-Disposition: form-data; name=\"page\"; filename=\"" + page.getName()
                + "\"\r\nContent-Type: text/plain\r\nContent-Transfer-Encoding: binary\r\n\r\nabc\r\n--*****--\r\n", bodies.get(0));
        // With no files, the JSON part alone is closed too.
        HttpConnection.callPostFileService(url, null, "{\"a\":1}", null);
        assertEquals(json + "--*****--\r\n", bodies.get(1));
    }

    @Test
    public void pixelsOfTheFilesImageGoRowByRow() throws Exception {
        // A 3 by 2 image with black rows except white at (2,0) and blue at (0,1). Read row by row,
        // row 0 (black, black, white) gives 0,0,1 and row 1 (blue, black, black) gives 1,0,0. So
        // in this case black gives 0, and white and blue give 1.
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        image.setPixel(2, 0, Color.WHITE);
        image.setPixel(0, 1, Color.BLUE);
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertArrayEquals(new byte[]{0, 0, 1, 1, 0, 0}, new FileToUpload(file, "image").getPixels());
    }
}
