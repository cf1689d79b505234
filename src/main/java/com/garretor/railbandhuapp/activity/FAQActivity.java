/*
 * Loads the FAQ list from the server with a POST request and shows it as a flat, expandable
 * recycler list, with a retry layout standing in when there is nothing to show. bindView fires the
 * request, onResponse handles the reply, and initialize flattens categories into adapter items.
 * The setListVisibility overloads decide which of the list and the retry layout is visible.
 * Tapping retry hides the retry layout and sends the request again.
 */
package com.garretor.railbandhuapp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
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
import com.garretor.railbandhuapp.model.FAQModel;
import com.garretor.railbandhuapp.util.Constants;
import com.garretor.railbandhuapp.views.RetryLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FAQActivity extends BaseActivity implements HttpResponseListener, View.OnClickListener {
    private RetryLayout retryLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private ImageButton backButton;
    private HttpCaller mHttpCaller;
    /**
     * Travels with the request so that onResponse acts only on replies carrying this code.
     */
    int REQUESTCODE = 7;
    private int totalRecords = -1;
    public FAQModel.FAQDetailsList faqDetailsList;
    ExpandableListAdapter expandableListAdapter;
    public ProgressBar progressBar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_faq);
        bindView(getWindow().getDecorView());
        setToolBar("FAQs");
    }


    /**
     * The request goes out here, so loading begins as soon as the views are bound, before the
     * toolbar is set.
     */
    public void bindView(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_faq);
        retryLayout = (RetryLayout) view.findViewById(R.id.layout_retry);
        backButton = (ImageButton) view.findViewById(R.id.btnBack);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        retryLayout.setRetryClick(new RetryLayout.OnClickRetry() {
            @Override
            public void onRetryClick() {
                retryLayout.setVisibility(View.GONE);
                serverRequestForFAQList();
            }
        });
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        serverRequestForFAQList();
        backButton.setOnClickListener(this);


    }

    /**
     * The progress bar is hidden first, so it disappears whichever branch below runs.
     */
    public void onResponse(BaseVo pBaseVo) throws Exception {
        progressBar.setVisibility(View.GONE);
        // A missing reply or a transport error shows the retry layout with the no-data message.
        if (pBaseVo == null || pBaseVo.pError != null) {
            setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);

        } else {
            // 204: no content
            if (pBaseVo.status == HttpStatus.STATUS_VALUE) {
                Toast.makeText(getApplicationContext(), pBaseVo.getMessage(), Toast.LENGTH_SHORT).show();
                setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);
            } else if (!pBaseVo.isStatusOK()) {
                Toast.makeText(getApplicationContext(), pBaseVo.getMessage(), Toast.LENGTH_SHORT).show();
                setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);
            } else if (pBaseVo.pRequestCode == REQUESTCODE) {
                FAQModel faqModel = (FAQModel) pBaseVo;
                if (faqModel != null) {
                    faqDetailsList = faqModel.getData();
                    if (faqDetailsList.getFaqDetailsArrayList().size() > 0) {
                        setListVisibility(recyclerView, retryLayout, View.VISIBLE);
                        initialize();


                    } else {
                        setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);
                    }
                } else {
                    setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);
                    Toast.makeText(this,"Something went wrong",Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * If building the request throws, the exception is only logged. Neither the progress bar nor
     * the retry layout appears in that case.
     */
    public void serverRequestForFAQList() {
        try {

            JSONObject json = new JSONObject();
            json.put(Constants.MAGAZINE_ID_TOKEN_KEY, Constants.MAGAZINE_ID_TOKEN_VALUE);
            mHttpCaller = new HttpCaller(this, HttpCaller.POST, getResources().getString(R.string.get_f_a_q), RequestHeader.getHeaders(this), json.toString(), this, REQUESTCODE);
            mHttpCaller.setResponseType(FAQModel.class);
            mHttpCaller.execute(false);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception je) {
            Logger.printStackTrace(je);

        }
    }


    public void initialize() {

        // The count comes back as a string; Integer.valueOf throws NumberFormatException if it is
        // not numeric.
        totalRecords = Integer.valueOf(faqDetailsList.getTotalRecords());
        List<ExpandableListAdapter.Item> data = new ArrayList<ExpandableListAdapter.Item>();
        // Item types: 0 = category header, 1 = question title, 2 = answer
        for (int i = 0; i < faqDetailsList.getFaqDetailsArrayList().size(); i++) {
            String categoryTitle = faqDetailsList.getFaqDetailsArrayList().get(i).getFAQCategoryTitle();
            ExpandableListAdapter.Item item = new ExpandableListAdapter.Item(ExpandableListAdapter.HEADER, categoryTitle);
            data.add(item);

            // Each question adds a title item followed by its answer item. Two categories with 2
            // and 1 questions give 8 items: header, title, answer, title, answer, header, title,
            // answer.
            for (int j = 0; j < faqDetailsList.getFaqDetailsArrayList().get(i).getFAQDetail().size(); j++) {

                String title = faqDetailsList.getFaqDetailsArrayList().get(i).getFAQDetail().get(j).getTitle();
                String description = faqDetailsList.getFaqDetailsArrayList().get(i).getFAQDetail().get(j).getDescription();
                ExpandableListAdapter.Item item1 = new ExpandableListAdapter.Item(ExpandableListAdapter.CHILD_1, title);
                ExpandableListAdapter.Item item2 = new ExpandableListAdapter.Item(ExpandableListAdapter.CHILD_2, description);

                data.add(item1);
                data.add(item2);
            }

        }
        expandableListAdapter = new ExpandableListAdapter(data);
        recyclerView.setAdapter(expandableListAdapter);
        if (faqDetailsList.getFaqDetailsArrayList().size() > 0) {
            setListVisibility(recyclerView, retryLayout, View.VISIBLE);
        } else {

            setListVisibility(recyclerView, retryLayout, R.string.no_data, View.GONE);
        }
    }


    public void onClick(View v) {
        v.getId();
    }

    /**
     * A message id of 0 stands for no message.
     */
    public void setListVisibility(RecyclerView mRecyclerView, RetryLayout retryLayout, int visibility) {
        setListVisibility(mRecyclerView, retryLayout, 0, visibility);
    }

    public void setListVisibility(RecyclerView mRecyclerView, RetryLayout retryLayout, int message, int visibility) {
        // The id 0 becomes an empty string; any other id is looked up and turned into a String by
        // concatenation.
        setListVisibility(mRecyclerView, retryLayout, ((message == 0) ? "" : ("" + getResources().getText(message))), visibility);
    }


    /**
     * Any value other than VISIBLE shows the retry layout with the message and hides the list.
     */
    public void setListVisibility(RecyclerView mRecyclerView, RetryLayout retryLayout, String message, int visibility) {
        if (visibility == View.VISIBLE) {
            mRecyclerView.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
        } else {
            retryLayout.setVisibility(View.VISIBLE);
            retryLayout.setMessage(message);
            mRecyclerView.setVisibility(View.GONE);
        }
    }
}
