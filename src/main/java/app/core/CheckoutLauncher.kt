package app.core

import android.content.Context
import android.content.SharedPreferences

/** Where the plans screen keeps the checkout it opened: the billing preferences. */
class CheckoutLauncher(ctx: Context) {
    val prefs: SharedPreferences = ctx.getSharedPreferences("dorvonor-billing-v1", Context.MODE_PRIVATE)
}
