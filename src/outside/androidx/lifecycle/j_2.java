/*
 * One getter through which an object supplies its default CreationExtras.
 */
package androidx.lifecycle;

import extras.CreationExtras;

public interface j_2 {
    CreationExtras getDefaultViewModelCreationExtras();
}
