package com.garretor.railbandhuapp.http;

import android.content.Context;

import com.garretor.railbandhuapp.R;
import com.google.gson.annotations.SerializedName;

/**
 * Common part of every server reply ({"Status": ..., "Message": ..., "Data": ...}), plus what
 * HttpCaller adds: the request code and the exception of a failed call.
 */
public class BaseVo {

    @SerializedName("Status")
    public int status;

    @SerializedName("Message")
    private String message;

    public transient Exception pError;

    public transient int pRequestCode;

    private transient String errorMessage;

    public String getMessage() {
        return message;
    }

    public boolean isStatusOK() {
        return status == HttpStatus.STATUS_OK;
    }

    public void setmException(Exception exception) {
        pError = exception;
    }

    /**
     * The text shown for a failed call: the exception's message, or a generic one.
     */
    public void setErrorMessage(Context context) {
        if (pError != null) {
            errorMessage = pError.getMessage() != null ? pError.getMessage() : context.getString(R.string.something_not_right);
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setpRequestCode(int requestCode) {
        pRequestCode = requestCode;
    }
}
