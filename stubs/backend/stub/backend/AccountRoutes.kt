// Stand-in for the service's backend (not the real server): the account area of the HTTP API as
// tv.dorvonor.core.net calls it (AccountApi, AccountProfilesApi): cookie sessions, sign-in and
// sign-out, registration with e-mail verification, password reset, TV pairing confirmed from a
// second signed-in client, the new-device steps, profiles with PIN, look and region, avatars and
// the handle check. Every answer is computed from the requests against BackendState.
package stub.backend

import org.json.JSONArray
import org.json.JSONObject

object AccountRoutes {
    private val EMAIL = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")
    private val USERNAME = Regex("^[A-Za-z0-9_]{3,24}$")
    private val HANDLE = Regex("^[a-z0-9-]{3,24}$")
    private val RESERVED = setOf("admin", "support", "dorvonor", "help")
    private val COLOR = Regex("^#[0-9a-fA-F]{6}$")
    private val REGION = Regex("^[A-Z]{2}$")
    private val PIN = Regex("^[0-9]{4}$")
    private const val CODE_TTL = 15 * 60_000L
    private const val RESEND_S = 30
    private const val ATTEMPTS = 5
    private const val PAIR_TTL_S = 600
    private const val PAIR_INTERVAL_S = 1
    private const val REMOVALS = 3

    fun install(server: StubServer, st: BackendState) {
        server.route("GET", "/api/session") { req, _ -> sync(st) { session(st, req) } }
        server.route("DELETE", "/api/session") { req, _ -> sync(st) { signOut(st, req) } }
        server.route("POST", "/api/accounts/login") { req, _ -> sync(st) { login(st, req) } }
        server.route("POST", "/api/accounts/register") { req, _ -> sync(st) { register(st, req) } }
        server.route("POST", "/api/accounts/verification/confirm") { req, _ -> sync(st) { confirmEmail(st, req) } }
        server.route("POST", "/api/accounts/verification/resend") { req, _ -> sync(st) { resendEmail(st, req) } }
        server.route("POST", "/api/accounts/password-reset") { req, _ -> sync(st) { requestReset(st, req) } }
        server.route("POST", "/api/accounts/password-reset/confirm") { req, _ -> sync(st) { confirmReset(st, req) } }
        server.route("POST", "/api/accounts/pair/start") { req, _ -> sync(st) { pairStart(st, req) } }
        server.route("POST", "/api/accounts/pair/poll") { req, _ -> sync(st) { pairPoll(st, req) } }
        server.route("POST", "/api/accounts/pair/confirm") { req, _ -> sync(st) { pairConfirm(st, req) } }
        server.route("DELETE", "/api/accounts/new-device") { req, _ -> sync(st) { cancelDevice(st, req) } }
        server.route("POST", "/api/accounts/new-device/(confirm|resend|remove|finish)") { req, p -> sync(st) { deviceStep(st, req, p[0]) } }
        server.route("GET", "/api/accounts/profiles") { req, _ -> sync(st) { profiles(st, req) } }
        server.route("POST", "/api/accounts/profiles") { req, _ -> sync(st) { createProfile(st, req) } }
        server.route("PATCH", "/api/accounts/profiles/([A-Za-z0-9-]+)") { req, p -> sync(st) { renameProfile(st, req, p[0]) } }
        server.route("DELETE", "/api/accounts/profiles/([A-Za-z0-9-]+)") { req, p -> sync(st) { deleteProfile(st, req, p[0]) } }
        server.route("PUT", "/api/accounts/profiles/([A-Za-z0-9-]+)/pin") { req, p -> sync(st) { setPin(st, req, p[0]) } }
        server.route("DELETE", "/api/accounts/profiles/([A-Za-z0-9-]+)/pin") { req, p -> sync(st) { clearPin(st, req, p[0]) } }
        server.route("POST", "/api/accounts/profiles/([A-Za-z0-9-]+)/pin/verify") { req, p -> sync(st) { verifyPin(st, req, p[0]) } }
        server.route("DELETE", "/api/accounts/profile-unlocks") { req, _ -> sync(st) { endUnlocks(st, req) } }
        server.route("PUT", "/api/accounts/profiles/([A-Za-z0-9-]+)/look") { req, p -> sync(st) { setLook(st, req, p[0]) } }
        server.route("PUT", "/api/accounts/profiles/([A-Za-z0-9-]+)/region") { req, p -> sync(st) { setRegion(st, req, p[0]) } }
        server.route("GET", "/api/avatars") { _, _ -> ok(JSONObject().put("avatars", st.data.getJSONArray("avatars"))) }
        server.route("GET", "/api/accounts/handle/check") { req, _ -> sync(st) { checkHandle(st, req) } }
    }

