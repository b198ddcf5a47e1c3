package app.chat

import java.util.concurrent.ExecutorService
import kotlinx.coroutines.asCoroutineDispatcher

/** The app's API executor (Dorvonor.io) as a coroutine dispatcher, shared by the services. */
class ChatHolder(val io: ExecutorService) {
    val dispatcher = io.asCoroutineDispatcher()
}
