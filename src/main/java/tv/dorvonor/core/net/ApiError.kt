package tv.dorvonor.core.net

import java.io.IOException
import org.json.JSONObject

/**
 * An API failure carrying the response [status], the error [code] and the optional response
 * [body]. [retryAfterSeconds] is 0 when no wait time was given.
 */
class ApiError(
    val status: Int,
    val code: String,
    val body: JSONObject? = null,
    val retryAfterSeconds: Int = 0,
) : IOException(code)
