package tv.dorvonor.core.net

import stub.backend.StubBackend
import java.io.File
import java.nio.file.Files

/** One app install against the backend stand-in: its own cookie jar and the clients as the app builds them. */
class Install(val backend: StubBackend, label: String = "Living Room TV") {
    val jar = CookieJar(File(Files.createTempDirectory("jar").toFile(), "dorvonor-cookies"))
    val http = DorvonorHttp(backend.baseUrl, jar)
    val account = AccountApi(http, label)
    val profiles = AccountProfilesApi(http, label)
    val settings = AccountSettingsApi(http)
    val catalogue = CatalogueApi(http)
    val browse = CatalogueBrowse(http)
    val people = CataloguePeople(http)
    val lists = ProfileListsApi(http)
    val billing = BillingApi(http)
    val social = SocialApi(http)

    fun signIn(email: String, password: String): Session.Admitted = account.signIn(email, password) as Session.Admitted
}

/** The ApiError [block] throws. */
fun apiError(block: () -> Unit): ApiError =
    try {
        block()
        throw AssertionError("no ApiError")
    } catch (e: ApiError) {
        e
    }
