package app.player

import kotlinx.coroutines.withContext

suspend fun startupTask(
    viewModel: AccountViewModel,
    mode: Int,
): Any? {
    val account = viewModel.account
    // Runs on the account's dispatcher. Modes 0 to 3 pick a step, and any other mode initializes.
    return withContext(account.dispatcher) {
        when (mode) {
            0 -> account.computeDeviceCode()
            1 -> account.start()
            2 -> account.finishSignIn()
            3 -> account.loadProfiles()
            else -> account.initialize()
        }
    }
}
