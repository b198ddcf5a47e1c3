package tv.dorvonor.core.net

/** One plan on the ladder: its price, term, payment rails and the texts its card shows. */
data class LadderPlan(
    val id: String,
    val name: String,
    val amountUsd: Double,
    val months: Int,
    val recurring: Boolean,
    val rails: List<Rail>,
    val trialDays: Int?,
    val perMonth: String?,
    val strikethrough: String?,
    val freeMonths: String?,
    val save: String?,
    val badge: String?,
    val blurb: String?,
    val features: List<String>,
    val defaultSelected: Boolean,
)
