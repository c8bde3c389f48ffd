/*
 * Supplies ImageView instances for fu.d: it builds them on the application context, applies the
 * base binding and then fu.access$3000 with the asset, and on reset clears the drawable before
 * handing control back to the base class.
 */
package com.inmobi.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.inmobi.commons.core.configs.AdConfig;

final class fu$8 extends fu.d {
    final fu this$0$;
    
    fu$8(final fu outer) {
        outer.super();
        this.this$0$ = outer;
    }
    
    @Override
    protected final View a(final Context context) {
        return new ImageView(context.getApplicationContext());
    }
    
    @Override
    protected final void a(final View view, final ca asset, final AdConfig adConfig) {
        super.a(view, asset, adConfig);
        fu.access$3000((ImageView)view, asset);
    }
    
    @Override
    public final boolean a(final View view) {
        // Views of any other type are refused with false and left untouched, so the base reset
        // never runs for them.
        if (!(view instanceof ImageView)) {
            return false;
        }
        ((ImageView)view).setImageDrawable(null);
        return super.a(view);
    }
}
