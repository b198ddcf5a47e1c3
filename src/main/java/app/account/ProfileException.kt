/*
 * Exception carrying a saved Profile next to the error, which also becomes its cause.
 */
package app.account

import tv.dorvonor.core.net.Profile

class ProfileException(val saved: Profile, val error: Exception) : Exception(error)
