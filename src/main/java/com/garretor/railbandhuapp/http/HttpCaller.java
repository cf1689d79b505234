/*
 * Runs one HTTP request off the main thread and hands the parsed result to a listener on the main
 * thread. A caller builds it with an activity, method, URL, optional headers and body, a listener
 * and a request code. It may then set a response type or upload files, and then calls one of the
 * execute overloads. onPreExecute shows a progress dialog or bar. doInBackground checks the
 * network, sends the request through HttpConnection by method and parses the reply with Parser
 * into a BaseVo. Any failure becomes a BaseVo that carries the exception. onPostExecute hides the
 * progress UI, fills in the error message and request code, may toast, then posts the listener
 * call.
 */
package com.garretor.railbandhuapp.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garretor.railbandhuapp.R;

import java.lang.reflect.Type;
import java.util.List;

/*
 * Common AsyncTask Class to Connect Network
 */
public class HttpCaller extends AsyncTask<Void, Void, Void> {

    /**
     * A marker for the method constants GET, POST and POST_MULTIPART. It declares no retention or
     * target, so it enforces nothing.
     */
    public @interface Request {
    }

    public static final int GET = 1;

    public static final int POST = 2;

    public static final int POST_MULTIPART = 3;

    private static final String TAG = "HttpCaller";
    /**
     * POST unless the constructor or setRequestMethod says otherwise.
     */
    private int mRequestMethod = POST;
    private HttpResponseListener mHttpResponseListener;
    private String mRequestUrl;
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    /**
     * Written by doInBackground and read by onPostExecute; AsyncTask orders the two, so no extra
     * locking is needed.
     */
    private BaseVo pBaseVo;
    private String mRequestBody;
    /**
     * Echoed back to the listener through the BaseVo, so one listener can tell several calls
     * apart.
     */
    private int pRequestCode;
    private String pDialogMessage = null;
    private List<RequestHeader> mHeaderList;
    private Type pResponseType;
    private boolean isErrorShow = true;
    /**
     * Set only by the execute overloads of this class, which set it before the task starts and
     * onPreExecute reads it.
     */
    private Boolean isProgressDialog;
    private List<FileToUpload> pFileToUploads;

    /**
     * Constructor
     *
     * @param pActivity            {@link Activity}
     * @param pRequestMethod       {@link Request} {@link HttpCaller#GET} or {@link HttpCaller#POST}
     * @param pRequestUrl          {@link String} Request URL
     * @param pRequestBody         {@link String} Post Body
     * @param mHttpResponseListener {@link HttpResponseListener}
     * @param pRequestCode         {@link Integer} request code
     */
    public HttpCaller(Activity pActivity, @HttpCaller.Request int pRequestMethod, String pRequestUrl,
                      List<RequestHeader> headerList, String pRequestBody,
                      HttpResponseListener mHttpResponseListener, int pRequestCode) {
        super();
        mActivity = pActivity;
        mRequestBody = pRequestBody;
        mRequestUrl = pRequestUrl;
        mRequestMethod = pRequestMethod;
        this.mHttpResponseListener = mHttpResponseListener;
        this.pRequestCode = pRequestCode;
        this.mHeaderList = headerList;
    }

    /**
     * Constructor
     *
     * @param pActivity            {@link Activity}
     * @param pRequestMethod       {@link Request} {@link HttpCaller#GET} or {@link HttpCaller#POST}
     * @param pRequestUrl          Request URL with get parameter
     * @param mHttpResponseListener {@link HttpResponseListener}
     * @param pRequestCode         {@link Integer} request code
     */
    public HttpCaller(Activity pActivity, @HttpCaller.Request int pRequestMethod, String pRequestUrl,
                      HttpResponseListener mHttpResponseListener, int pRequestCode) {
        // For calls with neither headers nor a body, e.g. a GET whose parameters are in the URL.
        this(pActivity, pRequestMethod, pRequestUrl, null, null, mHttpResponseListener,
                pRequestCode);
    }

    /**
     * @param pActivity            {@link Activity}
     * @param pRequestMethod       {@link Request} {@link HttpCaller#GET} or {@link HttpCaller#POST}
     * @param pRequestUrl          {@link String} Request URL
     * @param pRequestBody         {@link String} Post Body
     * @param mHttpResponseListener {@link HttpResponseListener}
     * @param pRequestCode         {@link Integer} request code
     */
    public HttpCaller(Activity pActivity, @HttpCaller.Request int pRequestMethod, String pRequestUrl,
                      String pRequestBody, HttpResponseListener mHttpResponseListener,
                      int pRequestCode) {
        this(pActivity, pRequestMethod, pRequestUrl, null, pRequestBody, mHttpResponseListener,
                pRequestCode);
    }

    /**
     * Gets Response Type such as POJO class Type
     *
     * @return {@link Type}
     */
    public Type getpResponseType() {
        return pResponseType;
    }

    /**
     * Sets Response Type such as POJO class Type
     *
     * @param pRespType {@link Type}
     */
    public void setResponseType(Type pRespType) {
        // Handed to Parser.parseResponse, so it must be set before execute to take effect.
        this.pResponseType = pRespType;
    }

