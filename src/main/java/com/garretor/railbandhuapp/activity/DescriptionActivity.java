/*
 * Shows a text passed in the launching intent under a toolbar titled "More". show() builds that
 * intent and runs the caller's openAnimation, so the caller must be a BaseActivity or the cast
 * throws.
 */
package com.garretor.railbandhuapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.util.Constants;

public class DescriptionActivity extends BaseActivity {
    private TextView customTextView;
    private String imageDesc;
    public static void show(Activity context, String previewDesc) {
        Intent showDescripation = new Intent(context, DescriptionActivity.class);
        showDescripation.putExtra(Constants.PREVIEW_DESC,previewDesc);
        context.startActivity(showDescripation);
        ((BaseActivity)context).openAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.description_layout);
        imageDesc = getIntent().getStringExtra(Constants.PREVIEW_DESC);
        bindUI(getWindow().getDecorView());
        setToolBar("More");

    }

    private void bindUI(View rootView) {
        customTextView = (TextView) rootView.findViewById(R.id.text);
        // A missing extra leaves the layout's own text in place, because setText is skipped.
        if(imageDesc!=null){
            customTextView.setText(imageDesc);
        }
    }
}
