/*
 * Holds request headers and, when the drawable callback is a View, that view's application
 * context. tag is always null, and the context is null for any other callback.
 */
package app.ui.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;

public final class ImageLoadTarget {
    public static final Object sentinel = new Object();
    public final String tag;
    public final Map headers;
    public final Context context;

    public ImageLoadTarget(Drawable.Callback callback, Map headers) {
        if (!TextUtils.isEmpty(null)) {
            throw null;
        }
        this.tag = null;
        this.headers = headers;
        if (callback instanceof View) {
            context = ((View) callback).getContext().getApplicationContext();
        } else {
            this.context = null;
        }
    }
}
