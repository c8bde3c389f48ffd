// Stand-in for the GDPR consent dialog library (com.michaelflisar.gdprdialog), not the real library.
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The consent dialog, built in code and themed with the setup's dialog theme. The first page
 * asks the question, names the networks, links the privacy policy and offers the answers the
 * setup allows; the second page confirms the non-personalised choice when the setup asks for it.
 */
final class GDPRDialog {
    /**
     * The dialog's texts are fixed English strings in this stub, whereas the real library takes
     * them from its translated string resources.
     */
    private static final String TITLE = "Your privacy";
    private static final String QUESTION_SHORT = "Can we use your data to show you ads that suit your interests?";
    private static final String QUESTION_LONG = "We keep this app free by showing ads. With your consent, our partners use data"
            + " such as your device's advertising ID to show ads that suit your interests. Without it you still see ads,"
            + " but they are less relevant. Can we use your data this way?";
    private static final String PARTNERS = "Our partners: ";
    private static final String PRIVACY_POLICY = "Read our privacy policy";
    private static final String PAID_OR_FREE = "This app is free because it shows ads. The paid version has no ads.";
    private static final String AGE = "I am 16 years old or older.";
    private static final String BTN_PERSONAL = "Yes, show relevant ads";
    private static final String BTN_NON_PERSONAL = "No, show less relevant ads";
    private static final String BTN_NO_CONSENT = "I do not agree";
    private static final String BTN_PAID = "Buy the ad-free version";
    private static final String CONFIRM_NON_PERSONAL = "You will still see ads, but they will not be based on your interests.";
    private static final String BTN_CONFIRM = "Confirm";
    private static final String BTN_BACK = "Back";

    private GDPRDialog() {
    }

    static void show(Activity activity, GDPR.IGDPRCallback callback, GDPRSetup setup, GDPRLocation location) {
        Context context = setup.getCustomDialogTheme() != 0
                ? new ContextThemeWrapper(activity, setup.getCustomDialogTheme()) : activity;
        int padding = dp(context, 24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding / 2, padding, 0);

        LinearLayout questionPage = vertical(context);
        LinearLayout confirmPage = vertical(context);
        confirmPage.setVisibility(View.GONE);
        root.addView(questionPage);
        root.addView(confirmPage);

        questionPage.addView(text(context, setup.shortQuestion() ? QUESTION_SHORT : QUESTION_LONG));
        String[] networks = setup.getNetworks();
        if (networks != null && networks.length > 0) {
            questionPage.addView(text(context, PARTNERS + TextUtils.join(", ", networks)));
        }
        if (!TextUtils.isEmpty(setup.getPrivacyPolicyLink())) {
            SpannableString link = new SpannableString(PRIVACY_POLICY);
            link.setSpan(new URLSpan(setup.getPrivacyPolicyLink()), 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView linkView = text(context, link);
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
            questionPage.addView(linkView);
        }
        if (setup.hasPaidVersion() && setup.showPaidOrFreeInfoText()) {
            questionPage.addView(text(context, PAID_OR_FREE));
        }

        CheckBox age = null;
        if (setup.explicitAgeConfirmation()) {
            age = new CheckBox(context);
            age.setText(AGE);
            questionPage.addView(age);
        }

        Button personal = button(context, BTN_PERSONAL);
        Button nonPersonal = button(context, BTN_NON_PERSONAL);
        questionPage.addView(personal);
        questionPage.addView(nonPersonal);
        Button noConsent = null;
        if (setup.allowNoConsent()) {
            noConsent = button(context, BTN_NO_CONSENT);
            questionPage.addView(noConsent);
        }
        Button paid = null;
        if (setup.hasPaidVersion()) {
            paid = button(context, BTN_PAID);
            questionPage.addView(paid);
        }

        Button confirm = button(context, BTN_CONFIRM);
        Button back = button(context, BTN_BACK);
        confirmPage.addView(text(context, CONFIRM_NON_PERSONAL));
        confirmPage.addView(confirm);
        confirmPage.addView(back);

        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);

        // This stub uses a plain AlertDialog tied to the activity, so the dialog and the page it
        // shows are lost when the activity is recreated, for example on rotation. The real library
        // shows a dialog fragment, which the fragment manager restores.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(TITLE)
                .setView(scroll)
                .create();
        dialog.setCancelable(!setup.forceSelection());
        dialog.setCanceledOnTouchOutside(!setup.forceSelection());

        // Consent needs the age box ticked when the setup asks for it.
        if (age != null) {
            personal.setEnabled(false);
            nonPersonal.setEnabled(false);
            age.setOnCheckedChangeListener((box, checked) -> {
                personal.setEnabled(checked);
                nonPersonal.setEnabled(checked);
            });
        }

        personal.setOnClickListener(v -> choose(dialog, callback, GDPRConsent.PERSONAL_CONSENT, location));
        nonPersonal.setOnClickListener(v -> {
            if (setup.explicitNonPersonalisedConfirmation()) {
                questionPage.setVisibility(View.GONE);
                confirmPage.setVisibility(View.VISIBLE);
            } else {
                choose(dialog, callback, GDPRConsent.NON_PERSONAL_CONSENT_ONLY, location);
            }
        });
        confirm.setOnClickListener(v -> choose(dialog, callback, GDPRConsent.NON_PERSONAL_CONSENT_ONLY, location));
        back.setOnClickListener(v -> {
            confirmPage.setVisibility(View.GONE);
            questionPage.setVisibility(View.VISIBLE);
        });
        if (noConsent != null) {
            noConsent.setOnClickListener(v -> choose(dialog, callback, GDPRConsent.NO_CONSENT, location));
        }
        // Choosing the paid version gives no consent; the callback decides what to open.
        if (paid != null) {
            paid.setOnClickListener(v -> choose(dialog, callback, GDPRConsent.NO_CONSENT, location));
        }

        dialog.show();
    }

    private static void choose(AlertDialog dialog, GDPR.IGDPRCallback callback, GDPRConsent consent, GDPRLocation location) {
        dialog.dismiss();
        GDPRConsentState state = GDPR.getInstance().saveConsent(consent, location);
        callback.onConsentInfoUpdate(state, true);
        callback.onButtonAction(consent);
    }

    private static LinearLayout vertical(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private static TextView text(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setPadding(0, dp(context, 8), 0, dp(context, 8));
        return view;
    }

    private static Button button(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private static int dp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
