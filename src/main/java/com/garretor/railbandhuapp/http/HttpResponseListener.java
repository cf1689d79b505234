package com.garretor.railbandhuapp.http;

/**
 * To listen response from API Call
 */
public interface HttpResponseListener {

    /**
     * Called on the main thread. HttpCaller catches anything thrown here and shows a generic
     * toast.
     */
    void onResponse(BaseVo response) throws Exception;
}
