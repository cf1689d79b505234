/*
 * Static helpers over HttpURLConnection for a GET, a JSON POST and a multipart POST. Each call
 * opens a connection with the shared timeouts, adds the given headers, sends the request, reads
 * the body with Parser.readStream, and disconnects in a finally block. Both POST helpers throw
 * unless the response code is 200. The GET helper checks no code, so an error status shows up as
 * the exception from getInputStream. The multipart helper writes an optional "json" part, then one
 * part per file, then the closing boundary.
 */
package com.garretor.railbandhuapp.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/*
 * HttpCall class
 * Make Basic Http call for Post/Get/Form data
 */
public class HttpConnection {

    /**
     * Used in the Content-Type header and in every delimiter line; the two must match for the
     * server to split the parts.
     */
    private static final String BOUNDARY = "*****";

    private static final String CRLF = "\r\n";

    private static final String TWO_HYPHEN = "--";

    private static final String DEFAULT_CHARSET = "UTF-8";

    /*
     * Make basic Http connection
     */
    private static HttpURLConnection getHttpURLConnection(String pRequestUrl) throws Exception {
        URL url = new URL(pRequestUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Both are in milliseconds: reading may stall for up to 20 s, and connecting may take up
        // to 15 s.
        conn.setReadTimeout(20000);
        conn.setConnectTimeout(15000);
        return conn;
    }

    private static void addHeader(HttpURLConnection pConnection, List<RequestHeader> pHeaderList) {
        // A null or empty list adds nothing. addRequestProperty keeps earlier values, so a
        // repeated key is sent more than once.
        if (pConnection != null && pHeaderList != null && pHeaderList.size() > 0) {
            for (RequestHeader header : pHeaderList) {
                pConnection.addRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /*
     * Make GET call
     */
    public static String callGetService(String pRequestUrl, List<RequestHeader> pHeaderList) throws Exception {
        HttpURLConnection urlConnection = getHttpURLConnection(pRequestUrl);
        urlConnection.setRequestMethod("GET");
        try {
            addHeader(urlConnection, pHeaderList);
            urlConnection.setDoInput(true);
            // For a 4xx or 5xx reply, HttpURLConnection throws here instead of returning a stream.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            return Parser.readStream(in);
        } finally {
            urlConnection.disconnect();
        }
    }

    /*
     * Make POST call
     */
    public static String callPostService(String pRequestUrl, List<RequestHeader> pHeaderList, String pRequestBody) throws Exception {
        HttpURLConnection urlConnection = getHttpURLConnection(pRequestUrl);
        try {
            urlConnection.setRequestMethod("POST");
            addHeader(urlConnection, pHeaderList);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // With a null body, the POST goes out with no content and no Content-Type.
            if (pRequestBody != null) {
                urlConnection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                // The body is encoded as UTF-8 bytes, matching DEFAULT_CHARSET.
                out.write(pRequestBody.getBytes(DEFAULT_CHARSET));
                out.flush();
                out.close();
            }
            Logger.d("RESPONSE CODE ", "> " + urlConnection.getResponseCode());
            // A second getResponseCode call returns the code read by the first; it doesn't send
            // the request again.
            if (urlConnection.getResponseCode() == HttpStatus.STATUS_OK) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                return Parser.readStream(in);
            } else {
                // The status is in the message, e.g. "Please try again 500".
                throw new Exception("Please try again "+urlConnection.getResponseCode());

            }
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * this method uses to make http miltipart Post Call
     *
     * @param pRequestUrl   request URL
     * @param pHeaderList   header list
     * @param pRequestBody  JSON body
     * @param pFileToUpload {@link FileToUpload} List
     * @return {@link String} HTTP Response
     * @throws Exception
     */
    public static String callPostFileService(String pRequestUrl, List<RequestHeader> pHeaderList, String pRequestBody, List<FileToUpload> pFileToUpload) throws Exception {
        HttpURLConnection httpUrlConnection = getHttpURLConnection(pRequestUrl);
        try {
            // The boundary in this header must match the delimiter lines below, e.g.
            // "multipart/form-data;boundary=*****".
            String content_type = "multipart/form-data;boundary=" + BOUNDARY;
            addHeader(httpUrlConnection, pHeaderList);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
            httpUrlConnection.setRequestProperty("Content-Type", content_type);

            OutputStream output = httpUrlConnection.getOutputStream();
            // Autoflush acts only on println, so every append chain ends in an explicit flush.
            // Text must be flushed before raw file bytes go to output.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, DEFAULT_CHARSET), true);

            if (pRequestBody != null) {
                // With a body of {"a":1}, the part reads "--*****\r\nContent-Disposition:
                // form-data; name="json"\r\n\r\n{"a":1}\r\n".
                writer.append(TWO_HYPHEN).append(BOUNDARY).append(CRLF);

                writer.append("Content-Disposition: form-data; name=\"json\"")
                        .append(CRLF + CRLF + pRequestBody + CRLF).flush();
            }

            if (pFileToUpload != null) {
                addFilesToConnection(writer, output, pFileToUpload, BOUNDARY);
            }
            // Each part already ends with its CRLF, so "--*****--\r\n" closes the body.
            writer.append(TWO_HYPHEN).append(BOUNDARY).append(TWO_HYPHEN).append(CRLF).flush();
            // Closing the writer also closes output; the second close has no further effect.
            writer.close();
            output.close();

            // The reply is read only after the whole body has been sent and the streams closed.
            if (httpUrlConnection.getResponseCode() == HttpStatus.STATUS_OK) {
                InputStream in = new BufferedInputStream(httpUrlConnection.getInputStream());
                return Parser.readStream(in);
            } else {
                throw new Exception("Connection Error " + httpUrlConnection.getResponseCode());
            }
        } finally {
            httpUrlConnection.disconnect();
        }
    }

    /**
     * Adds multi part file object to http connection
     *
     * @param pPrintWriter  {@link PrintWriter} stream log
     * @param pOutput       {@link OutputStream} output stream
     * @param pFileToUpload {@link FileToUpload} List
     * @throws IOException
     */
    private static void addFilesToConnection(PrintWriter pPrintWriter, OutputStream pOutput,
                                             List<FileToUpload> pFileToUpload, String pBoundary) throws IOException {
        for (FileToUpload fileToUpload : pFileToUpload) {
            // An entry with neither a File nor a path is skipped, and no part is written for it.
            if (fileToUpload.getFile() != null || fileToUpload.getFilePath() != null) {
                File file;
                // When both are set, the File wins over the path.
                if (fileToUpload.getFile() == null) {
                    file = new File(fileToUpload.getFilePath());
                } else {
                    file = fileToUpload.getFile();
                }
                pPrintWriter.append(TWO_HYPHEN).append(pBoundary).append(CRLF);

                // The field name is the upload name, and the filename is only the last part of the
                // file's path, e.g. "photo.jpg".
                pPrintWriter.append("Content-Disposition: form-data; name=\"").append(fileToUpload.getUploadName())
                        .append("\"; filename=\"").append(file.getName()).append("\"").append(CRLF);

                // A name the guess doesn't know is sent as plain bytes.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                // For example, "photo.jpg" gives "image/jpeg".
                pPrintWriter.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream")
                        .append(CRLF);

                pPrintWriter.append("Content-Transfer-Encoding: binary").append(CRLF);

                // The blank line ends the part headers. The flush pushes them out before the raw
                // bytes go straight to pOutput.
                pPrintWriter.append(CRLF).flush();
                //copy file to stream
                copyFileToOutputStream(file.getAbsolutePath(), pOutput);

                pOutput.flush();
                // The CRLF after the bytes ends the part, so the next delimiter starts on a fresh
                // line.
                pPrintWriter.append(CRLF).flush();
                // Logs the path, which is null when the entry has only a File.
                Logger.d("connection", "write file > " + fileToUpload.getFilePath());
            }
        }

    }

    /**
     * Copies the file in 4 KB chunks until read returns -1. It closes only its own input; the
     * caller keeps ownership of pOutput.
     */
    private static void copyFileToOutputStream(String pCopyFilepath, OutputStream pOutput)
            throws IOException {
        FileInputStream input = new FileInputStream(pCopyFilepath);
        try {
            byte[] buffer = new byte[4 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                pOutput.write(buffer, 0, len);
            }
        } finally {
            input.close();
        }
    }

}
