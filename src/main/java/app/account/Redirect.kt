/*
 * A profile UI state that holds a URL and prints itself as Redirecting.
 */
package app.account

data class Redirect(val url: String) : ProfileUiState {
    override fun toString(): String {
        return "Redirecting(url=" + url + ")"
    }
}
