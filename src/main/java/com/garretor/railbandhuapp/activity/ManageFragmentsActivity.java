/*
 * Shows one page chosen by the "fragment" string extra: "s", "c", "a" or "terms" selects both the
 * toolbar title and the fragment that replaces the contents of the frame container.
 */
package com.garretor.railbandhuapp.activity;

import android.os.Bundle;

import com.garretor.railbandhuapp.R;
import com.garretor.railbandhuapp.fragment.AboutUs;
import com.garretor.railbandhuapp.fragment.BaseFragment;
import com.garretor.railbandhuapp.fragment.ContactUs;
import com.garretor.railbandhuapp.fragment.Settings;
import com.garretor.railbandhuapp.fragment.TermAndCondition;

public class ManageFragmentsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_fragments);
        String title = "";
        BaseFragment fragment = null;
        String fragString = getIntent().getStringExtra("fragment");
        if (fragString != null) {
            switch (fragString) {
                case "s":
                    title = "Settings";
                    fragment = new Settings();
                    break;
                case "c":
                    title = "Contact us";
                    fragment = new ContactUs();
                    break;
                case "a":
                    title = "About Us";
                    fragment = new AboutUs();
                    break;
                case "terms":
                    title = "Terms & Conditions";
                    fragment = new TermAndCondition();
                    break;
            }
            // An unknown code still sets an empty toolbar title but adds no fragment, and a
            // missing extra leaves both the toolbar and the frame untouched.
            setToolBar(title);
            if (fragment != null)
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
        }
    }
}
