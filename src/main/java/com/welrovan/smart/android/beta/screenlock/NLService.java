/*
 * Empty subclass of NotificationListener that adds no behaviour of its own.
 */
package com.welrovan.smart.android.beta.screenlock;

import com.android.launcher3.notification.NotificationListener;

public class NLService extends NotificationListener{
}
