/*
 * Holds one app-wide observable state for the current ScreenContent2, starting at DefaultCallback;
 * a write equal by equals() is not a change.
 */
package app.player;

import androidx.compose.runtime.MutableState;

public final class ProviderHolder {
    public static final ProviderHolder INSTANCE = new ProviderHolder();
    public static final MutableState<ScreenContent2> provider = androidx.compose.runtime.SnapshotStateKt.mutableStateOf(new DefaultCallback(), androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
}
