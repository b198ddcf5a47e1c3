/*
 * Feeds each parser family a reply of the wrong shape and expects an ApiError with code
 * invalid-response. It then checks the lenient parsers, which fall back to defaults or drop rows
 * instead of throwing.
 */
package tv.dorvonor.core.net

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A reply of the wrong shape is an ApiError "invalid-response" in every parser family. */
@RunWith(RobolectricTestRunner::class)
class ParserShapeTest {
    /**
     * Builds one profile record. Two of them, both marked default, form the reply that
     * parseProfiles is expected to refuse.
     */
    private fun profile(id: String, default: Boolean) = JSONObject("""{"id":"$id","accountId":"a","name":"n","revision":1,
        "isDefault":$default,"pinEnabled":false,"createdAt":1,"updatedAt":1}""")

    @Test fun wrongShapesAreInvalidResponses() {
        val bad = listOf(
            { parseSession(JSONObject().put("scope", "admin")) },
            { parseSession(JSONObject().put("authenticated", "yes")) },
            { parseProfiles(JSONObject().put("profiles", JSONArray().put(profile("a", true)).put(profile("b", true)))) },
            { parsePairStart(JSONObject().put("pairingId", "short")) },
            { parseDeviceList(JSONObject().put("devices", "none")) },
            { parseNotifications(JSONObject()) },
            { parseFriends(JSONObject().put("friends", JSONArray()).put("incoming", JSONObject())) },
            { parseMe(JSONArray()) },
            { parseLikes(JSONObject()) },
            { parseChangesPage(JSONObject().put("changes", "x")) },
            { parseTitle(JSONObject().put("id", "tt1").put("type", "movie")) },
        )
        // apiError throws AssertionError when the parse returns normally, so a parser that accepts
        // a bad shape fails here instead of passing.
        for (parse in bad) assertEquals("invalid-response", apiError { parse() }.code)
    }

    @Test fun lenientPartsDefaultInsteadOfFailing() {
        // The billing reply's nested records may be missing; a bad row is dropped, not fatal.
        assertEquals(null, parseBilling(JSONObject()).subscription)
        // Limits out of range (minLength 8, maxBytes 6) are expected to yield PasswordRule(12,
        // 256), not an error.
        assertEquals(PasswordRule(12, 256), parsePasswordRule(JSONObject().put("minLength", 8).put("maxBytes", 6)))
        assertEquals(emptyList<RoomInvite>(), parseInvites(JSONObject().put("invites", JSONArray().put("x"))))
    }
}
