/*
 * Adds no behaviour of its own; one object serves both as the launcher's AppFilter and as
 * IAppFilter.
 */
package com.welrovan.smart.androidx;

import android.content.Context;

import com.android.launcher3.AppFilter;
import com.welrovan.smart.android.beta.utils.IAppFilter;

/**
 * The launcher's app filter, also offered as the app's IAppFilter. It lists every activity;
 * CMMAppFilter adds the user's hide rules.
 */
public class NexusAppFilter extends AppFilter implements IAppFilter {

    public NexusAppFilter(Context context) {
    }
}