    fun <T> sync(st: BackendState, body: () -> T): T = synchronized(st) { body() }

    // ---- shapes ----

    fun passwordRule() = JSONObject().put("minLength", BackendState.MIN_PASSWORD).put("maxBytes", BackendState.MAX_PASSWORD_BYTES)

    fun accountJson(a: Account): JSONObject = JSONObject()
        .put("id", a.id).put("email", a.email).put("username", a.username).put("createdAt", a.createdAt)
        .put("premiumUntil", a.premiumUntil ?: JSONObject.NULL)

    fun verificationJson(st: BackendState, c: Code, pending: Boolean = true): JSONObject = JSONObject()
        .put("pending", pending)
        .put("attemptsLeft", c.attemptsLeft)
        .put("codeExpiresAt", c.expiresAt)
        .put("resendInSeconds", maxOf(0L, (c.sentAt + RESEND_S * 1000L - st.now() + 999) / 1000))

    fun deviceJson(d: Device, current: String?): JSONObject = JSONObject()
        .put("id", d.id).put("name", d.name).put("label", d.label).put("current", d.id == current)
        .put("lastSeenAt", d.lastSeenAt).put("registeredAt", d.registeredAt)

    fun allowanceJson(st: BackendState, a: Account): JSONObject {
        val window = st.now() - 30 * BackendState.DAY
        a.removals.removeAll { it < window }
        val json = JSONObject().put("remaining", maxOf(0, REMOVALS - a.removals.size)).put("used", a.removals.size)
        if (a.removals.size >= REMOVALS) json.put("retryAt", a.removals.min() + 30 * BackendState.DAY)
        return json
    }

    fun profileJson(p: Profile): JSONObject = JSONObject()
        .put("id", p.id).put("accountId", p.accountId).put("name", p.name).put("revision", p.revision)
        .put("isDefault", p.isDefault).put("pinEnabled", p.pin != null)
        .put("avatarId", p.avatarId ?: JSONObject.NULL).put("avatarColor", p.avatarColor ?: JSONObject.NULL)
        .put("homeRegion", p.homeRegion ?: JSONObject.NULL).put("lookUpdatedAt", p.lookUpdatedAt ?: JSONObject.NULL)
        .put("createdAt", p.createdAt).put("updatedAt", p.updatedAt)

    /** The Session shape for [s], read as the client's parseSession reads it. */
    fun sessionJson(st: BackendState, s: Session?, profileId: String? = null): JSONObject {
        val account = s?.accountId?.let { st.accounts[it] }
        if (s == null || account == null) {
            return JSONObject().put("authenticated", false).put("registration", "open").put("passwordRule", passwordRule())
        }
        return when (s.scope) {
            "verification" -> JSONObject().put("scope", "verification").put("account", accountJson(account))
                .put("verification", verificationJson(st, s.verification!!))
            "new-device" -> {
                val step = s.newDevice!!
                JSONObject().put("scope", "new-device").put("account", accountJson(account)).put(
                    "newDevice",
                    JSONObject().put("step", step.step).put("suggestedName", step.label)
                        .put("limit", st.limits(account).getInt("devices"))
                        .put("devices", JSONArray(st.devicesOf(account.id).map { deviceJson(it, null) }))
                        .put("verification", verificationJson(st, step.code, step.step == "code"))
                        .put("allowance", allowanceJson(st, account)),
                )
            }
            else -> {
                val json = JSONObject().put("authenticated", true).put("account", accountJson(account))
                    .put("device", JSONObject().put("id", s.deviceId)).put("passwordRule", passwordRule())
                st.profiles[profileId ?: ""]?.takeIf { it.accountId == account.id }?.let {
                    json.put("profilePinEnabled", it.pin != null).put("profileLocked", it.pin != null && it.id !in s.unlocked)
                }
                json
            }
        }
    }

    // ---- session, sign-in, sign-out ----

    private fun session(st: BackendState, req: Request): Response =
        ok(sessionJson(st, st.session(req), req.query["profile"]))

    private fun signOut(st: BackendState, req: Request): Response {
        st.session(req)?.let { st.sessions.remove(it.id) }
        return ok(sessionJson(st, null), listOf(CLEAR_SID))
    }

