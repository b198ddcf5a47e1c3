package app.player

import app.net.StreamClient
import app.prefs.StreamPreferencesStore
import app.util.HandlerRegistry
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Profile

class ProfileState2(
    val client: StreamClient,
    val repository: StreamRepository,
    val store: StreamPreferencesStore,
    val profile: Profile,
    val profiles: List<Profile>,
    val scope: CoroutineScope,
) {
    val cache = LinkedHashMap<String, Any>()
    val handlers = HandlerRegistry(2)
}
