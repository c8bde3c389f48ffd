/*
 * Shows the about screen, and its public methods that take a View have the shape of click
 * handlers. Privacy, terms and licence each open WebActivity with an "action_" extra of 0, 1 and
 * 2. Feedback passes the app's own package name to ThemeUtils.openMarketPackage, and contact opens
 * an email chooser.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.widget.R;

public class AboutusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    public void onFeedback(View v) {
        ThemeUtils.openMarketPackage(this, "com.welrovan.smart.android.beta");
    }

    public void onLicence(View v) {
        startActivity(new Intent(this, WebActivity.class).putExtra("action_", 2));
    }
    /**
     * ACTION_SENDTO with a bare "mailto:" URI offers only apps that handle mailto, and the
     * recipient and subject travel as extras.
     */
    private void sendEmail(String subject) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("mailto:"));
            String[] to = {"support@launcher.example"};
            sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
            startActivity(Intent.createChooser(sendIntent, "Email via..."));

        } catch (Exception e) {
        }
    }
    public void onContactus(View v) {

        sendEmail(getString(R.string.subject_contact));
    }

    public void onPrivacy(View v) {
        startActivity(new Intent(this, WebActivity.class).putExtra("action_", 0));
    }

    public void onTerms(View v) {
        startActivity(new Intent(this, WebActivity.class).putExtra("action_", 1));
    }
}
