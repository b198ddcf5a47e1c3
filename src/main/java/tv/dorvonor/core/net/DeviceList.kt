package tv.dorvonor.core.net

/** The devices on the account, with the optional limit and allowance. */
data class DeviceList(
    val devices: List<Device>,
    val limit: Int?,
    /** Optional allowance hint; null when not reported. */
    val allowance: Allowance?,
)
