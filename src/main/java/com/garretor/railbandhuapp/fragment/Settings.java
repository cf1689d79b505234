/*
 * Settings screen made of five text rows, each opening something on tap: the FAQ activity, the
 * terms screen in ManageFragmentsActivity, this app's store page, the publisher's store page, or a
 * website address read from preferences. bindUI finds the rows and makes this fragment their click
 * listener; onClick picks the destination from the view id.
 */
package com.garretor.railbandhuapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.activity.BaseActivity;
import com.garretor.railbandhuapp.activity.FAQActivity;
import com.garretor.railbandhuapp.activity.ManageFragmentsActivity;
import com.garretor.railbandhuapp.database.Preferences;
import com.garretor.railbandhuapp.http.Logger;

public class Settings extends BaseFragment implements View.OnClickListener{
    private TextView faq, tnc, rateUs, moreApps, gotoWebsite;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.settings_fragment, container, false);
        bindUI(layout);
        return layout;
    }

    private void bindUI(View layout) {

        faq = (TextView) layout.findViewById(R.id.faq_tv_setting);
        tnc = (TextView) layout.findViewById(R.id.tnc_tv_setting);
        rateUs = (TextView) layout.findViewById(R.id.rate_us_tv_setting);
        moreApps = (TextView) layout.findViewById(R.id.more_apps_tv_setting);
        gotoWebsite = (TextView) layout.findViewById(R.id.website_tv_setting);
        // All five rows share this listener, so onClick tells them apart by id.
        faq.setOnClickListener(this);
        tnc.setOnClickListener(this);
        rateUs.setOnClickListener(this);
        moreApps.setOnClickListener(this);
        gotoWebsite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.faq_tv_setting:
                startActivity(new Intent(getActivity(), FAQActivity.class));
                ((BaseActivity) getActivity()).openAnimation();
                break;
            case R.id.tnc_tv_setting:
                Intent i = new Intent(getActivity(), ManageFragmentsActivity.class);
                // Passes "terms" under the "fragment" key to ManageFragmentsActivity.
                i.putExtra("fragment", "terms");
                startActivity(i);
                ((BaseActivity) getActivity()).openAnimation();
                break;
            case R.id.rate_us_tv_setting:
                // Built from the running app's own package name, so the link follows the app's id.
                final String appPackage = getActivity().getPackageName();
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                // Started with ACTION_VIEW; if no app can handle the link,
                // ActivityNotFoundException is not caught here.
                getActivity().startActivity(intent1);
                break;
            case R.id.more_apps_tv_setting:
                // The developer id uses plus signs for the spaces in the query string.
                final String developer_name = "Sample+Apps+Publisher";
                Intent intentMore=new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=" + developer_name));
                getActivity().startActivity(intentMore);
                break;
            case R.id.website_tv_setting:
                // An empty string means no website is stored and shows a toast instead.
                String website = Preferences.getPreferences(getActivity(), "website","");
                if(!website.equals("")){
                    // Parsing and launching are guarded, so a failure is logged rather than ending
                    // the screen.
                    try {
                        Uri uri = Uri.parse(website);
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri );
                        startActivity(intent2);
                    }catch (Exception e){
                        Logger.printStackTrace(e);
                    }
                }else {
                    Toast.makeText(getActivity(),"Website not available",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
