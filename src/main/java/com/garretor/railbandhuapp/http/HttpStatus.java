package com.garretor.railbandhuapp.http;

/**
 * List of response Status code
 */
public class HttpStatus {
    // http Status ok
    public static final int STATUS_OK = 200;

    // http Status Value ok
    public static final int STATUS_VALUE = 204;

    // http Status quota insuficient
    public static final int STATUS_TICKET_QUOTA_INSUFFIIENT = 406;

    public static final int STATUS_EVENT_DRAFTED = 306;

    /**
     * A text message, not a status code. HttpConnection compares responses only against STATUS_OK.
     */
    public static final String ER_SOMETHING_WENT_WRONG = "Something went wrong";
}
