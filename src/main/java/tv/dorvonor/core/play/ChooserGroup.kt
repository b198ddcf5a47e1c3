package tv.dorvonor.core.play

/** One language group in the chooser: visible rows plus hidden rows. */
data class ChooserGroup(val language: String?, val rows: List<ChooserRow>, val hidden: List<ChooserRow>)
