package app.player

import kotlinx.coroutines.withContext

/** [startupTask] as a task for AccountViewModel.runTask; [T] is what the mode's step returns. */
@Suppress("UNCHECKED_CAST")
class StartupTaskLambda<T>(val viewModel: AccountViewModel, val mode: Int) : suspend () -> T {
    /** The form SessionAction builds it in (no completion yet). */
    constructor(viewModel: AccountViewModel, @Suppress("UNUSED_PARAMETER") completion: kotlin.coroutines.Continuation<*>?, mode: Int) : this(viewModel, mode)

    override suspend fun invoke(): T = startupTask(viewModel, mode) as T
}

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
