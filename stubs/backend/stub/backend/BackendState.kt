// Stand-in for the service's backend (not the real server): the in-memory state every HTTP area of
// the stand-in shares (accounts, cookie sessions, devices, profiles, media lists, billing, friends,
// invites, the mail outbox) and the small reply helpers the area files use. Tests read it to get
// the codes a user would receive by e-mail and to set what only the outside world could
// (a paid checkout, presence in a room, the clock).
package stub.backend

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.SecureRandom
import java.util.Base64

class Mail(val to: String, val kind: String, val code: String, val at: Long)

class Account(
    val id: String,
    var email: String,
    var password: String,
    val username: String,
    val createdAt: Long,
) {
    var verified = false
    var premiumUntil: Long? = null
    var premiumTier: String? = null
    var handle: String = username
    var handleChangedAt = 0L
    var privateMode = false
    var marketing = false
    var marketingChangedAt: Long? = null
    var regLabel = ""
    var removals = mutableListOf<Long>()
    var failedLogins = mutableListOf<Long>()
    val subscription = Subscription()
    var everSubscribed = false
    var presenceRoom: String? = null
    var presenceTitle: String? = null
}

class Subscription {
    var status: String? = null
    var planId: String? = null
    var tier: String? = null
    var renewsAt: Long? = null
    var endsAt: Long? = null
    var trialEndsAt: Long? = null
    var pauseScheduled = false
    var pausesAt: Long? = null
    var pausedUntil: Long? = null
    var paused = false
    var card: Pair<String, String>? = null
    var lastCharge: Pair<Double, Long>? = null
}

class Device(val id: String, val accountId: String, var name: String, val label: String, val registeredAt: Long) {
    var lastSeenAt = registeredAt
}

/** A pending code (e-mail verification or a new device): the code, its expiry and the tries left. */
class Code(var code: String, var expiresAt: Long, var attemptsLeft: Int, var sentAt: Long)

class NewDeviceStep(val label: String, val code: Code) {
    var step = "code"
}

class Session(val id: String) {
    var accountId: String? = null
    var deviceId: String? = null
    /** "verification", "new-device" or null once admitted (or signed out). */
    var scope: String? = null
    var verification: Code? = null
    var newDevice: NewDeviceStep? = null
    val unlocked = mutableSetOf<String>()
    var pairing: String? = null
    var lastSeenAt = 0L
}

class Profile(val id: String, val accountId: String, var name: String, val createdAt: Long) {
    var revision = 1L
    var isDefault = false
    var pin: String? = null
    var pinFails = mutableListOf<Long>()
    var avatarId: String? = null
    var avatarColor: String? = null
    var homeRegion: String? = null
    var lookUpdatedAt: Long? = null
    var updatedAt = createdAt
    /** The media records (library, progress, like), one per kind and media id, by key. */
    val media = linkedMapOf<String, JSONObject>()
    val ops = mutableMapOf<String, JSONObject>()
    var mediaRevision = 0L
}

class Pairing(val id: String, val userCode: String, val label: String, val expiresAt: Long, val interval: Int) {
    var lastPoll = 0L
    var confirmedBy: String? = null
}

class FriendRequest(val id: String, val from: String, val to: String, val createdAt: Long)

class RoomInvite(val id: String, val from: String, val to: String, val roomId: String, val expiresAt: Long)

class BackendState(catalogueFile: File = defaultCatalogue()) {
    /** The stand-in's clock; tests move it on with [advance] to expire codes and pairings. */
    @Volatile var offsetMs = 0L
    fun now(): Long = System.currentTimeMillis() + offsetMs
    fun advance(ms: Long) { offsetMs += ms }

    val data: JSONObject = JSONObject(catalogueFile.readText())
    val accounts = linkedMapOf<String, Account>()
    val sessions = hashMapOf<String, Session>()
    val devices = linkedMapOf<String, Device>()
    val profiles = linkedMapOf<String, Profile>()
    val pairings = linkedMapOf<String, Pairing>()
    val resetTokens = hashMapOf<String, Pair<String, Long>>()
    val friends = mutableSetOf<Pair<String, String>>()
    val requests = linkedMapOf<String, FriendRequest>()
    val invites = linkedMapOf<String, RoomInvite>()
    val orders = linkedMapOf<String, JSONObject>()
    val usedGifts = mutableSetOf<String>()
    val previews = hashMapOf<String, Pair<String, String>>()
    val pendingPlans = hashMapOf<String, Pair<String, String>>()
    val outbox = mutableListOf<Mail>()
    private val random = SecureRandom()
    private var counter = 0

