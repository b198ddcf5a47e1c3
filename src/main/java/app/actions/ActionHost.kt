package app.actions

import tv.dorvonor.core.net.AccountProfilesApi
import tv.dorvonor.core.ui.Dorvonor

/** What the account tasks ([AccountTask], [ProfileTask], [PinTask], [PairingTask]) call through. */
interface ActionHost {
    val api: AccountProfilesApi
    val dorvonor: Dorvonor
}
