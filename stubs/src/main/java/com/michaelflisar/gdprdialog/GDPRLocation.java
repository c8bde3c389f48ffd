// Stand-in for the GDPR consent dialog library (com.michaelflisar.gdprdialog), not the real library.
package com.michaelflisar.gdprdialog;

/**
 * Where the user is, as far as the consent rules go. A location that could not be determined
 * counts as inside the EEA.
 */
public enum GDPRLocation {
    IN_EAA_OR_UNKNOWN,
    NOT_IN_EAA
}
