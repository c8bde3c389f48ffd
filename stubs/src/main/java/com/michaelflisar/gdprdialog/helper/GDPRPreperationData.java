// Stand-in for the GDPR consent dialog library (com.michaelflisar.gdprdialog), not the real library.
package com.michaelflisar.gdprdialog.helper;

import com.michaelflisar.gdprdialog.GDPRLocation;

/**
 * What the consent check found out before asking the user: the user's location.
 */
public class GDPRPreperationData {
    private final GDPRLocation mLocation;

    public GDPRPreperationData(GDPRLocation location) {
        mLocation = location;
    }

    public GDPRLocation getLocation() {
        return mLocation;
    }
}
