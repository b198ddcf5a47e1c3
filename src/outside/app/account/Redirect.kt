package app.account

data class Redirect(val url: String) : ControlAction {
    /**
     * Prints "Redirecting" instead of the generated data-class form.
     */
    override fun toString(): String {
        return "Redirecting(url=" + url + ")"
    }
}
