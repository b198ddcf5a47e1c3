package tv.dorvonor.core.play

import org.json.JSONObject
import tv.dorvonor.core.net.DorvonorHttp

/** The [MediaApi] backed by [DorvonorHttp]. */
class DorvonorMediaApi(private val http: DorvonorHttp) : MediaApi {
  override fun get(path: String) = http.request("GET", path)

  /**
   * Both verbs go through the same DorvonorHttp client; only POST sends a body.
   */
  override fun post(path: String, body: JSONObject) = http.request("POST", path, body)
}