    private fun login(st: BackendState, req: Request): Response {
        val body = req.json()
        val email = body.optString("email").trim()
        val password = body.optString("password")
        if (!EMAIL.matches(email)) return error(400, "invalid-input")
        val account = st.accountByEmail(email)
        if (account != null) {
            account.failedLogins.removeAll { it < st.now() - 15 * 60_000L }
            if (account.failedLogins.size >= 5) {
                val wait = (account.failedLogins.min() + 15 * 60_000L - st.now() + 999) / 1000
                // The wait goes in the Retry-After header only.
                return error(429, "rate-limited", headers = listOf("Retry-After" to wait.toString()))
            }
        }
        if (account == null || account.password != password) {
            account?.failedLogins?.add(st.now())
            return error(UNAUTHORIZED, "invalid-credentials")
        }
        account.failedLogins.clear()
        val s = st.newSession()
        s.accountId = account.id
        val label = body.optString("deviceLabel").ifBlank { "Device" }
        if (!account.verified) {
            account.regLabel = label
            s.scope = "verification"
            s.verification = newCode(st, account.email, "verify")
            return ok(sessionJson(st, s), listOf(sidCookie(s)))
        }
        val known = req.cookie("did")?.let { st.devices[it] }?.takeIf { it.accountId == account.id }
        val cookies = mutableListOf(sidCookie(s))
        when {
            known != null -> s.deviceId = known.id
            st.devicesOf(account.id).isEmpty() -> {
                val d = st.addDevice(account.id, label)
                s.deviceId = d.id
                cookies += didCookie(d)
            }
            else -> {
                s.scope = "new-device"
                s.newDevice = NewDeviceStep(label, newCode(st, account.email, "device"))
            }
        }
        return ok(sessionJson(st, s), cookies)
    }

    private fun newCode(st: BackendState, email: String, kind: String): Code {
        val code = st.sixDigits()
        st.mail(email, kind, code)
        return Code(code, st.now() + CODE_TTL, ATTEMPTS, st.now())
    }

    /** Checks a typed code against [c]: null when right, else the error reply (tries counted). */
    private fun checkCode(st: BackendState, c: Code, typed: String): Response? {
        if (c.attemptsLeft <= 0) return error(400, "code-locked")
        if (st.now() > c.expiresAt) return error(400, "code-expired")
        if (typed.trim() == c.code) return null
        c.attemptsLeft--
        return if (c.attemptsLeft <= 0) error(400, "code-locked")
        else error(400, "code-invalid", JSONObject().put("attemptsLeft", c.attemptsLeft))
    }

    private fun resend(st: BackendState, c: Code, email: String, kind: String): Response? {
        val wait = (c.sentAt + RESEND_S * 1000L - st.now() + 999) / 1000
        if (wait > 0) return error(429, "rate-limited", JSONObject().put("retryAfterSeconds", wait))
        c.code = st.sixDigits()
        c.expiresAt = st.now() + CODE_TTL
        c.attemptsLeft = ATTEMPTS
        c.sentAt = st.now()
        st.mail(email, kind, c.code)
        return null
    }

    // ---- registration and e-mail verification ----

    private fun register(st: BackendState, req: Request): Response {
        val body = req.json()
        val email = body.optString("email").trim()
        val password = body.optString("password")
        val username = body.optString("username")
        if (!EMAIL.matches(email) || !USERNAME.matches(username)) return error(400, "invalid-input")
        if (password.length < BackendState.MIN_PASSWORD) return error(400, "password-too-short")
        if (password.toByteArray().size > BackendState.MAX_PASSWORD_BYTES) return error(400, "password-too-long")
        if (st.accountByEmail(email) != null) return error(409, "email-taken")
        if (st.accounts.values.any { it.handle == username.lowercase() }) return error(409, "username-taken")
        val account = st.addAccount(email, password, username, verified = false)
        account.handle = username.lowercase()
        account.marketing = body.optBoolean("marketing")
        account.regLabel = body.optString("deviceLabel").ifBlank { "Device" }
        val s = st.newSession()
        s.accountId = account.id
        s.scope = "verification"
        s.verification = newCode(st, account.email, "verify")
        return ok(sessionJson(st, s), listOf(sidCookie(s)))
    }

