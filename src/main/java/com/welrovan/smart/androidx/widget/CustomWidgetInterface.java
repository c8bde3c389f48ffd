/*
 * The launcher stores a widget's desktop screen id through the setter and reads it back.
 */
package com.welrovan.smart.androidx.widget;

/**
 * A widget of the launcher's own that sits on a desktop screen and knows which one.
 */
public interface CustomWidgetInterface {

    void setScreenId(long screenId);

    long getScreenId();
}
