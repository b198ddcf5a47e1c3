/*
 * Defers a call to TextComponents.sizedText: g passes the stored text, size and modifier with the
 * composer argument and returns Unit.
 */
package app.entry;

import app.billing.ui.TextComponents;

import kotlin.Unit;

import u0.e0_2;

public final class ConfirmTextLambda implements o9.e_2 {
    public final String text;
    public final float size;
    public final k1.o_2 modifier;

    public ConfirmTextLambda(String str, float f, k1.o_2 modifier, int i) {
        this.text = str;
        this.size = f;
        this.modifier = modifier;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        e0_2 composer = (e0_2) obj;
        ((Integer) obj2).getClass();
        // The flags are always u0.p_2.E(1), whatever Integer arrives in obj2.
        int flags = u0.p_2.E(1);
        TextComponents.sizedText(this.text, this.size, this.modifier, composer, flags);
        return Unit.INSTANCE;
    }
}
