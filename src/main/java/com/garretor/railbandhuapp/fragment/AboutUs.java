/*
 * Shows an "about us" description fetched from the server in a text view. onCreateView binds the
 * views and either starts a POST request or, when a detail is already held in aboutUsDetail, fills
 * the text straight away. The reply reaches onResponse, which stores the detail and calls
 * initialize to show it. onDestroy cancels the request and drops the stored detail, so a later
 * instance fetches it again.
 */
package com.garretor.railbandhuapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.http.BaseVo;
import com.garretor.railbandhuapp.http.HttpCaller;
import com.garretor.railbandhuapp.http.HttpResponseListener;
import com.garretor.railbandhuapp.http.Logger;
import com.garretor.railbandhuapp.http.RequestHeader;
import com.garretor.railbandhuapp.model.AboutUsModel;
import com.garretor.railbandhuapp.util.Constants;

import org.json.JSONObject;

public class AboutUs extends BaseFragment implements HttpResponseListener {

    private TextView aboutUs;
    private ProgressBar progressBar;
    private HttpCaller mHttpCaller;
    /**
     * Tags this request so that onResponse only acts on replies that carry code 6.
     */
    private int REQUESTCODE = 6;
    /**
     * While this holds a detail, a recreated view is filled from it without a new request.
     */
    public AboutUsModel.AboutUsDetail aboutUsDetail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_us, container, false);
        aboutUs = (TextView) view.findViewById(R.id.aboutUs);
        progressBar = (ProgressBar) view.findViewById(R.id.p_bar);

        if (aboutUsDetail == null)
            serverRequestAboutUs();
        else
            initialize();
        return view;
    }

    public void serverRequestAboutUs() {
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.MAGAZINE_ID_TOKEN_KEY, Constants.MAGAZINE_ID_TOKEN_VALUE);
            mHttpCaller = new HttpCaller(getActivity(), HttpCaller.POST, getResources().getString(R.string.get_about_us), RequestHeader.getHeaders(getActivity()), params.toString(), this, REQUESTCODE);
            mHttpCaller.setResponseType(AboutUsModel.class);
            mHttpCaller.execute(progressBar);

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

    }

    @Override
    public void onResponse(BaseVo pBaseVo) throws Exception {
        // A null reply, or one with pError set, is dropped without any message. A reply with a
        // non-OK status shows its server message instead of the text.
        if (null != pBaseVo && null == pBaseVo.pError) {
            if (!pBaseVo.isStatusOK()) {
                Toast.makeText(getActivity().getApplicationContext(), pBaseVo.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                if (pBaseVo.pRequestCode == REQUESTCODE) {
                    AboutUsModel aboutUsModel = (AboutUsModel) pBaseVo;
                    if (aboutUsModel != null) {
                        aboutUsDetail = aboutUsModel.getData();
                        initialize();
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mHttpCaller) {
            mHttpCaller.cancel(true);
            // Clearing happens only when this instance started a request. A detail that was set
            // without a request is kept.
            aboutUsDetail = null;
        }
    }

    /**
     * Needs onCreateView to have bound both views and aboutUsDetail to be non-null. Both
     * onCreateView and onResponse call it only after the detail is set.
     */
    public void initialize() {
        aboutUs.setText(aboutUsDetail.getDescription());
        progressBar.setVisibility(View.GONE);
    }
}
