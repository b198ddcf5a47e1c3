/*
 * Gathers seven coroutine bodies in one class and picks one by the variant field. g builds a fresh
 * instance through i for each run and then calls k on that instance. k switches on variant and
 * runs that body with captured and extra as its two inputs. Variants 0, 1, 3 and 4 get extra from
 * the constructor. Variants 2, 7 and 8 set it from the object handed to i. Any variant other than
 * 0 to 4 and 7 falls to the last branch of every switch, so it runs as variant 8.
 */
package app.screens;

import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReference;

import app.account.MediaTrackCache;
import app.account.ProfileSearchViewModel;
import app.account.SignUpErrorKind;
import app.artwork.ArtImageKt;
import app.browse.BlockingTask;
import app.browse.LoadActionContinuation;
import app.model.DeepLink;
import app.player.AccountViewModel;
import app.player.DeepLinkRouter;
import app.player.ProfileState2;
import app.player2.PlayerScreenKt;
import tv.dorvonor.core.play.PlayerUi;

import u0.a1_2;
import u0.d1_2;
import u0.i2_2;
import u0.u0_2;

import d9.c_2;
import f9.i_2;
import o9.e_2;
import r0.g_2;
import app.billing.ui.m_2;
import y9.p1_2;
import y9.t1_2;
import y9.x_2;
import y9.z_2;
import z8.p_2;

public final class ActionSuspendLambda extends i_2 implements e_2 {
    // Selects which of the merged coroutine bodies runs.
    public final int variant;
    /**
     * Input for the chosen body, cast in k to the type that variant expects; i hands it unchanged
     * to each new instance it builds.
     */
    public final Object captured;
    /**
     * Not final because variants 2, 7 and 8 assign it after construction, from the object passed
     * to i.
     */
    public Object extra;

    /**
     * Leaves extra null, so callers of this form must assign extra before k reads it.
     */
    public ActionSuspendLambda(Object captured, c_2 continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.captured = captured;
    }

    public ActionSuspendLambda(Object extra, Object captured, c_2 continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.extra = extra;
        this.captured = captured;
    }

    /**
     * Every branch does the same work, so each call runs on a new object built by i and never on
     * this one.
     */
    @Override
    public final Object g(Object obj, Object obj2) {
        c_2 continuation = (c_2) obj2;
        switch (this.variant) {
            case 0:
                x_2 scope = (x_2) obj;
                return ((ActionSuspendLambda) i(continuation, scope)).k(p_2.a);
            case 1:
                x_2 scope2 = (x_2) obj;
                return ((ActionSuspendLambda) i(continuation, scope2)).k(p_2.a);
            case 2:
                x_2 scope3 = (x_2) obj;
                return ((ActionSuspendLambda) i(continuation, scope3)).k(p_2.a);
            case 3:
                x_2 scope4 = (x_2) obj;
                return ((ActionSuspendLambda) i(continuation, scope4)).k(p_2.a);
            case 4:
                x_2 scope5 = (x_2) obj;
                return ((ActionSuspendLambda) i(continuation, scope5)).k(p_2.a);
            case 7:
                x_2 scope8 = (x_2) obj;
                return ((ActionSuspendLambda) i(continuation, scope8)).k(p_2.a);
            default:
                x_2 scope9 = (x_2) obj;
                return ((ActionSuspendLambda) i(continuation, scope9)).k(p_2.a);
        }
    }

    /**
     * The continuation comes first and the scope object second; only variants 2, 7 and 8 keep that
     * object, and an unlisted variant yields a variant 8 instance.
     */
    @Override
    public final c_2 i(c_2 continuation, Object obj) {
        switch (this.variant) {
            case 0:
                return new ActionSuspendLambda((ProfileSearchViewModel) this.extra, (MediaTrackCache) this.captured, continuation, 0);
            case 1:
                return new ActionSuspendLambda((o9.a_2) this.extra, (u0_2) this.captured, continuation, 1);
            case 2:
                ActionSuspendLambda actionSuspendLambda = new ActionSuspendLambda((g_2) this.captured, continuation, 2);
                actionSuspendLambda.extra = obj;
                return actionSuspendLambda;
            case 3:
                return new ActionSuspendLambda((u0_2) this.extra, (a1_2) this.captured, continuation, 3);
            case 4:
                return new ActionSuspendLambda((PlayerUi) this.extra, (u0_2) this.captured, continuation, 4);
            case 7:
                ActionSuspendLambda actionSuspendLambda2 = new ActionSuspendLambda((Map) this.captured, continuation, 7);
                actionSuspendLambda2.extra = obj;
                return actionSuspendLambda2;
            default:
                ActionSuspendLambda actionSuspendLambda3 = new ActionSuspendLambda((BlockingTask) this.captured, continuation, 8);
                actionSuspendLambda3.extra = obj;
                return actionSuspendLambda3;
        }
    }

