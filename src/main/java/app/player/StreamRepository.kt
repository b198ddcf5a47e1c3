package app.player

import app.actions.AccountRepository

/** The open profile's repository: the account's requests and the dispatcher they run on. */
class StreamRepository(val account: AccountRepository) {
    val dispatcher get() = account.dispatcher
}
