package com.garretor.railbandhuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.garretor.railbandhuapp.activity.ManageFragmentsActivity;
import com.garretor.railbandhuapp.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest extends ServerTestCase {

    private ManageFragmentsActivity contact;

    private String submit(String name, String email, String question) {
        ((EditText) contact.findViewById(R.id.contact_name)).setText(name);
        ((EditText) contact.findViewById(R.id.contact_mail)).setText(email);
        ((EditText) contact.findViewById(R.id.contact_question)).setText(question);
        contact.findViewById(R.id.contact_btnSubmit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checksTheFormThenSendsIt() throws Exception {
        contact = SettingsTest.open(Constants.CONTACT);
        final Spinner subjects = contact.findViewById(R.id.contact_dropdown);
        waitFor(() -> subjects.getAdapter().getCount() == 4);

        assertEquals("Select Subject area", submit("Ann", "ann@example.org", "When is the next issue?"));
        subjects.setSelection(2);
        assertEquals("Name can't be blank.", submit(" ", "ann@example.org", "When is the next issue?"));
        assertEquals("Email address can't be blank.", submit("Ann", "", "When is the next issue?"));
        assertEquals("Email Id is not valid.", submit("Ann", "ann@", "When is the next issue?"));
        assertEquals("Question field can't be blank.", submit("Ann", "ann@example.org", ""));
        assertEquals(0, server.getContactRequests().size());

        // Quotes, lines and slashes reach the server as written.
        String question = "When is the \"next\" issue?\nThe one after 12/2026.";
        submit("Ann", "ann@example.org", question);
        waitFor(() -> contact.isFinishing());
        assertEquals("Thank you, we will get back to you soon.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getContactRequests().size());
        assertEquals("2", server.getContactRequests().get(0).get("SubjectAreaId").getAsString());
        assertEquals(question, server.getContactRequests().get(0).get("ContactRequestMessage").getAsString());
    }

    @Test
    public void aReplyAfterLeavingShowsNothing() throws Exception {
        ActivityController<ManageFragmentsActivity> controller = Robolectric.buildActivity(ManageFragmentsActivity.class,
                new Intent().putExtra("fragment", Constants.CONTACT)).setup();
        contact = controller.get();
        final Spinner subjects = contact.findViewById(R.id.contact_dropdown);
        waitFor(() -> subjects.getAdapter().getCount() == 4);
        subjects.setSelection(1);
        submit("Ann", "ann@example.org", "Is there a winter issue?");
        for (int i = 0; i < 100 && server.getContactRequests().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The screen is left before its reply is shown.
        controller.pause().stop().destroy();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, server.getContactRequests().size());
        assertNull(ShadowToast.getLatestToast());
    }
}
