package app.account

/** Where the new-password form stands: the form, the password changed, or the link expired. */
enum class FormStage { FORM, DONE, EXPIRED }
