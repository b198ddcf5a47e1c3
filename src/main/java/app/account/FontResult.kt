package app.account

/** Which catalogue list a browse pick draws from. */
enum class FontResult { POPULAR, TOP, NEW }
