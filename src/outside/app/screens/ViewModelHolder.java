package app.screens;

import app.account.DeviceSettingsViewModel;

import v.s1_2;

public final class ViewModelHolder {
    public final s1_2 repository;
    public final DeviceSettingsViewModel store;

    public ViewModelHolder(DeviceSettingsViewModel deviceSettingsViewModel) {
        this.store = deviceSettingsViewModel;
        // repository is always created here with 0. store is whatever the caller passes.
        this.repository = new s1_2(0);
    }
}