    fun nextId(prefix: String): String = "$prefix-${++counter}"

    /** 43 URL-safe Base64 characters (32 random bytes), the shape of pairing ids and reset tokens. */
    fun token(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))

    fun sixDigits(): String = String.format("%06d", random.nextInt(1_000_000))

    fun mail(to: String, kind: String, code: String) {
        synchronized(outbox) { outbox += Mail(to.lowercase(), kind, code, now()) }
    }

    /** The last code e-mailed to [email] of [kind] ("verify", "device", "reset"), as the user reads it. */
    fun lastCode(email: String, kind: String): String? =
        synchronized(outbox) { outbox.lastOrNull { it.to == email.lowercase() && it.kind == kind }?.code }

    fun accountByEmail(email: String): Account? = accounts.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    /** Adds a verified account with a default profile named after [username]; returns it. */
    fun addAccount(email: String, password: String, username: String, verified: Boolean = true): Account = synchronized(this) {
        val account = Account(nextId("acc"), email.trim().lowercase(), password, username, now())
        account.verified = verified
        accounts[account.id] = account
        addProfile(account.id, username).isDefault = true
        account
    }

    fun addProfile(accountId: String, name: String): Profile = synchronized(this) {
        val p = Profile(nextId("prof"), accountId, name, now())
        profiles[p.id] = p
        p
    }

    fun profilesOf(accountId: String): List<Profile> = profiles.values.filter { it.accountId == accountId }

    fun devicesOf(accountId: String): List<Device> = devices.values.filter { it.accountId == accountId }

    fun addDevice(accountId: String, label: String): Device = synchronized(this) {
        val d = Device(nextId("dev"), accountId, label.ifBlank { "Device" }.take(40), label, now())
        devices[d.id] = d
        d
    }

    /** Removes a device and ends the sessions admitted on it. */
    fun removeDevice(id: String) = synchronized(this) {
        devices.remove(id)
        sessions.values.filter { it.deviceId == id && it.scope == null }.forEach { it.accountId = null; it.deviceId = null }
    }

    /** The plan tier the account has now: a live subscription, a redeemed gift, else "free". */
    fun tierOf(account: Account): String {
        val sub = account.subscription
        if (sub.status in setOf("active", "trialing", "past_due") && !sub.paused) return sub.tier ?: "plus"
        val until = account.premiumUntil
        if (until != null && until > now()) return account.premiumTier ?: "plus"
        return "free"
    }

    fun tierJson(id: String): JSONObject = objects(data.getJSONArray("tiers")).first { it.getString("id") == id }

    fun limits(account: Account): JSONObject = tierJson(tierOf(account)).getJSONObject("limits")

    /** Makes the account's subscription paid and live on [planId] (a test's own call: a completed checkout). */
    fun setSubscription(accountId: String, planId: String, status: String = "active") = synchronized(this) {
        val account = accounts.getValue(accountId)
        val plan = planById(planId)
        val sub = account.subscription
        sub.status = status
        sub.planId = planId
        sub.tier = plan?.optString("tier")?.ifEmpty { null } ?: planId.substringBefore('.')
        sub.renewsAt = now() + 30L * DAY
        sub.endsAt = null
        sub.paused = false
        sub.pauseScheduled = false
        sub.card = sub.card ?: ("visa" to "4242")
        sub.lastCharge = (plan?.optDouble("amountUsd") ?: 0.0) to now()
        account.everSubscribed = true
    }

    /** The ladder plan or tier plan with this id, as the data file has it (tier plans get their tier). */
    fun planById(id: String): JSONObject? {
        objects(data.getJSONArray("plans")).firstOrNull { it.getString("id") == id }?.let { return it }
        for (tier in objects(data.getJSONArray("tiers"))) {
            objects(tier.getJSONArray("plans")).firstOrNull { it.getString("id") == id }?.let {
                return JSONObject(it.toString()).put("tier", tier.getString("id")).put("name", it.getString("fullName"))
            }
        }
        return null
    }

    /** Sets what the presence list shows for [accountId]: the room it is in and the title it watches. */
    fun setPresence(accountId: String, roomId: String?, title: String?) = synchronized(this) {
        accounts[accountId]?.let { it.presenceRoom = roomId; it.presenceTitle = title }
    }

    /** An invite from one account to another into [roomId], valid for 10 minutes; returns its id. */
    fun inviteToRoom(fromId: String, toId: String, roomId: String): String = synchronized(this) {
        val invite = RoomInvite(nextId("inv"), fromId, toId, roomId, now() + 10 * 60_000L)
        invites[invite.id] = invite
        invite.id
    }

    /** Adds a progress record to a profile's media feed, as playback reports it. */
    fun recordProgress(profileId: String, mediaId: String, position: Double, duration: Double) = synchronized(this) {
        val p = profiles.getValue(profileId)
        putMedia(p, "progress", mediaId, JSONObject().put("position", position).put("duration", duration))
    }

    fun putMedia(p: Profile, kind: String, mediaId: String, value: JSONObject?, deleted: Boolean = false): JSONObject {
        val record = JSONObject()
            .put("kind", kind)
            .put("mediaId", mediaId)
            .put("value", value ?: JSONObject.NULL)
            .put("updatedAt", now())
            .put("revision", ++p.mediaRevision)
        if (deleted) record.put("deletedAt", now())
        if (kind == "like") record.put("likedAt", now())
        val key = "$kind|$mediaId"
        p.media.remove(key)
        p.media[key] = record
        return record
    }

    /** The signed-in account and session for a request, or null. */
    fun session(req: Request): Session? {
        val sid = req.cookie("sid") ?: return null
        return synchronized(this) { sessions[sid]?.also { it.lastSeenAt = now() } }
    }

    fun admitted(req: Request): Pair<Session, Account>? = synchronized(this) {
        val s = session(req) ?: return null
        if (s.scope != null) return null
        val a = accounts[s.accountId ?: return null] ?: return null
        val d = devices[s.deviceId ?: return null] ?: return null
        d.lastSeenAt = now()
        s to a
    }

    fun online(accountId: String): Boolean =
        sessions.values.any { it.accountId == accountId && it.scope == null && now() - it.lastSeenAt < 120_000 }

    fun newSession(): Session = synchronized(this) {
        val s = Session(token())
        sessions[s.id] = s
        s
    }

    companion object {
        const val DAY = 86_400_000L
        const val MIN_PASSWORD = 10
        const val MAX_PASSWORD_BYTES = 128

        fun defaultCatalogue(): File =
            File(System.getProperty("stub.catalogue") ?: "stubs/backend/catalogue.json")
    }
}

