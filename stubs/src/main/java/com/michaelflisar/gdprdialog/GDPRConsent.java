// Stand-in for the GDPR consent dialog library (com.michaelflisar.gdprdialog), not the real library.
package com.michaelflisar.gdprdialog;

/**
 * The user's answer to the consent question. UNKNOWN means nothing was chosen (or stored) yet.
 */
public enum GDPRConsent {
    UNKNOWN,
    NO_CONSENT,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT,
    AUTOMATIC_PERSONAL_CONSENT
}
