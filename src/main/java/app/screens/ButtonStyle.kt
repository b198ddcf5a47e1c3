package app.screens

/** How an [actionButton] is filled: plain, the primary colour, or the danger red for what can't be undone. */
enum class ButtonStyle { PLAIN, PRIMARY, DANGER }