// ---- reply helpers shared by the area files ----

fun objects(a: JSONArray?): List<JSONObject> =
    if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.opt(it) as? JSONObject }

fun strings(a: JSONArray?): List<String> =
    if (a == null) emptyList() else (0 until a.length()).mapNotNull { a.opt(it) as? String }

fun json(status: Int, body: Any, cookies: List<String> = emptyList(), headers: List<Pair<String, String>> = emptyList()): Response =
    Response(status, body.toString().toByteArray(Charsets.UTF_8), headers = cookies.map { "Set-Cookie" to it } + headers)

fun ok(body: Any = JSONObject(), cookies: List<String> = emptyList()): Response = json(200, body, cookies)

fun error(status: Int, code: String, extra: JSONObject = JSONObject(), headers: List<Pair<String, String>> = emptyList()): Response =
    json(status, extra.put("error", code), headers = headers)

/** The request body as an object; a missing or broken body reads as {}. */
fun Request.json(): JSONObject = runCatching { JSONObject(text) }.getOrDefault(JSONObject())

fun sidCookie(s: Session): String = "sid=${s.id}; Path=/; HttpOnly; SameSite=Lax"

const val CLEAR_SID = "sid=; Path=/; Max-Age=0; HttpOnly; SameSite=Lax"

fun didCookie(d: Device): String = "did=${d.id}; Path=/; Max-Age=31536000; HttpOnly; SameSite=Lax"

/**
 * 403 rather than 401: the JDK's HttpURLConnection (the host of runs and tests here) drops the body of
 * a 401 answered to a request that streamed a body, and the client reads the error code from it.
 */
const val UNAUTHORIZED = 403

val SIGNED_IN_REQUIRED: Response get() = error(UNAUTHORIZED, "account-required")