    @Override
    public final Object k(Object obj) {
        e9.a_2 coroutineSingletons = e9.a_2.COROUTINE_SUSPENDED;
        p_2 unit = p_2.a;
        Object obj2 = this.captured;
        switch (this.variant) {
            case 0:
                m_2.m(obj);
                ProfileSearchViewModel profileSearchViewModel = (ProfileSearchViewModel) this.extra;
                // Reloads only when the two indexes differ: a stored 2 against a state of 2 does
                // nothing, while a state of 3 sets selectedIndex to 3 and calls reload once.
                if (profileSearchViewModel.selectedIndex != ((MediaTrackCache) obj2).selectedIndexState.h()) {
                    profileSearchViewModel.selectedIndex = ((MediaTrackCache) obj2).selectedIndexState.h();
                    profileSearchViewModel.reload();
                }
                return unit;
            case 1:
                m_2.m(obj);
                i2_2 localValue = ArtImageKt.local;
                // The stored action runs only when the captured state holds true; false leaves it
                // untouched.
                if (((Boolean) ((u0_2) obj2).getValue()).booleanValue()) {
                    ((o9.a_2) this.extra).invoke();
                }
                return unit;
            case 2:
                m_2.m(obj);
                x_2 launchScope = (x_2) this.extra;
                g_2 holder = (g_2) obj2;
                // getAndSet reads the stored job and clears the slot in one atomic step, so that
                // job goes only to the LoadActionContinuation built for the new job.
                y9.b1_2 previous = (y9.b1_2) holder.b.getAndSet(null);
                AtomicReference current = holder.b;
                p1_2 job = z_2.s(launchScope, null, new LoadActionContinuation(previous, holder, null, 19), 3);
                // Only install the new job if no other one was stored in the meantime.
                boolean installed = true;
                // When compareAndSet fails but get then reads null, the loop tries again; a
                // non-null value ends it with installed false, and the new job stays out of the
                // slot.
                while (!current.compareAndSet(null, job)) {
                    if (current.get() != null) {
                        installed = false;
                        break;
                    }
                }
                // Unlike the other bodies, this one returns a Boolean telling whether the new job
                // was stored.
                return Boolean.valueOf(installed);
            case 3:
                m_2.m(obj);
                // Sets the flag to true, then writes the captured value plus one, read just
                // before, so 4 becomes 5.
                PlayerScreenKt.writeFlag((u0_2) this.extra, true);
                PlayerScreenKt.writeCounter((a1_2) obj2, ((a1_2) obj2).h() + 1);
                return unit;
            case 4:
                m_2.m(obj);
                // Clears the flag only for a positive getSleep value; zero or a negative value
                // leaves it as it is.
                if (((PlayerUi) this.extra).getSleep() > 0) {
                    PlayerScreenKt.writeFlag((u0_2) obj2, false);
                }
                return unit;
            case 7:
                x_2 ownerScope = (x_2) this.extra;
                m_2.m(obj);
                Map map = (Map) obj2;
                try {
                    // Passes the result of a9.x_2.U on SignUpErrorKind.EMAIL and the captured map,
                    // cast to p1.w_2, to its static a; any Throwable from these steps goes to
                    // m_2.e and does not leave the coroutine.
                    p1.w_2.a((p1.w_2) a9.x_2.U(SignUpErrorKind.EMAIL, map));
                } catch (Throwable th) {
                    m_2.e(th);
                }
                return unit;
            default:
                m_2.m(obj);
                // The context comes from the scope held in extra; the task below runs on the
                // calling thread, and its result is returned directly.
                d9.h_2 context = ((x_2) this.extra).r();
                BlockingTask task = (BlockingTask) obj2;
                try {
                    // Lets the compiler accept the InterruptedException handler below.
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    t1_2 threadState = new t1_2();
                    threadState.n = z_2.o(z_2.l(context), true, threadState);
                    AtomicIntegerFieldUpdater stateUpdater = t1_2.o;
                    // At state 0 the loop tries compareAndSet from 0 to 0 and retries if that
                    // fails; states 2 and 3 also go on to run the task; any other state goes to
                    // t1_2.m and then throw null.
                    while (true) {
                        int state = stateUpdater.get(threadState);
                        if (state != 0) {
                            if (state != 2 && state != 3) {
                                t1_2.m(state);
                                throw null;
                            }
                        } else if (!stateUpdater.compareAndSet(threadState, state, 0)) {
                            continue;
                        }
                        try {
                            return task.invoke();
                        } finally {
                            // The finally block runs whether the task returns or throws.
                            threadState.l();
                        }
                    }
                } catch (InterruptedException e) {
                    // The interruption is rethrown as a CancellationException with the original as
                    // its cause, so callers see a cancellation and not the checked exception.
                    throw (CancellationException) new CancellationException("Blocking call was interrupted due to parent cancellation")
                            .initCause(e);
                }
        }
    }
}
