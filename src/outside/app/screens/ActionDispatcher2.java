/*
 * Renders one of four SettingsScreen sections for the held DeviceSettingsViewModel, chosen by
 * variant, each called with u0.p_2.E(9) as its changed argument.
 */
package app.screens;

import app.account.DeviceSettingsViewModel;

public final class ActionDispatcher2 implements o9.e_2 {
    public final int variant;
    public final DeviceSettingsViewModel repository;

    public ActionDispatcher2(DeviceSettingsViewModel deviceSettingsViewModel, int flags, int variant) {
        this.variant = variant;
        this.repository = deviceSettingsViewModel;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        int variant = this.variant;
        u0.e0_2 composer = (u0.e0_2) obj;
        ((Number) obj2).intValue();
        // Only 0, 1 and 2 select deviceList, deviceHeader and deviceActions. Any other variant,
        // for example 3 or -1, renders deviceFooter, and every path ends by returning z8.p_2.a.
        switch (variant) {
            case 0:
                {
                    int changed = u0.p_2.E(9);
                    SettingsScreen.deviceList(this.repository, composer, changed);
                    break;
                }
            case 1:
                {
                    int changed = u0.p_2.E(9);
                    SettingsScreen.deviceHeader(this.repository, composer, changed);
                    break;
                }
            case 2:
                {
                    int changed = u0.p_2.E(9);
                    SettingsScreen.deviceActions(this.repository, composer, changed);
                    break;
                }
            default:
                {
                    int changed = u0.p_2.E(9);
                    SettingsScreen.deviceFooter(this.repository, composer, changed);
                    break;
                }
        }
        return z8.p_2.a;
    }
}
