// Stand-in for the GDPR consent dialog library (com.michaelflisar.gdprdialog), not the real library.
package com.michaelflisar.gdprdialog;

/**
 * Options of the consent dialog, set through the fluent with* methods. The networks given to the
 * constructor are named in the dialog.
 */
public class GDPRSetup {
    private final String[] mNetworks;
    private String mPrivacyPolicyLink;
    private boolean mAllowNoConsent;
    private boolean mPaidVersion;
    private boolean mExplicitAgeConfirmation;
    private GDPRLocationCheck mLocationCheck = GDPRLocationCheck.DEFAULT_WITH_FALLBACKS;
    private boolean mExplicitNonPersonalisedConfirmation;
    private boolean mForceSelection;
    private int mCustomDialogTheme;
    private boolean mShortQuestion;
    private boolean mShowPaidOrFreeInfoText;

    public GDPRSetup(String... networks) {
        mNetworks = networks;
    }

    public GDPRSetup withPrivacyPolicy(String link) {
        mPrivacyPolicyLink = link;
        return this;
    }

    /**
     * Offers a "no consent" button.
     */
    public GDPRSetup withAllowNoConsent(boolean allowNoConsent) {
        mAllowNoConsent = allowNoConsent;
        return this;
    }

    /**
     * Offers a button for the paid version; choosing it counts as no consent.
     */
    public GDPRSetup withPaidVersion(boolean paidVersion) {
        mPaidVersion = paidVersion;
        return this;
    }

    /**
     * The user must tick an age box before giving consent.
     */
    public GDPRSetup withExplicitAgeConfirmation(boolean explicitAgeConfirmation) {
        mExplicitAgeConfirmation = explicitAgeConfirmation;
        return this;
    }

    public GDPRSetup withCheckRequestLocation(GDPRLocationCheck locationCheck) {
        mLocationCheck = locationCheck;
        return this;
    }

    /**
     * Choosing non-personalised ads asks once more for confirmation.
     */
    public GDPRSetup withExplicitNonPersonalisedConfirmation(boolean explicitNonPersonalisedConfirmation) {
        mExplicitNonPersonalisedConfirmation = explicitNonPersonalisedConfirmation;
        return this;
    }

    /**
     * The dialog cannot be cancelled; the user must pick an answer.
     */
    public GDPRSetup withForceSelection(boolean forceSelection) {
        mForceSelection = forceSelection;
        return this;
    }

    public GDPRSetup withCustomDialogTheme(int themeResId) {
        mCustomDialogTheme = themeResId;
        return this;
    }

    /**
     * Asks the short question instead of the longer explanation.
     */
    public GDPRSetup withShortQuestion(boolean shortQuestion) {
        mShortQuestion = shortQuestion;
        return this;
    }

    /**
     * The publisher ids whose ad networks would be fetched from the ad network's consent service
     * and added to the list. That service is not reachable here, so only the networks given to
     * the constructor are listed.
     */
    public GDPRSetup withLoadAdMobNetworks(String publisherId) {
        return this;
    }

    /**
     * With the paid version offered, also says that the app is free because of ads.
     */
    public GDPRSetup withShowPaidOrFreeInfoText(boolean showPaidOrFreeInfoText) {
        mShowPaidOrFreeInfoText = showPaidOrFreeInfoText;
        return this;
    }

    String[] getNetworks() {
        return mNetworks;
    }

    String getPrivacyPolicyLink() {
        return mPrivacyPolicyLink;
    }

    boolean allowNoConsent() {
        return mAllowNoConsent;
    }

    boolean hasPaidVersion() {
        return mPaidVersion;
    }

    boolean explicitAgeConfirmation() {
        return mExplicitAgeConfirmation;
    }

    GDPRLocationCheck getLocationCheck() {
        return mLocationCheck;
    }

    boolean explicitNonPersonalisedConfirmation() {
        return mExplicitNonPersonalisedConfirmation;
    }

    boolean forceSelection() {
        return mForceSelection;
    }

    int getCustomDialogTheme() {
        return mCustomDialogTheme;
    }

    boolean shortQuestion() {
        return mShortQuestion;
    }

    boolean showPaidOrFreeInfoText() {
        return mShowPaidOrFreeInfoText;
    }
}