    private fun confirmEmail(st: BackendState, req: Request): Response {
        val s = st.session(req) ?: return SIGNED_IN_REQUIRED
        val account = st.accounts[s.accountId ?: ""] ?: return SIGNED_IN_REQUIRED
        if (s.scope != "verification") return error(409, "already-verified")
        checkCode(st, s.verification!!, req.json().optString("code"))?.let { return it }
        account.verified = true
        val d = st.addDevice(account.id, account.regLabel)
        s.scope = null
        s.verification = null
        s.deviceId = d.id
        return ok(sessionJson(st, s), listOf(didCookie(d)))
    }

    private fun resendEmail(st: BackendState, req: Request): Response {
        val s = st.session(req) ?: return SIGNED_IN_REQUIRED
        val account = st.accounts[s.accountId ?: ""] ?: return SIGNED_IN_REQUIRED
        if (s.scope != "verification") return error(409, "already-verified")
        resend(st, s.verification!!, account.email, "verify")?.let { return it }
        return ok(JSONObject().put("verification", verificationJson(st, s.verification!!)))
    }

    // ---- password reset ----

    private fun requestReset(st: BackendState, req: Request): Response {
        val email = req.json().optString("email").trim()
        if (!EMAIL.matches(email)) return error(400, "invalid-input")
        // The answer is the same whether or not the account exists.
        st.accountByEmail(email)?.let {
            val token = st.token()
            st.resetTokens[token] = it.id to st.now() + CODE_TTL
            st.mail(it.email, "reset", token)
        }
        return ok()
    }

    private fun confirmReset(st: BackendState, req: Request): Response {
        val body = req.json()
        val (accountId, expires) = st.resetTokens[body.optString("token")] ?: return error(409, "reset-invalid")
        if (st.now() > expires) return error(409, "reset-invalid")
        val password = body.optString("password")
        if (password.length < BackendState.MIN_PASSWORD) return error(400, "password-too-short")
        st.resetTokens.remove(body.optString("token"))
        val account = st.accounts[accountId] ?: return error(409, "reset-invalid")
        account.password = password
        account.failedLogins.clear()
        // A reset ends every session of the account.
        st.sessions.values.removeAll { it.accountId == accountId }
        return ok()
    }

    // ---- TV pairing ----

    private fun pairStart(st: BackendState, req: Request): Response {
        val s = st.session(req) ?: st.newSession()
        val letters = "BCDFGHJKLMNPQRSTVWXZ"
        val userCode = (1..8).map { letters[(st.token().hashCode() and 0x7fffffff) % letters.length] }
            .joinToString("").let { it.take(4) + "-" + it.drop(4) }
        val pairing = Pairing(st.token(), userCode, req.json().optString("deviceLabel").ifBlank { "TV" },
            st.now() + PAIR_TTL_S * 1000L, PAIR_INTERVAL_S)
        st.pairings[pairing.id] = pairing
        s.pairing = pairing.id
        val uri = "${req.header("origin") ?: "https://app.streaming.example"}/pair"
        return ok(
            JSONObject().put("pairingId", pairing.id).put("userCode", userCode).put("verificationUri", uri)
                .put("verificationUriComplete", "$uri?code=$userCode").put("expiresIn", PAIR_TTL_S)
                .put("interval", PAIR_INTERVAL_S),
            listOf(sidCookie(s)),
        )
    }

    private fun pairPoll(st: BackendState, req: Request): Response {
        val s = st.session(req)
        val pairing = st.pairings[req.json().optString("pairingId")]
        if (s == null || pairing == null || s.pairing != pairing.id) return error(404, "not-found")
        if (st.now() > pairing.expiresAt) {
            st.pairings.remove(pairing.id)
            return ok(JSONObject().put("status", "expired"))
        }
        val account = pairing.confirmedBy?.let { st.accounts[it] }
        if (account == null) {
            val early = st.now() - pairing.lastPoll < pairing.interval * 1000L
            pairing.lastPoll = st.now()
            return if (early) ok(JSONObject().put("status", "slow_down").put("interval", pairing.interval + 1))
            else ok(JSONObject().put("status", "pending").put("expiresIn", (pairing.expiresAt - st.now()) / 1000))
        }
        st.pairings.remove(pairing.id)
        val d = st.addDevice(account.id, pairing.label)
        s.accountId = account.id
        s.deviceId = d.id
        s.scope = null
        s.pairing = null
        val reply = sessionJson(st, s).put("status", "confirmed")
        return ok(reply, listOf(sidCookie(s), didCookie(d)))
    }

