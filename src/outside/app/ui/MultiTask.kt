/*
 * Runs one step per call, chosen by kind, after casting target and argument to that branch's
 * types; a kind with no branch throws IllegalStateException. Most branches return Unit, while
 * others hand back a value such as a view-model holder, a Boolean, a path or a redeem response.
 * The secondary constructor fixes the kind at 15.
 */
package app.ui

import android.app.Activity
import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.textclassifier.TextClassification
import l2.y0_2
import tv.dorvonor.core.net.BillingApi
import tv.dorvonor.core.net.MediaRef
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.Title
import tv.dorvonor.core.play.PlayerHost

// What stays out of this file (the rest is in src/main/java/app/ui/MultiTask.kt): the kinds
// below and the selection constructor; see the README.
class MultiTask(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : () -> Any? {

    /**
     * The selection parameter is discarded; event and status become the target and argument of
     * kind 15.
     */
    constructor(selection: i0.y1_2?, event: v2.e_2, status: l2.w0_2) : this(15, event, status)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        1 -> {
            val options = target as app.account.OptionsState
            val option = argument as app.account.Option
            val open = options.openOption
            // The comparison is by identity: picking the open option closes it by setting null,
            // and any other option becomes the open one.
            open.value = if (open.value !== option) option else null
            Unit
        }

        2 -> {
            (target as (Any?) -> Any?).invoke((argument as app.account.ChoiceItem).value)
            Unit
        }

        3 -> {
            val refresh = target as app.player.AppGraph
            val context = argument as Context
            val inputs = refresh.services
            val catalog = inputs.catalog as a3.o_2
            val accounts = inputs.accounts as app.actions.AccountServices
            val applicationContext = context.applicationContext
            val coroutineScope = refresh.scope
            val syncCallback = app.browse.SyncCallback(refresh, 6)
            // The model gets the application context rather than the passed one, together with the
            // graph's catalog, account services and scope.
            val syncCoroutine = app.account.MainViewModel(catalog, accounts, app.account.AppSettings(applicationContext), coroutineScope, syncCallback)
            // Four jobs over the new model go to y9.z_2.s with the graph's scope in this order:
            // start, observe 0, observe 1, refresh.
            y9.z_2.s(coroutineScope, null, app.account.ModelStartJob(syncCoroutine, null), 3)
            y9.z_2.s(coroutineScope, null, app.account.ModelObserveJob(syncCoroutine, null, 0), 3)
            y9.z_2.s(coroutineScope, null, app.account.ModelObserveJob(syncCoroutine, null, 1), 3)
            y9.z_2.s(coroutineScope, null, app.account.ModelRefreshJob(syncCoroutine, null, 0), 3)
            app.screens.ViewModelHolder(syncCoroutine)
        }

        4 -> {
            val model = target as app.account.MainViewModel
            val mode = argument as ta.BrandMode
            model.brandMode.value = mode
            val context = model.settings.context
            // The model's mode is set every time. Preferences and the global current mode are
            // written only when the choice differs by identity from what BrandStore.load returns,
            // so reselecting the stored mode writes nothing.
            if (mode !== ta.BrandStore.load(context)) {
                context.getSharedPreferences("dorvonor-brand-v1", 0).edit().putString("mode", mode.key).apply()
                ta.BrandStore.current.value = mode
            }
            Unit
        }

        5 -> {
            (target as d.k).c = argument as () -> Unit
            Unit
        }

        6 -> {
            val v = target as u0.v_2<*>
            val w = argument as e0.w_2
            val ifAbsent = v.value as e0.h_2
            e0.i_2(w, ifAbsent, b2.a_2((w.d.f.value as t9.d_2), ifAbsent))
        }

        7 -> {
            f0.z0_2(target as h1.g_2, a9.u_2.i, argument as h1.e_2)
        }

        10 -> {
            val selfId = argument as p1.w_2
            (
                    if ((target as Collection<*>).isEmpty()) {
                        false
                    } else {
                        // A non-empty collection calls p1.w_2.a, and anything it throws goes to
                        // v6.m_2.e instead. The branch then yields true unless the outcome is a
                        // z8.i_2. An empty collection yields false without that call.
                        val r = try {
                            p1.w_2.a(selfId)
                        } catch (t: Throwable) {
                            v6.m_2.e(t)
                        }
                        r !is z8.i_2
                    }
                    )
        }

        11 -> {
            (target as app.player.AppGraph).navigator.navigate(app.model.Route.Start)
            (argument as () -> Any?).invoke()
            Unit
        }

        12 -> {
            val graph = target as app.player.AppGraph
            val title = argument as Title
            val details = u6.f_2.O(graph).get(MediaRef(title.item.type, title.item.id, title.item.name))
            val source = details.source
            // Only while source is still null is it set to library and a load job handed to the
            // details scope, so calls that find source already set start nothing.
            if (source.value == null) {
                source.value = "library"
                y9.z_2.s(details.scope, null, app.account.DetailLoadJob(details, null, 2), 3)
            }
            Unit
        }

        13 -> {
            val newValue = target as a3.d0_2
            val state = argument as u0.u0_2<Any?>
            val old = state.value as a3.d0_2
            // The state is written only when v2.l0_2.b returns false for the b fields or the c
            // fields differ, so an equal value leaves it untouched.
            if (!v2.l0_2.b(newValue.b, old.b) || newValue.c != old.c) {
                state.value = newValue
            }
            Unit
        }

        14 -> {
            val mutableObjects = target as i0.y1_2?
            var result = argument as v2.g_2
            // A null holder returns the argument unchanged. Otherwise each pending function runs
            // in list order on an i0.a1_2 built from the current b, and that scope's b is stored
            // back. A non-null b becomes the result; with nothing pending, b is kept as it is.
            if (mutableObjects != null) {
                val pending = mutableObjects.c
                val updated = if (pending.isEmpty()) {
                    mutableObjects.b
                } else {
                    val scope = i0.a1_2(mutableObjects.b)
                    val n = pending.size
                    var idx = 0
                    while (idx < n) {
                        (pending[idx] as (Any?) -> Any?).invoke(scope)
                        idx++
                    }
                    scope.b
                }
                mutableObjects.b = updated
                if (updated != null) result = updated
            }
            result
        }

        15 -> {
            val l = target as v2.e_2
            val status = argument as l2.w0_2
            val state = l.a as v2.m_2
            // Only a state of type v2.l_2 reaches status.a, and an IllegalArgumentException from
            // that call is dropped.
            if (state is v2.l_2) {
                try { status.a(state.a) } catch (iae: IllegalArgumentException) { }
            }
            Unit
        }

        16 -> {
            q4.g_2.Q(Pair(target as n7.d_2, argument as kotlin.jvm.internal.e_2))
        }

        17 -> {
            val composition = (target as j1.e_2).i
            val table = composition.c
            val reader = table.d()
            var location: j1.j_2? = null
            // Find the first group whose node or one of whose slots holds the argument.
            try {
                var group = 0
                // Groups are scanned from 0 up to table.j. For each group its node is checked when
                // reader.l allows, then its slots. The scan stops at the first value that is the
                // argument by identity, directly or through a() of a u0.v1_2.
                search@ while (group < table.j) {
                    if (reader.l(group)) {
                        val node = reader.n(group)
                        if (node === argument || (node as? u0.v1_2)?.a() === argument) {
                            location = j1.j_2(group, null)
                            break@search
                        }
                    }
                    val slots = reader.b
                    val start = x0.j_2.b(slots, group)
                    val next = group + 1
                    // The slot count is the next group's start, read at index 4 of its five-int
                    // record, minus this start, with reader.e ending the last group: starts of 12
                    // and 15 give 3 slots.
                    val count = (if (next < reader.c) slots[next * 5 + 4] else reader.e) - start
                    var slot = 0
                    while (slot < count) {
                        val value = reader.h(group, slot)
                        if (value === argument || (value as? u0.v1_2)?.a() === argument) {
                            location = j1.j_2(group, slot)
                            break@search
                        }
                        slot++
                    }
                    group = next
                }
            } finally {
                reader.c()
            }
            // A hit is turned into a path with a second reader, also closed in finally, then
            // passed with composition.I() to a9.m_2.U0; no hit gives a9.t_2.i.
            val path = if (location != null) {
                val pathReader = table.d()
                val found = try {
                    u6.f_2.Z(pathReader, location.a, location.b)
                } finally {
                    pathReader.c()
                }
                a9.m_2.U0(found, composition.I())
            } else {
                a9.t_2.i
            }
            j1.a_2(path, composition.C)
        }

        19 -> {
            h3.j_2(q9.a_2.E((target as p0.d_2).T(((argument as () -> Any?).invoke() as i2.w_2))))
        }

        20 -> {
            (target as l0.d_2).d.invoke(argument as l0.g_2)
            Unit
        }

        21 -> {
            val context = target as Context
            val classification = argument as TextClassification
            val text = classification.text
            // The request code is the text's hash, or 0 for null text, so equal texts share a
            // request code.
            val pi = PendingIntent.getActivity(
                context,
                text?.hashCode() ?: 0,
                classification.intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // From API 34 the intent is sent with options from ActivityOptions.makeBasic() passed
            // through y0_2.f, and a cancelled intent is only logged. Below that, send is called
            // plainly and a CanceledException propagates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    pi.send(y0_2.f(ActivityOptions.makeBasic()).toBundle())
                } catch (e: PendingIntent.CanceledException) {
                    Log.e(
                        "TextClassification",
                        "error sending pendingIntent: $pi error: $e"
                    )
                }
            } else {
                pi.send()
            }
            Unit
        }

        23 -> {
            val system = target as d5.BillingRepository
            val code = argument as String
            val premium = system.premium as u6.h0_2
            val response = ((system.api as z8.k<*>).value as BillingApi).redeem(code)
            val until = response.premiumUntil
            // Premium is touched only when premiumUntil is present and greater than what premium.j
            // returns. For example, 1000 against 900 calls premium.k.h(null, true), while 900 or
            // null does not. The full response is returned either way.
            if (until != null && until > ((premium.j as () -> Any?).invoke() as Number).toLong()) {
                (premium.k as ba.f0_2).h(null, true)
            }
            response
        }

        25 -> {
            val controller = target as app.actions.RoomChatController
            // The argument is called right after io.execute returns.
            controller.app.io.execute(a3.f0_2(15, controller))
            (argument as () -> Any?).invoke()
            Unit
        }

        26 -> {
            (target as Activity).runOnUiThread(a3.f0_2(19, argument as u0.a1_2))
            Unit
        }

        else -> throw IllegalStateException("Unknown kind $kind")

    }
}
