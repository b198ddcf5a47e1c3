// Stand-in for the service's backend (not the real server): starts the StubServer with every HTTP
// area of the stand-in (account, settings, catalogue, lists, billing, social) on one shared
// BackendState, seeded with three accounts, and the room hub (room WebSocket, /api/health, room routes)
// admitting the signed-in account of each request. Tests call StubBackend.start(); the start command runs
// main(), which prints the base URL and serves until stopped.
package stub.backend

import java.io.File

class StubBackend(val server: StubServer, val state: BackendState, val rooms: RoomHub) : AutoCloseable {
    val baseUrl: String get() = server.baseUrl

    /** The last code e-mailed to [email]: kind "verify" (registration), "device" (new device) or "reset" (reset token). */
    fun lastCode(email: String, kind: String): String? = state.lastCode(email, kind)

    /** Pays checkout [orderId] (the provider's side of a purchase); a test's own call. */
    fun completeCheckout(orderId: String) = BillingRoutes.completeCheckout(state, orderId)

    /** The seeded or registered account with this e-mail. */
    fun account(email: String): Account = state.accountByEmail(email)!!

    override fun close() = server.close()

    companion object {
        const val ADA_EMAIL = "ada@example.test"
        const val ADA_PASSWORD = "ada-password-1"
        const val BEN_EMAIL = "ben@example.test"
        const val BEN_PASSWORD = "ben-password-2"
        const val KIDS_PIN = "1234"
        const val DAN_EMAIL = "dan@example.test"
        const val DAN_PASSWORD = "dan-password-3"

        /** Adds the areas to [server] on [state]; for stand-ins that bring their own server. */
        fun install(server: StubServer, state: BackendState) {
            AccountRoutes.install(server, state)
            SettingsRoutes.install(server, state)
            CatalogueRoutes.install(server, state)
            ListRoutes.install(server, state)
            BillingRoutes.install(server, state)
            SocialRoutes.install(server, state)
            PlayRoutes.install(server, state)
        }

        /**
         * Seeds verified accounts: two with no devices yet (so the first sign-in is admitted at once and
         * a sign-in from a second cookie jar goes through the new-device steps): ada (profiles "ada" and
         * "Kids" with PIN 1234, home region GB on Kids) and ben (one profile); and dan (one profile), whose
         * two devices fill the free tier, so his sign-in must remove one before this device is added.
         */
        fun seed(state: BackendState) = synchronized(state) {
            val ada = state.addAccount(ADA_EMAIL, ADA_PASSWORD, "ada")
            state.addProfile(ada.id, "Kids").apply { pin = KIDS_PIN; homeRegion = "GB" }
            state.addAccount(BEN_EMAIL, BEN_PASSWORD, "ben")
            val dan = state.addAccount(DAN_EMAIL, DAN_PASSWORD, "dan")
            state.addDevice(dan.id, "Phone")
            state.addDevice(dan.id, "Laptop")
        }

        fun start(port: Int = 0, catalogue: File = BackendState.defaultCatalogue()): StubBackend {
            JdkPatch.enable()
            val state = BackendState(catalogue)
            seed(state)
            val server = StubServer(port)
            install(server, state)
            val rooms = RoomHub(server, userOf = { req -> state.admitted(req)?.second?.id })
            return StubBackend(server.start(), state, rooms)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start(args.firstOrNull()?.toInt() ?: 0)
            println(backend.baseUrl)
            Thread.currentThread().join()
        }
    }
}