    public void setpFileToUploads(List<FileToUpload> pFileToUploads) {
        // Read only when the method is POST_MULTIPART.
        this.pFileToUploads = pFileToUploads;
    }

    @Request
    public int getRequestMethod() {
        return mRequestMethod;
    }

    public void setRequestMethod(@Request int pRequestMethod) {
        this.mRequestMethod = pRequestMethod;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Uses the "please wait" string resource when no message was given to execute.
        if (pDialogMessage == null) {
            pDialogMessage = mActivity.getString(R.string.please_wait);
        }
        // The dialog takes precedence: a progress bar is shown only in non-dialog mode.
        if (isProgressDialog) {
            mProgressDialog = ProgressDialog.show(mActivity, "", pDialogMessage);
            // A touch outside doesn't dismiss the dialog.
            mProgressDialog.setCanceledOnTouchOutside(false);
        } else if (pProgressBar != null) {
            pProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Unescapes only the "\/" sequence before sending.
            if (mRequestBody != null) {
                // Unescapes only the slashes, e.g. {"p":"a\/b"} is sent as {"p":"a/b"}; the other
                // escapes stay, so the body is still the same JSON.
                mRequestBody = mRequestBody.replace("\\/", "/");
            }
            Logger.d(TAG, "URL> " + mRequestUrl);
            Logger.d(TAG, "BODY> " + mRequestBody);

            // With no network, no request is made. The exception becomes an error result below.
            if (!Utility.isNetworkAvailable(mActivity)) {
                throw new Exception("Network Not available");
            } else {
                String resp = null;
                // A method value other than the three constants leaves resp null, which ends as
                // "Response is NULL".
                if (mRequestMethod == GET) {
                    resp = HttpConnection.callGetService(mRequestUrl, mHeaderList);
                } else if (mRequestMethod == POST) {
                    resp = HttpConnection.callPostService(mRequestUrl, mHeaderList, mRequestBody);
                }
                else if(mRequestMethod == POST_MULTIPART){
                    resp = HttpConnection.callPostFileService(mRequestUrl,mHeaderList,mRequestBody,pFileToUploads);
                }
                Logger.d(TAG, "RESP> " + (resp == null ? ".....NULL" : resp));
                // Covers both a null and an empty body.
                if (TextUtils.isEmpty(resp)) {
                    throw new Exception("Response is NULL");
                } else {
                    pBaseVo = Parser.parseResponse(resp, pResponseType);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // Any failure replaces the result with a fresh BaseVo that holds only the exception.
            pBaseVo = new BaseVo();
            pBaseVo.setmException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (pProgressBar != null) {
            pProgressBar.setVisibility(View.GONE);
        }
        // A cancelled task hides its progress UI but skips the error handling and the listener.
        if (!isCancelled()) {
            if (pBaseVo == null) {
                pBaseVo = new BaseVo();
            }
            // Runs for every outcome, success or failure, before the request code is stamped.
            pBaseVo.setErrorMessage(mActivity);
            pBaseVo.setpRequestCode(pRequestCode);

            // The toast needs dialog mode and isErrorShow. The execute overloads without the flag
            // pass false for dialog mode, so they never toast.
            if (pBaseVo.pError != null && isProgressDialog && isErrorShow) {
                Toast.makeText(mActivity, pBaseVo.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
            if (mHttpResponseListener != null) {
                // new Handler() binds to the main thread's looper, because onPostExecute runs
                // there. The listener runs on a later pass of that loop, after onPostExecute
                // returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A listener exception is logged and shown as a generic "something not
                        // right" toast instead of crashing the app.
                        try {
                            mHttpResponseListener.onResponse(pBaseVo);
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                            Toast.makeText(mActivity, R.string.something_not_right, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
    public HttpCaller execute(){
        // No dialog, the current message, and error toasts allowed (though the toast also needs
        // dialog mode).
        return  execute(false,pDialogMessage,true);
    }

    public HttpCaller execute(ProgressBar pProgressBar){
        // The bar is shown in onPreExecute and hidden in onPostExecute.
        this.pProgressBar = pProgressBar;
        return  execute(false,pDialogMessage,true);
    }

    public HttpCaller execute(boolean isProgressDialog) {
        return execute(isProgressDialog, pDialogMessage, true);
    }

    public HttpCaller execute(boolean isProgressDialog, boolean isErrorShow) {
        return execute(isProgressDialog, pDialogMessage, isErrorShow);
    }

    public HttpCaller execute(boolean isProgressDialog, String pDialogMessage, boolean isErrorShow) {
        this.isErrorShow = isErrorShow;
        this.isProgressDialog = isProgressDialog;
        // A null message keeps whatever pDialogMessage already held.
        if (pDialogMessage != null) {
            this.pDialogMessage = pDialogMessage;
        }
        // Above Honeycomb, the thread pool lets several callers run in parallel. Earlier versions
        // use the default execute. Either way, an AsyncTask can run only once, so each request
        // needs a new HttpCaller.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            super.execute();

        return this;
    }

    /**
     * Set only through execute(ProgressBar); otherwise it stays null and no bar is touched.
     */
    private ProgressBar pProgressBar;

    public void setmHeaderList(List<RequestHeader> mHeaderList) {
        this.mHeaderList = mHeaderList;
    }
}
