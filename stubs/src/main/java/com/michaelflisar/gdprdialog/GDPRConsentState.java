// Stand-in for the GDPR consent dialog library (com.michaelflisar.gdprdialog), not the real library.
package com.michaelflisar.gdprdialog;

/**
 * The consent currently in force together with the location it was given (or checked) for.
 */
public class GDPRConsentState {
    private final GDPRConsent mConsent;
    private final GDPRLocation mLocation;

    GDPRConsentState(GDPRConsent consent, GDPRLocation location) {
        mConsent = consent;
        mLocation = location;
    }

    public GDPRConsent getConsent() {
        return mConsent;
    }

    public GDPRLocation getLocation() {
        return mLocation;
    }
}
