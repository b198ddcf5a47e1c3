package app.account

/** A PIN change from the profile form: [SetPin], [Clear] or a local [Problem]. */
sealed interface FormEvent
