// Stand-in for the GDPR consent dialog library (com.michaelflisar.gdprdialog), not the real library.
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

/**
 * Process-wide consent keeper. It stores the user's answer (with the location it was given for
 * and the date) in SharedPreferences, decides whether the question must be asked, and shows the
 * consent dialog. The activity passed in is the callback.
 */
public class GDPR {
    private static final GDPR INSTANCE = new GDPR();

    private static final String PREFS = "gdpr_consent";
    private static final String KEY_CONSENT = "consent";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_DATE = "date";

    private Context mContext;
    private GDPRConsentState mState;

    /**
     * Receives the consent check's results and the dialog's answer.
     */
    public interface IGDPRCallback {
        /**
         * A consent is known. ongoingCheckForNewConsent is true when it was just chosen in the
         * dialog, false when it was read from storage.
         */
        void onConsentInfoUpdate(GDPRConsentState consentState, boolean ongoingCheckForNewConsent);

        /**
         * No consent is stored; data carries the user's location.
         */
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        /**
         * Called after onConsentInfoUpdate with the answer the user picked in the dialog.
         */
        void onButtonAction(GDPRConsent consent);
    }

    private GDPR() {
    }

    public static GDPR getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before the other methods: keeps the application and reads the stored consent.
     */
    public void init(Application application) {
        mContext = application;
        SharedPreferences prefs = prefs();
        mState = new GDPRConsentState(
                GDPRConsent.valueOf(prefs.getString(KEY_CONSENT, GDPRConsent.UNKNOWN.name())),
                GDPRLocation.valueOf(prefs.getString(KEY_LOCATION, GDPRLocation.IN_EAA_OR_UNKNOWN.name())));
    }

    /**
     * The stored consent, or UNKNOWN. Before a check has found the location, the location is the
     * stored one, or IN_EAA_OR_UNKNOWN.
     */
    public GDPRConsentState getConsentState() {
        return mState;
    }

    /**
     * With a stored consent, reports it through onConsentInfoUpdate(state, false). Otherwise
     * finds the user's location on the device and reports it through onConsentNeedsToBeRequested.
     * Both calls are made before this returns.
     */
    public <T extends Activity & IGDPRCallback> void checkIfNeedsToBeShown(T activity, GDPRSetup setup) {
        if (mState.getConsent() != GDPRConsent.UNKNOWN) {
            activity.onConsentInfoUpdate(mState, false);
            return;
        }
        GDPRLocation location = setup.getLocationCheck().check(activity);
        mState = new GDPRConsentState(GDPRConsent.UNKNOWN, location);
        activity.onConsentNeedsToBeRequested(new GDPRPreperationData(location));
    }

    /**
     * Shows the consent dialog. The answer is stored for the given location, then the activity
     * gets onConsentInfoUpdate(state, true) and onButtonAction(consent).
     */
    public <T extends Activity & IGDPRCallback> void showDialog(T activity, GDPRSetup setup, GDPRLocation location) {
        GDPRDialog.show(activity, activity, setup, location);
    }

    GDPRConsentState saveConsent(GDPRConsent consent, GDPRLocation location) {
        prefs().edit()
                .putString(KEY_CONSENT, consent.name())
                .putString(KEY_LOCATION, location.name())
                .putLong(KEY_DATE, System.currentTimeMillis())
                .apply();
        mState = new GDPRConsentState(consent, location);
        return mState;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
