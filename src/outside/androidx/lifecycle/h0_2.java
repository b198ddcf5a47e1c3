/*
 * Mutable holder with one public, initially null ViewModelFactory field.
 */
package androidx.lifecycle;

import app.ui.image.ViewModelFactory;

public final class h0_2 {
    public ViewModelFactory a;
}
