/*
 * A contact form with a subject spinner and name, email and question fields. Binding the views
 * fills the spinner with a placeholder and requests the subject list. The subject reply replaces
 * the spinner's contents. Submit checks the fields, then posts them with the chosen subject id.
 * Both requests report to onResponse, which tells them apart by request code. A successful submit
 * shows the server message and leaves the screen.
 */
package com.garretor.railbandhuapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.adapter.SpinnerAdapter;
import com.garretor.railbandhuapp.http.BaseVo;
import com.garretor.railbandhuapp.http.HttpCaller;
import com.garretor.railbandhuapp.http.HttpResponseListener;
import com.garretor.railbandhuapp.http.Logger;
import com.garretor.railbandhuapp.http.RequestHeader;
import com.garretor.railbandhuapp.http.Utility;
import com.garretor.railbandhuapp.model.ContactUsModel;
import com.garretor.railbandhuapp.util.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends BaseFragment implements View.OnClickListener, HttpResponseListener {
    private Button btnSubmit;
    private EditText etQuestion, name, email;
    private HttpCaller mHttpCaller;
    /**
     * The two codes differ, so onResponse can tell the subject-list reply (10) from the submit
     * reply (11).
     */
    private int REQUESTCODE = 10;
    private int CONTACTREQUEST = 11;
    private Spinner spinnerSubject;
    public ProgressBar progressBar;
    public ContactUsModel.ContactDetail contactDetail;
    SpinnerAdapter spinnerAdapter;
    /**
     * Server subjects with a placeholder inserted at index 0. It stays null until the first
     * successful subject reply.
     */
    ArrayList<ContactUsModel.ContactDetail.SubjectArea> spinnerList;
    ArrayAdapter arrayAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_us, container, false);
        bindUI(view);

        return view;
    }

    private void bindUI(View view) {
        etQuestion = (EditText) view.findViewById(R.id.contact_question);
        name = (EditText) view.findViewById(R.id.contact_name);
        email = (EditText) view.findViewById(R.id.contact_mail);
        btnSubmit = (Button) view.findViewById(R.id.contact_btnSubmit);
        spinnerSubject = (Spinner) view.findViewById(R.id.contact_dropdown);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        btnSubmit.setOnClickListener(this);
        // The plus view opens the spinner's dropdown, as if the spinner itself were tapped.
        view.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerSubject.performClick();
            }
        });
        // Until the subjects arrive, the spinner holds only this local placeholder, and
        // spinnerList stays null.
        ArrayList<ContactUsModel.ContactDetail.SubjectArea> list = new ArrayList<>();
        ContactUsModel.ContactDetail.SubjectArea subjectArea = new ContactUsModel.ContactDetail.SubjectArea();
        subjectArea.setSubjectArea("Select subject area");
        list.add(subjectArea);
        spinnerAdapter = new SpinnerAdapter(getActivity(), list);
        spinnerSubject.setAdapter(spinnerAdapter);
        serviceRequestForDropdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_btnSubmit:
                String question = etQuestion.getText().toString().trim();
                String mName = name.getText().toString().trim();
                String mEmail = email.getText().toString().trim();
                String subjectId;
                // spinnerList is set only in onResponse, and it always gets the placeholder there.
                // So a null or empty list means the subjects have not loaded yet.
                if (spinnerList != null && spinnerList.size() > 0) {
                    // The checks run in a fixed order: subject, name, email present, email valid,
                    // question. Only the first failure is shown, and nothing is sent.
                    if (spinnerSubject.getSelectedItemPosition() == 0) {
                        Toast.makeText(getActivity(), "Select Subject area", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (mName.isEmpty()) {
                        Toast.makeText(getActivity(), "Name can't be blank.", Toast.LENGTH_LONG).show();
                        return;
                    } else if (mEmail.isEmpty()) {
                        Toast.makeText(getActivity(), "Email address can't be blank.", Toast.LENGTH_LONG).show();
                        return;
                    } else if (!Utility.isValidEmail(mEmail)) {
                        Toast.makeText(getActivity(), "Email Id is not valid.", Toast.LENGTH_LONG).show();
                        return;
                    } else if (question.isEmpty()) {
                        Toast.makeText(getActivity(), "Question field can't be blank.", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // Spinner positions match spinnerList indexes because both start with the
                        // placeholder. For example, three server subjects make four entries, and
                        // position 2 gives the second server subject.
                        ContactUsModel.ContactDetail.SubjectArea subjectArea = spinnerList.get(spinnerSubject.getSelectedItemPosition());
                        subjectId = subjectArea.getSubjectAreaId();
                    }

                    JSONObject params = new JSONObject();
                    try {
                        params.put(Constants.MAGAZINE_ID_TOKEN_KEY, Constants.MAGAZINE_ID_TOKEN_VALUE);
                        params.put("SenderName", mName);
                        params.put("SenderEmail", mEmail);
                        params.put("ContactRequestMessage", question);
                        params.put("SubjectAreaId", subjectId.trim());
                        serviceRequestForContactRequest(params.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A submit before the subjects have loaded asks the user to pick a subject and
                    // retries the subject request.
                    Toast.makeText(getActivity(), "Select Subject area", Toast.LENGTH_SHORT).show();
                    serviceRequestForDropdown();
                }
                break;
            default:
                break;
        }
    }

    public void serviceRequestForDropdown() {
        try {
            JSONObject params = new JSONObject();
            params.put(Constants.MAGAZINE_ID_TOKEN_KEY, Constants.MAGAZINE_ID_TOKEN_VALUE);
            // mHttpCaller is shared by both requests. Each new call replaces the reference to the
            // earlier one.
            mHttpCaller = new HttpCaller(getActivity(), HttpCaller.POST, getResources().getString(R.string.contact_subject_area), RequestHeader.getHeaders(getActivity()), params.toString(), this, REQUESTCODE);
            mHttpCaller.setResponseType(ContactUsModel.class);
            mHttpCaller.execute(progressBar);

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }
    public void serviceRequestForContactRequest(String requestBody) {
        try {
            // The body is sent unchanged. No response type is set, so only the
            // BaseVo fields are read for this reply.
            mHttpCaller = new HttpCaller(getActivity(), HttpCaller.POST, getResources().getString(R.string.contact_request), RequestHeader.getHeaders(getActivity()), requestBody, this, CONTACTREQUEST);
            mHttpCaller.execute(progressBar);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen has gone has nothing to show on.
        if (null != mHttpCaller) {
            mHttpCaller.cancel(true);
        }
    }

    @Override
    public void onResponse(BaseVo pBaseVo) throws Exception {
        // Null replies and replies with pError show nothing. A non-OK status shows the server
        // message for either request.
        if (null != pBaseVo && null == pBaseVo.pError) {
            if (!pBaseVo.isStatusOK()) {
                Toast.makeText(getActivity().getApplicationContext(), pBaseVo.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                if (pBaseVo.pRequestCode == REQUESTCODE) {
                    ContactUsModel contactUsModel = (ContactUsModel) pBaseVo;
                    if (contactUsModel != null) {
                        contactDetail = contactUsModel.getData();
                        spinnerList = contactDetail.getSubjectAreaList();
                        ContactUsModel.ContactDetail.SubjectArea subjectArea = new ContactUsModel.ContactDetail.SubjectArea();
                        subjectArea.setSubjectArea("Select subject area");
                        // Inserting at index 0 shifts every server subject up by one, which the
                        // submit handler relies on when it reads the selected position.
                        spinnerList.add(0, subjectArea);
                        spinnerAdapter = new SpinnerAdapter(getActivity(), spinnerList);
                        spinnerSubject.setAdapter(spinnerAdapter);
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
                // After a successful submit, the server message is shown and the screen is left
                // through the activity's back action.
                if (pBaseVo.pRequestCode == CONTACTREQUEST) {
                    Toast.makeText(getActivity(), pBaseVo.getMessage(), Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                }
            }

        }
    }
}
