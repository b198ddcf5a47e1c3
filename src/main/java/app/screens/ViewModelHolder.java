/*
 * Pairs a DeviceSettingsViewModel with a ScrollState that starts at position 0 for each new
 * holder.
 */
package app.screens;

import app.account.DeviceSettingsViewModel;

import androidx.compose.foundation.ScrollState;

public final class ViewModelHolder {
    public final ScrollState repository;
    public final DeviceSettingsViewModel store;

    public ViewModelHolder(DeviceSettingsViewModel deviceSettingsViewModel) {
        this.store = deviceSettingsViewModel;
        this.repository = new ScrollState(0);
    }
}
