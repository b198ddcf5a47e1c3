/*
 * Runs one small deferred action, chosen by kind, against an untyped receiver that is cast to the
 * type that kind expects. A receiver of another type makes the cast throw. The side-effect kinds
 * return Unit. Kind 13 returns the receiver as a ViewParent, and the fallback returns a new
 * Compose state seeded with a device's suggested name.
 */
package app.account

import android.view.ViewParent
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.NewDevice
import tv.dorvonor.core.net.Rail

class ActionRunner(
    private val kind: Int,
    private val receiver: Any
) : () -> Any? {

    override fun invoke(): Any?  {

        return when (kind) {

            0 -> { (receiver as Job).cancel()
                Unit
               }

            13 -> { receiver as ViewParent
               }

            16 -> { (receiver as LadderPlanState).submitRail(Rail.CARD)
                Unit
               }

            17 -> { val vm = receiver as ProfileViewModel
               // Each reload takes a new ticket from requestId and sets state to Pending before
               // load runs in the view model's scope.
               val ticket = ++vm.requestId
               vm.state.value = Pending
               vm.scope.launch { vm.load(ticket) }
                Unit
               }

            20 -> { @Suppress("UNCHECKED_CAST")
               (receiver as Function2<Any?, Any?, Any?>).invoke(0, "chips")
                Unit
               }

            else -> { mutableStateOf((receiver as NewDevice).suggestedName)
               }
        }
    }
}
