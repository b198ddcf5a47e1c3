package tv.dorvonor.core.play

/** A selectable track with its label and whether it is currently selected. */
data class TrackChoice(val label: String, val selected: Boolean)
