// Stand-in for the service's backend (not the real server): the account-settings area of the HTTP
// API as tv.dorvonor.core.net.AccountSettingsApi calls it: the device list (rename, remove with a
// removal allowance), the handle change, marketing notifications and account deletion.
package stub.backend

import org.json.JSONArray
import org.json.JSONObject

object SettingsRoutes {
    private const val HANDLE_HOLD = 30 * BackendState.DAY

    fun install(server: StubServer, st: BackendState) {
        server.route("GET", "/api/accounts/devices") { req, _ -> AccountRoutes.sync(st) { devices(st, req) } }
        server.route("PATCH", "/api/accounts/devices/([A-Za-z0-9-]+)") { req, p -> AccountRoutes.sync(st) { rename(st, req, p[0]) } }
        server.route("POST", "/api/accounts/devices/([A-Za-z0-9-]+)/remove") { req, p -> AccountRoutes.sync(st) { remove(st, req, p[0]) } }
        server.route("POST", "/api/accounts/handle") { req, _ -> AccountRoutes.sync(st) { changeHandle(st, req) } }
        server.route("GET", "/api/accounts/notifications") { req, _ -> AccountRoutes.sync(st) { notifications(st, req, null) } }
        server.route("POST", "/api/accounts/notifications") { req, _ -> AccountRoutes.sync(st) { notifications(st, req, req.json()) } }
        server.route("POST", "/api/accounts/delete") { req, _ -> AccountRoutes.sync(st) { delete(st, req) } }
    }

    /** Milliseconds until [a] may change its handle again. */
    fun handleChangeInMs(st: BackendState, a: Account): Long =
        if (a.handleChangedAt == 0L) 0L else maxOf(0L, a.handleChangedAt + HANDLE_HOLD - st.now())

    private fun devices(st: BackendState, req: Request): Response {
        val (s, a) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        return ok(
            JSONObject().put("devices", JSONArray(st.devicesOf(a.id).map { AccountRoutes.deviceJson(it, s.deviceId) }))
                .put("limit", st.limits(a).getInt("devices")).put("allowance", AccountRoutes.allowanceJson(st, a)),
        )
    }

    private fun rename(st: BackendState, req: Request, id: String): Response {
        val (s, a) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        val d = st.devices[id]?.takeIf { it.accountId == a.id } ?: return error(404, "device-not-found")
        val name = req.json().optString("name").trim()
        if (name.isEmpty() || name.length > 40) return error(400, "device-name-invalid")
        d.name = name
        return ok(JSONObject().put("device", AccountRoutes.deviceJson(d, s.deviceId)))
    }

    private fun remove(st: BackendState, req: Request, id: String): Response {
        val (_, a) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        val d = st.devices[id]?.takeIf { it.accountId == a.id } ?: return error(404, "device-not-found")
        if (AccountRoutes.allowanceJson(st, a).getInt("remaining") <= 0) return error(429, "removal-limit")
        a.removals += st.now()
        st.removeDevice(d.id)
        return ok(JSONObject().put("allowance", AccountRoutes.allowanceJson(st, a)))
    }

    private fun changeHandle(st: BackendState, req: Request): Response {
        val (_, a) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        val handle = req.json().optString("handle").trim().lowercase().removePrefix("@")
        AccountRoutes.handleProblem(st, handle, a)?.let { return error(if (it == "taken") 409 else 400, "handle-$it") }
        val wait = handleChangeInMs(st, a)
        if (wait > 0 && handle != a.handle) {
            return error(429, "handle-cooldown", JSONObject().put("retryAt", st.now() + wait))
        }
        if (handle != a.handle) {
            a.handle = handle
            a.handleChangedAt = st.now()
        }
        return ok(JSONObject().put("handle", JSONObject().put("handle", a.handle).put("handleChangeInMs", handleChangeInMs(st, a))))
    }

    private fun notifications(st: BackendState, req: Request, body: JSONObject?): Response {
        val (_, a) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        if (body != null) {
            val marketing = body.opt("marketing") as? Boolean ?: return error(400, "invalid-input")
            if (marketing != a.marketing) {
                a.marketing = marketing
                a.marketingChangedAt = st.now()
            }
        }
        return ok(JSONObject().put("marketing", a.marketing).put("changedAt", a.marketingChangedAt ?: JSONObject.NULL))
    }

    private fun delete(st: BackendState, req: Request): Response {
        val (_, a) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        val body = req.json()
        if (body.optString("password") != a.password) return error(UNAUTHORIZED, "invalid-credentials")
        if (body.optString("confirm") != "DELETE" || body.opt("understood") != true) return error(400, "invalid-input")
        st.accounts.remove(a.id)
        st.profiles.values.removeAll { it.accountId == a.id }
        st.devices.values.removeAll { it.accountId == a.id }
        st.sessions.values.removeAll { it.accountId == a.id }
        st.friends.removeAll { it.first == a.id || it.second == a.id }
        st.requests.values.removeAll { it.from == a.id || it.to == a.id }
        return ok(JSONObject().put("deleted", true), listOf(CLEAR_SID))
    }
}
