package tv.dorvonor.core.net

/**
 * The retention offer: a [percentOff] discount for [months], shown with a
 * [headline] over the plan [tiles].
 */
data class StayOffer(
    val percentOff: Int,
    val months: Int,
    val headline: String,
    val tiles: List<StayTile>,
)
