package tv.dorvonor.core.play

/** The chooser choices, grouped by language→rows. */
data class Chooser(val reason: String, val language: String, val quality: String, val cappedByPlan: Boolean, val groups: List<ChooserGroup>) { fun rows(): List<Pair<String?, ChooserRow>> = groups.flatMap { g -> (g.rows + g.hidden).map { g.language to it } } }
