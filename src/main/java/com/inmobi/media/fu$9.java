/*
 * Creates fg views on the application context for fu.d, binds them through the base class and then
 * fu.access$3100, and on reset clears the gif implementation before the base reset runs.
 */
package com.inmobi.media;

import android.content.Context;
import android.view.View;

import com.inmobi.commons.core.configs.AdConfig;

final class fu$9 extends fu.d {
    final fu this$0$;
    
    fu$9(final fu outer) {
        outer.super();
        this.this$0$ = outer;
    }
    
    @Override
    protected final View a(final Context context) {
        return new fg(context.getApplicationContext());
    }
    
    @Override
    protected final void a(final View view, final ca asset, final AdConfig adConfig) {
        super.a(view, asset, adConfig);
        fu.access$3100((fg)view, asset);
    }
    
    @Override
    public final boolean a(final View view) {
        // Only fg views are reset here; anything else returns false unchanged.
        if (!(view instanceof fg)) {
            return false;
        }
        ((fg)view).setGifImpl(null);
        return super.a(view);
    }
}
