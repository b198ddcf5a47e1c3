package app.screens

/** An actionButton's look: plain, filled with the primary colour, or a red DANGER button. */
enum class ButtonStyle { PLAIN, PRIMARY, DANGER }
