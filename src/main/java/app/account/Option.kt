package app.account

/** One filter chip: a machine [value] and its human [label]. */
data class Option(val value: String, val label: String)