    /** The second client (a signed-in phone or browser) confirms the code the TV shows. */
    private fun pairConfirm(st: BackendState, req: Request): Response {
        val (_, account) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        val typed = req.json().optString("userCode").trim().uppercase()
        val pairing = st.pairings.values.firstOrNull { it.userCode == typed && st.now() <= it.expiresAt }
            ?: return error(400, "code-invalid")
        pairing.confirmedBy = account.id
        return ok(JSONObject().put("confirmed", true))
    }

    // ---- new device ----

    private fun cancelDevice(st: BackendState, req: Request): Response {
        st.session(req)?.takeIf { it.scope == "new-device" }?.let { st.sessions.remove(it.id) }
        return ok(sessionJson(st, null), listOf(CLEAR_SID))
    }

    private fun deviceStep(st: BackendState, req: Request, step: String): Response {
        val s = st.session(req) ?: return SIGNED_IN_REQUIRED
        val account = st.accounts[s.accountId ?: ""] ?: return SIGNED_IN_REQUIRED
        val pending = s.newDevice
        if (s.scope != "new-device" || pending == null) return error(409, "code-required")
        val body = req.json()
        val full = st.devicesOf(account.id).size >= st.limits(account).getInt("devices")
        when (step) {
            "confirm" -> {
                if (pending.step != "code") return error(409, "code-required")
                checkCode(st, pending.code, body.optString("code"))?.let { return it }
                pending.step = if (full) "remove" else "name"
            }
            "resend" -> {
                if (pending.step != "code") return error(409, "code-required")
                resend(st, pending.code, account.email, "device")?.let { return it }
            }
            "remove" -> {
                if (pending.step != "remove") return error(409, "code-required")
                val d = st.devices[body.optString("deviceId")]?.takeIf { it.accountId == account.id }
                    ?: return error(404, "device-not-found")
                if (allowanceJson(st, account).getInt("remaining") <= 0) return error(429, "removal-limit")
                account.removals += st.now()
                st.removeDevice(d.id)
                if (st.devicesOf(account.id).size < st.limits(account).getInt("devices")) pending.step = "name"
            }
            "finish" -> {
                if (pending.step == "code") return error(409, "code-required")
                if (full) {
                    pending.step = "remove"
                    return error(409, "device-limit", sessionJson(st, s))
                }
                val name = body.optString("name").trim()
                if (name.isEmpty() || name.length > 40) return error(400, "device-name-invalid")
                val d = st.addDevice(account.id, pending.label)
                d.name = name
                s.scope = null
                s.newDevice = null
                s.deviceId = d.id
                return ok(sessionJson(st, s), listOf(didCookie(d)))
            }
        }
        return ok(sessionJson(st, s))
    }

    // ---- profiles ----

    /** The admitted account's own profile [id], or an error reply. */
    private fun ownProfile(st: BackendState, req: Request, id: String): Pair<Profile, Response?> {
        val (_, account) = st.admitted(req) ?: return DUMMY to SIGNED_IN_REQUIRED
        val p = st.profiles[id]?.takeIf { it.accountId == account.id } ?: return DUMMY to error(404, "not-found")
        return p to null
    }

    private val DUMMY = Profile("-", "-", "-", 0)

    private fun profiles(st: BackendState, req: Request): Response {
        val (_, account) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        return ok(
            JSONObject().put("profiles", JSONArray(st.profilesOf(account.id).map(::profileJson)))
                .put("limit", st.limits(account).getInt("profiles")),
        )
    }

    private fun createProfile(st: BackendState, req: Request): Response {
        val (_, account) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        val name = req.json().optString("name").trim()
        if (name.isEmpty() || name.length > 30) return error(400, "invalid-input")
        if (st.profilesOf(account.id).size >= st.limits(account).getInt("profiles")) return error(403, "profile-limit")
        return ok(JSONObject().put("profile", profileJson(st.addProfile(account.id, name))))
    }

    private fun renameProfile(st: BackendState, req: Request, id: String): Response {
        val (p, fail) = ownProfile(st, req, id)
        if (fail != null) return fail
        val body = req.json()
        val name = body.optString("name").trim()
        if (name.isEmpty() || name.length > 30) return error(400, "invalid-input")
        if (body.optLong("expectedRevision", -1) != p.revision) return error(409, "profile-conflict")
        p.name = name
        p.revision++
        p.updatedAt = st.now()
        return ok(JSONObject().put("profile", profileJson(p)))
    }

    private fun deleteProfile(st: BackendState, req: Request, id: String): Response {
        val (p, fail) = ownProfile(st, req, id)
        if (fail != null) return fail
        if (p.isDefault) return error(409, "profile-default")
        if (req.json().optLong("expectedRevision", -1) != p.revision) return error(409, "profile-conflict")
        st.profiles.remove(p.id)
        return ok()
    }

