/*
 * Looks up an index in a captured ArrayList: invoke turns its argument into an int and calls get,
 * and every id takes this same path and returns null.
 */
package app.entry;

import java.util.ArrayList;

public final class ItemLambda implements kotlin.jvm.functions.Function1 {
    public final int id;
    public final ArrayList items;

    public ItemLambda(int i, ArrayList arrayList) {
        this.id = i;
        this.items = arrayList;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 0:
                // A non-Number argument throws ClassCastException and an index outside 0 to size -
                // 1 throws IndexOutOfBoundsException; the element that is read is discarded.
                int index = ((Number) obj).intValue();
                this.items.get(index);
                break;
            case 1:
                int index2 = ((Number) obj).intValue();
                this.items.get(index2);
                break;
            case 2:
                int index3 = ((Number) obj).intValue();
                this.items.get(index3);
                break;
            default:
                int index4 = ((Number) obj).intValue();
                this.items.get(index4);
                break;
        }
        return null;
    }
}
