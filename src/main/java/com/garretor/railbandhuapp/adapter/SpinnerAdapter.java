/*
 * Supplies the subject-area rows for a spinner from a list of SubjectArea items. Each row is
 * freshly inflated and shows the subject text, with the first entry in bold.
 */
package com.garretor.railbandhuapp.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.model.ContactUsModel;

import java.util.ArrayList;

public class  SpinnerAdapter extends BaseAdapter {

    /**
     * These fields hold only the views from the latest getView call, and each call overwrites
     * them.
     */
    TextView subjectAreaText;
    TextView divider;
    ArrayList<ContactUsModel.ContactDetail.SubjectArea> spinnerList;
    Activity activity;

    public SpinnerAdapter(Activity activity, ArrayList<ContactUsModel.ContactDetail.SubjectArea> spinnerListItem) {
        this.spinnerList = spinnerListItem;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return spinnerList.size();
    }

    @Override
    public Object getItem(int i) {
        return spinnerList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }


    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // convertView is ignored, so every call inflates a new row view.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.spinner_adapter_item, null);
        subjectAreaText = (TextView) view.findViewById(R.id.spinner_item);
        divider = (TextView) view.findViewById(R.id.spinner_divider);
        // Position 0 is set bold and the rest normal. The typeface is set on every call, since
        // each view is newly inflated. The divider is looked up but left unchanged.
        if (i == 0) {
            subjectAreaText.setText(spinnerList.get(i).getSubjectArea());
            subjectAreaText.setTypeface(null,Typeface.BOLD);
        } else {
            subjectAreaText.setTypeface(null,Typeface.NORMAL);
            subjectAreaText.setText(spinnerList.get(i).getSubjectArea());
        }
        return view;
    }
}