    private fun setPin(st: BackendState, req: Request, id: String): Response {
        val (p, fail) = ownProfile(st, req, id)
        if (fail != null) return fail
        val body = req.json()
        val pin = body.optString("pin")
        if (!PIN.matches(pin)) return error(400, "invalid-input")
        if (p.pin != null && body.optString("currentPin") != p.pin) return error(403, "pin-invalid")
        p.pin = pin
        p.updatedAt = st.now()
        return ok()
    }

    private fun clearPin(st: BackendState, req: Request, id: String): Response {
        val (p, fail) = ownProfile(st, req, id)
        if (fail != null) return fail
        if (p.pin == null) return ok()
        if (req.json().optString("currentPin") != p.pin) return error(403, "pin-invalid")
        p.pin = null
        p.updatedAt = st.now()
        return ok()
    }

    private fun verifyPin(st: BackendState, req: Request, id: String): Response {
        val (p, fail) = ownProfile(st, req, id)
        if (fail != null) return fail
        val s = st.session(req)!!
        p.pinFails.removeAll { it < st.now() - 60_000L }
        if (p.pinFails.size >= 5) {
            val wait = (p.pinFails.min() + 60_000L - st.now() + 999) / 1000
            return error(429, "pin-locked", JSONObject().put("retryAfterSeconds", wait))
        }
        if (p.pin == null || req.json().optString("pin") == p.pin) {
            s.unlocked += p.id
            return ok(JSONObject().put("unlocked", true))
        }
        p.pinFails += st.now()
        return ok(JSONObject().put("unlocked", false))
    }

    private fun endUnlocks(st: BackendState, req: Request): Response {
        val (s, _) = st.admitted(req) ?: return SIGNED_IN_REQUIRED
        s.unlocked.clear()
        return ok()
    }

    private fun setLook(st: BackendState, req: Request, id: String): Response {
        val (p, fail) = ownProfile(st, req, id)
        if (fail != null) return fail
        val body = req.json()
        val known = st.data.getJSONArray("avatars").let { a ->
            (0 until a.length()).map { a.opt(it).let { v -> (v as? JSONObject)?.optString("id") ?: v.toString() } }
        }
        if (body.has("avatarId")) {
            val avatar = body.opt("avatarId").takeIf { it != JSONObject.NULL } as? String
            if (avatar != null && avatar !in known) return error(400, "invalid-input")
            p.avatarId = avatar
        }
        if (body.has("avatarColor")) {
            val color = body.opt("avatarColor").takeIf { it != JSONObject.NULL } as? String
            if (color != null && !COLOR.matches(color)) return error(400, "invalid-input")
            p.avatarColor = color?.lowercase()
        }
        p.lookUpdatedAt = st.now()
        p.updatedAt = st.now()
        return ok(
            JSONObject().put(
                "look",
                JSONObject().put("avatarId", p.avatarId ?: JSONObject.NULL)
                    .put("avatarColor", p.avatarColor ?: JSONObject.NULL).put("updatedAt", p.lookUpdatedAt),
            ),
        )
    }

    private fun setRegion(st: BackendState, req: Request, id: String): Response {
        val (p, fail) = ownProfile(st, req, id)
        if (fail != null) return fail
        val region = req.json().opt("region").takeIf { it != JSONObject.NULL } as? String
        if (region != null && !REGION.matches(region)) return error(400, "invalid-input")
        p.homeRegion = region
        p.updatedAt = st.now()
        return ok(JSONObject().put("region", region ?: JSONObject.NULL))
    }

    // ---- handles ----

    /** Why [handle] can't be taken by [self]: "bad-format", "reserved", "taken", or null. */
    fun handleProblem(st: BackendState, handle: String, self: Account?): String? = when {
        !HANDLE.matches(handle) -> "bad-format"
        handle in RESERVED -> "reserved"
        st.accounts.values.any { it !== self && it.handle == handle } -> "taken"
        else -> null
    }

    private fun checkHandle(st: BackendState, req: Request): Response {
        val self = st.admitted(req)?.second
        val handle = req.query["handle"].orEmpty().trim().lowercase().removePrefix("@")
        val problem = handleProblem(st, handle, self)
        val json = JSONObject().put("available", problem == null).put("handle", handle)
        problem?.let { json.put("code", it) }
        return ok(json)
    }
}
