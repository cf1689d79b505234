/*
 * Fetches the terms and conditions from the server once the view is built and shows them as a
 * single vertical list of section headers, each followed by its description rows. bindView sets up
 * the views and sends the request; onResponse hides the progress bar, then either shows the
 * no-data state or stores the data and calls initialize to flatten it into adapter items. The
 * retry layout sends the same request again.
 */
package com.garretor.railbandhuapp.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.adapter.ExpandableListAdapter;
import com.garretor.railbandhuapp.http.BaseVo;
import com.garretor.railbandhuapp.http.HttpCaller;
import com.garretor.railbandhuapp.http.HttpResponseListener;
import com.garretor.railbandhuapp.http.HttpStatus;
import com.garretor.railbandhuapp.http.Logger;
import com.garretor.railbandhuapp.http.RequestHeader;
import com.garretor.railbandhuapp.model.TermsANdConditionModel;
import com.garretor.railbandhuapp.util.Constants;
import com.garretor.railbandhuapp.views.RetryLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TermAndCondition extends BaseFragment implements HttpResponseListener, View.OnClickListener {
    public ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RetryLayout retryLayout;
    private HttpCaller mHttpCaller;
    /**
     * Tags the request so onResponse builds the list only for code 17.
     */
    int REQUESTCODE = 17;
    private int pageNumber = 1, totalRecords = -1;
    /**
     * Latest response data, read by initialize.
     */
    public TermsANdConditionModel.TermsANdConditionList termsANdConditionList;
    ExpandableListAdapter expandableListAdapter;
    private int lastVisibleItem, totalItemCount, visibleItemCount, firstVisibleItem;
    private LinearLayoutManager mLayoutManager;
    private int scrollState;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_term_and_condition, container, false);
        bindView(v);
        return v;
    }

    public void bindView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        retryLayout = (RetryLayout) v.findViewById(R.id.layout_retry);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        retryLayout.setRetryClick(new RetryLayout.OnClickRetry() {
            @Override
            public void onRetryClick() {
                // Hides the retry layout and sends the same request again.
                retryLayout.setVisibility(View.GONE);
                serverRequestForTNCList(true);
            }
        });
        // The RecyclerView's own size does not change when its contents change.
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Sent on each onCreateView, so every new view fetches the data again.
        serverRequestForTNCList(true);

    }

    @Override
    public void onResponse(BaseVo baseVo) throws Exception {
        // Hidden first so every outcome, errors included, clears the progress bar.
        progressBar.setVisibility(View.GONE);
        if (baseVo == null || baseVo.pError != null) {
            setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);
        } else if (baseVo.status == HttpStatus.STATUS_VALUE) {
            Toast.makeText(getActivity().getApplicationContext(), baseVo.getMessage(), Toast.LENGTH_SHORT).show();
            setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);
        } else if (!baseVo.isStatusOK()) {
            setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);
            Toast.makeText(getActivity().getApplicationContext(), baseVo.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (baseVo.pRequestCode == REQUESTCODE) {
            TermsANdConditionModel tnmModel = (TermsANdConditionModel) baseVo;
            if (tnmModel != null) {

                termsANdConditionList = tnmModel.getData();
                // An empty list shows no_data and builds no adapter.
                if (termsANdConditionList.getListData().size() > 0) {
                    setListVisibility(recyclerView, retryLayout, 0);
                    initialize();
                } else {
                    setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);
                }
            } else {
                setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Server call for getting the terms and conditions list
     *
     * @param showProgress true if show progress else false
     */
    public void serverRequestForTNCList(boolean showProgress) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Constants.MAGAZINE_ID_TOKEN_KEY, Constants.MAGAZINE_ID_TOKEN_VALUE);
            mHttpCaller = new HttpCaller(getActivity(), HttpCaller.POST, getResources().getString(R.string.get_terms_and_condition), RequestHeader.getHeaders(getActivity()), jsonObject.toString(), this, REQUESTCODE);
            mHttpCaller.setResponseType(TermsANdConditionModel.class);
            // execute(false) leaves progress handling to this fragment: the bar is shown here and
            // hidden in onResponse or in the catch below.
            mHttpCaller.execute(false);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.printStackTrace(e);
            // No response will arrive after a failure here, so the bar is hidden at once.
            progressBar.setVisibility(View.GONE);
        }

    }

    public void initialize() {
        // The total arrives as a string; a non-numeric value throws NumberFormatException out of
        // onResponse.
        totalRecords = Integer.valueOf(termsANdConditionList.getTotalRecords());

        // Flattens the sections: two sections with 2 and 1 descriptions give header, child, child,
        // header, child, which is 5 items.
        List<ExpandableListAdapter.Item> data = new ArrayList<>();
        for (int i = 0; i < termsANdConditionList.getListData().size(); i++) {
            //  Adding Header rows
            String title = termsANdConditionList.getListData().get(i).getTitle();
            ExpandableListAdapter.Item header = new ExpandableListAdapter.Item(ExpandableListAdapter.HEADER, title);
            data.add(header);
            for (int j = 0; j < termsANdConditionList.getListData().get(i).getTermsConditionList().size(); j++) {
                String desc = termsANdConditionList.getListData().get(i).getTermsConditionList().get(j).getHeadingContentDescription();
                // Each description becomes a CHILD_2 row placed after its header.
                ExpandableListAdapter.Item item = new ExpandableListAdapter.Item(ExpandableListAdapter.CHILD_2, desc);
                data.add(item);
            }
        }
        // A new adapter is built on every successful response, replacing the one from an earlier
        // load.
        expandableListAdapter = new ExpandableListAdapter(data);
        recyclerView.setAdapter(expandableListAdapter);

    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks routed here do nothing.
        switch (v.getId()) {
        }
    }

}
