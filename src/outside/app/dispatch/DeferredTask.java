/*
 * Wraps one deferred callback as a Runnable. run() switches on kind and casts target and payload
 * to the types that branch expects, so a kind paired with the wrong arguments fails with
 * ClassCastException. The branches deliver an event to listener holders, send a session result
 * over a binder, log a player start error, notify a host, dispatch a period event or relay a
 * value. The remaining cases call a keyed listener or report an intent-sender failure to a result
 * registry.
 */
package app.dispatch;

import android.content.Intent;
import android.content.IntentSender;
import android.os.RemoteException;
import android.util.Pair;

import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import events.EventKey;
import events.EventListener;

import futures.ResultFuture;

import player.PlayerError;

import relay.Relay;

import result.ResultRegistry;

import session.ControllerImpl;
import session.SessionBinder;
import session.SessionResult;

import source.PeriodId;

import tv.dorvonor.core.play.PlayerActivity;
import tv.dorvonor.core.play.PlayerActivity$host$1;

import util.ListenerEvent;
import util.ListenerHolder;
import util.Logger;

// Runnable whose work is picked by kind; code, target and payload are the arguments of that work.
public final class DeferredTask implements Runnable {
    public final int kind;
    public final int code;
    public final Object target;
    public final Object payload;

    /**
     * Fixes kind at 3, the start-error branch, so the target must be the activity and the payload
     * the failure.
     */
    public DeferredTask(int code, PlayerActivity target, Throwable payload) {
        this.kind = 3;
        this.code = code;
        this.target = target;
        this.payload = payload;
    }

    /**
     * This constructor and the next differ only in where code and payload sit in the argument
     * list; both store kind as given.
     */
    public DeferredTask(Object target, int code, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }

    public DeferredTask(Object target, Object payload, int code, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.code = code;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 skips the switch and reaches the intent-sender branch at the end; every other
        // kind returns from inside the switch.
        if (this.kind != 0) {
            switch (this.kind) {
                case 1:
                    CopyOnWriteArraySet holders = (CopyOnWriteArraySet) this.target;
                    ListenerEvent event = (ListenerEvent) this.payload;
                    Iterator it = holders.iterator();
                    while (it.hasNext()) {
                        ListenerHolder holder = (ListenerHolder) it.next();
                        // Released holders are skipped. For live ones, a code of -1 means no flag
                        // is recorded; otherwise the code is added to the holder's flags before it
                        // is marked pending and the event is invoked on its listener.
                        if (!holder.released) {
                            int flag = this.code;
                            if (flag != -1) {
                                holder.flags.add(flag);
                            }
                            holder.pending = true;
                            event.invoke(holder.listener);
                        }
                    }
                    return;
                case 2:
                    ControllerImpl controller = (ControllerImpl) this.target;
                    Future future = (ResultFuture) this.payload;
                    int sequence = this.code;
                    SessionResult result = null;
                    // future.get() blocks until the result is ready. Cancellation is turned into
                    // SessionResult(1), and an execution failure or interruption into
                    // SessionResult(-1), each logged as a warning.
                    try {
                        SessionResult received = (SessionResult) future.get();
                        android.support.v4.media.session.b_2.v(received, "SessionResult must not be null");
                        result = received;
                    } catch (CancellationException e) {
                        Logger.warn("MCImplBase", "Session operation cancelled", e);
                        result = new SessionResult(1);
                    } catch (ExecutionException | InterruptedException e) {
                        Logger.warn("MCImplBase", "Session operation failed", e);
                        result = new SessionResult(-1);
                    }
                    // With no binder the result is dropped without a log; a RemoteException while
                    // sending is logged and the task ends.
                    SessionBinder binder = controller.sessionBinder;
                    if (binder != null) {
                        try {
                            binder.sendResult(controller.stub, sequence, result.toBundle());
                            return;
                        } catch (RemoteException e) {
                            Logger.error("MCImplBase", "Error in sending");
                            return;
                        }
                    }
                    return;
                case 3:
                    PlayerActivity activity = (PlayerActivity) this.target;
                    Throwable th = (Throwable) this.payload;
                    PlayerActivity.logStartError(this.code, activity, th);
                    return;
                case 4:
                    // The host notifier gets the host as target, the activity as payload and code
                    // as its last argument.
                    PlayerActivity$host$1.notifyActivity((PlayerActivity$host$1) this.target, (PlayerActivity) this.payload, this.code);
                    return;
                case 5:
                    PlayerError playerError = (PlayerError) this.target;
                    Pair pair = (Pair) this.payload;
                    // The pair's first element is read as the Integer and its second as the
                    // PeriodId; code is passed as the dispatcher's third argument.
                    playerError.owner.eventDispatcher.dispatch((Integer) pair.first, (PeriodId) pair.second, this.code);
                    return;
                case 6:
                    Relay relay = (Relay) this.target;
                    Object obj = this.payload;
                    relay.receiver.deliver(this.code, obj);
                    return;
                default:
                    // Any kind outside 0 to 6 lands here, so the target must be an EventKey giving
                    // index and period and the payload must be the listener.
                    EventKey key = (EventKey) this.target;
                    int index = key.index;
                    PeriodId periodId = key.periodId;
                    ((EventListener) this.payload).onEvent(index, periodId, this.code);
                    return;
            }
        }
        ResultRegistry registry = (ActivityResults) this.target;
        IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) this.payload;
        // The send exception travels as an extra on an intent with the intent-sender-request
        // action, and it is dispatched together with code and 0.
        Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException);
        registry.dispatchResult(this.code, 0, intent);
    }
}
