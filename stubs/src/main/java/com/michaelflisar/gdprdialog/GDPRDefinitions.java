// Stand-in for the GDPR consent dialog library (com.michaelflisar.gdprdialog), not the real library.
package com.michaelflisar.gdprdialog;

/**
 * Names of the services that may process the user's data. The consent dialog lists the ones
 * given to {@link GDPRSetup}.
 */
public final class GDPRDefinitions {
    public static final String ADMOB = "AdMob";
    public static final String INMOBI = "InMobi";
    public static final String APPNEXT = "Appnext";
    public static final String MOBITECH = "Mobitech";
    public static final String TABOOLA = "Taboola";
    public static final String FIREBASE_ANALYTICS = "Firebase Analytics";
    public static final String FIREBASE_CLOUD_MESSAGING = "Firebase Cloud Messaging";
    public static final String FIREBASE_CRASH = "Firebase Crash Reporting";

    private GDPRDefinitions() {
    }
}
