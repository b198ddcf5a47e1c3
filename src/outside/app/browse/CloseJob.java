/*
 * Runs a focus request on a held FocusFallback. g builds a fresh copy through i and immediately
 * runs that copy's k with Unit. k calls FocusFallback.requestFocus and hands any Throwable it
 * throws to m_2.e instead of letting it escape. The copy made by i shares the same FocusFallback
 * and stores the value it receives in scope, which k later casts to CoroutineScopeHolder.
 * caseIndex picks a switch branch in each of the three methods, but every branch within a method
 * performs the same steps, so the index changes no outcome beyond the value i gives the copy.
 */
package app.browse;

import app.coroutine.scope.CoroutineScopeHolder;
import ui.focus.FocusFallback;

import d9.c_2;

import f9.i_2;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import o9.e_2;

import app.billing.ui.m_2;

/**
 * Passes 2 and the completion argument to the i_2 constructor. The overridden i, g and k are the
 * only behaviour defined here.
 */
public final class CloseJob extends i_2 implements e_2 {
    /**
     * This is the object handed to requestFocus in k. Every copy made by i receives the same
     * reference, so all copies act on one FocusFallback.
     */
    public final FocusFallback resource;
    /**
     * The constructor leaves this null, and only i fills it, on the copy it returns. k casts it to
     * CoroutineScopeHolder, so a value of any other type stored here makes k throw
     * ClassCastException before requestFocus runs.
     */
    public Object scope;
    /**
     * Selects the branch in i, g and k. Values 0 to 18 carry over unchanged into copies, while any
     * other value, including negatives, becomes 19 in the copy because the default case of i
     * writes 19.
     */
    public final int caseIndex;

    /**
     * Neither argument is checked here, so a null FocusFallback is only passed on later, when k
     * runs.
     */
    public CloseJob(FocusFallback $requester, c_2 completion, int caseIndex) {
        super(2, completion);
        this.caseIndex = caseIndex;
        this.resource = $requester;
    }

    /**
     * Returns a new CloseJob rather than changing this one, so the receiver's scope keeps its
     * value. The value argument becomes the copy's scope, and the completion argument goes to the
     * copy's super constructor.
     */
    @Override
    public final c_2 i(c_2 completion, Object value) {
        // Each numbered case rebuilds with its own index, so caseIndex 7 gives a copy with
        // caseIndex 7. For caseIndex 23 or -1 the default gives 19.
        switch (this.caseIndex) {
            case 0:
                // The constructor has no parameter for scope, so it is assigned right after
                // construction on the copy.
                CloseJob requestFocus = new CloseJob(this.resource, completion, 0);
                requestFocus.scope = value;
                return requestFocus;
            case 1:
                CloseJob requestFocus2 = new CloseJob(this.resource, completion, 1);
                requestFocus2.scope = value;
                return requestFocus2;
            case 2:
                CloseJob requestFocus3 = new CloseJob(this.resource, completion, 2);
                requestFocus3.scope = value;
                return requestFocus3;
            case 3:
                CloseJob requestFocus4 = new CloseJob(this.resource, completion, 3);
                requestFocus4.scope = value;
                return requestFocus4;
            case 4:
                CloseJob requestFocus5 = new CloseJob(this.resource, completion, 4);
                requestFocus5.scope = value;
                return requestFocus5;
            case 5:
                CloseJob requestFocus6 = new CloseJob(this.resource, completion, 5);
                requestFocus6.scope = value;
                return requestFocus6;
            case 6:
                CloseJob requestFocus7 = new CloseJob(this.resource, completion, 6);
                requestFocus7.scope = value;
                return requestFocus7;
            case 7:
                CloseJob requestFocus8 = new CloseJob(this.resource, completion, 7);
                requestFocus8.scope = value;
                return requestFocus8;
            case 8:
                CloseJob requestFocus9 = new CloseJob(this.resource, completion, 8);
                requestFocus9.scope = value;
                return requestFocus9;
            case 9:
                CloseJob requestFocus10 = new CloseJob(this.resource, completion, 9);
                requestFocus10.scope = value;
                return requestFocus10;
            case 10:
                CloseJob requestFocus11 = new CloseJob(this.resource, completion, 10);
                requestFocus11.scope = value;
                return requestFocus11;
            case 11:
                CloseJob requestFocus12 = new CloseJob(this.resource, completion, 11);
                requestFocus12.scope = value;
                return requestFocus12;
            case 12:
                CloseJob requestFocus13 = new CloseJob(this.resource, completion, 12);
                requestFocus13.scope = value;
                return requestFocus13;
            case 13:
                CloseJob requestFocus14 = new CloseJob(this.resource, completion, 13);
                requestFocus14.scope = value;
                return requestFocus14;
            case 14:
                CloseJob requestFocus15 = new CloseJob(this.resource, completion, 14);
                requestFocus15.scope = value;
                return requestFocus15;
            case 15:
                CloseJob requestFocus16 = new CloseJob(this.resource, completion, 15);
                requestFocus16.scope = value;
                return requestFocus16;
            case 16:
                CloseJob requestFocus17 = new CloseJob(this.resource, completion, 16);
                requestFocus17.scope = value;
                return requestFocus17;
            case 17:
                CloseJob requestFocus18 = new CloseJob(this.resource, completion, 17);
                requestFocus18.scope = value;
                return requestFocus18;
            case 18:
                CloseJob requestFocus19 = new CloseJob(this.resource, completion, 18);
                requestFocus19.scope = value;
                return requestFocus19;
            default:
                // Writes 19 rather than this.caseIndex, so larger or negative indices are not
                // carried into copies, and a copy of such a copy stays at 19.
                CloseJob requestFocus20 = new CloseJob(this.resource, completion, 19);
                requestFocus20.scope = value;
                return requestFocus20;
        }
    }

    /**
     * Casts the first argument to CoroutineScopeHolder and the second to c_2 before any branch
     * runs, so wrong argument types fail here, before i is reached.
     */
    @Override
    public final Object g(Object scopeArg, Object continuationArg) {
        CoroutineScopeHolder coroutineScopeHolder = (CoroutineScopeHolder) scopeArg;
        c_2 continuation = (c_2) continuationArg;
        // All twenty branches call i with the continuation first and the holder second, matching
        // i's parameter order. Each then runs k on the returned copy with Unit and returns Unit.
        switch (this.caseIndex) {
            case 0:
                // The cast back to CloseJob holds because every branch of i returns a new
                // CloseJob.
                CloseJob $this$create = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit = Unit.INSTANCE;
                // k runs synchronously on the new copy, not on this object. The copy's scope is
                // therefore the holder passed in, and g never touches this object's scope.
                $this$create.k(unit);
                // The Unit returned is the same one given to k, not k's own return value, so
                // whatever k returns is discarded.
                return unit;
            case 1:
                CloseJob $this$create2 = (CloseJob) i(continuation, coroutineScopeHolder);
                // Only the local's name differs from case 0. The value is still Unit.INSTANCE, and
                // it is both passed to k and returned.
                Unit dismiss = Unit.INSTANCE;
                $this$create2.k(dismiss);
                return dismiss;
            case 2:
                CloseJob $this$create3 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit2 = Unit.INSTANCE;
                $this$create3.k(unit2);
                return unit2;
            case 3:
                CloseJob $this$create4 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit reconnect = Unit.INSTANCE;
                $this$create4.k(reconnect);
                return reconnect;
            case 4:
                CloseJob $this$create5 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit3 = Unit.INSTANCE;
                $this$create5.k(unit3);
                return unit3;
            case 5:
                CloseJob $this$create6 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit4 = Unit.INSTANCE;
                $this$create6.k(unit4);
                return unit4;
            case 6:
                CloseJob $this$create7 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit5 = Unit.INSTANCE;
                $this$create7.k(unit5);
                return unit5;
            case 7:
                CloseJob $this$create8 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit6 = Unit.INSTANCE;
                $this$create8.k(unit6);
                return unit6;
            case 8:
                CloseJob $this$create9 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit send = Unit.INSTANCE;
                $this$create9.k(send);
                return send;
            case 9:
                CloseJob $this$create10 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit7 = Unit.INSTANCE;
                $this$create10.k(unit7);
                return unit7;
            case 10:
                CloseJob $this$create11 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit8 = Unit.INSTANCE;
                $this$create11.k(unit8);
                return unit8;
            case 11:
                CloseJob $this$create12 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit9 = Unit.INSTANCE;
                $this$create12.k(unit9);
                return unit9;
            case 12:
                CloseJob $this$create13 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit save = Unit.INSTANCE;
                $this$create13.k(save);
                return save;
            case 13:
                CloseJob $this$create14 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit10 = Unit.INSTANCE;
                $this$create14.k(unit10);
                return unit10;
            case 14:
                CloseJob $this$create15 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit11 = Unit.INSTANCE;
                $this$create15.k(unit11);
                return unit11;
            case 15:
                CloseJob $this$create16 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit12 = Unit.INSTANCE;
                $this$create16.k(unit12);
                return unit12;
            case 16:
                CloseJob $this$create17 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit13 = Unit.INSTANCE;
                $this$create17.k(unit13);
                return unit13;
            case 17:
                CloseJob $this$create18 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit14 = Unit.INSTANCE;
                $this$create18.k(unit14);
                return unit14;
            case 18:
                CloseJob $this$create19 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit15 = Unit.INSTANCE;
                $this$create19.k(unit15);
                return unit15;
            default:
                // Any caseIndex outside 0 to 18 lands here. The copy made by i then has caseIndex
                // 19, so its k also takes the default branch.
                CloseJob $this$create20 = (CloseJob) i(continuation, coroutineScopeHolder);
                Unit unit16 = Unit.INSTANCE;
                $this$create20.k(unit16);
                return unit16;
        }
    }

    /**
     * Does the work of the job for every caseIndex. It returns Unit.INSTANCE even when
     * requestFocus throws, because that throwable is caught rather than rethrown.
     */
    @Override
    public final Object k(Object result) {
        switch (this.caseIndex) {
            case 0:
                // The cast runs first and outside the try block. If scope is not a
                // CoroutineScopeHolder, the call ends with ClassCastException and m_2.e is not
                // given that exception.
                CoroutineScopeHolder coroutineScopeHolder = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // The incoming result goes to m_2.m before the focus request. Anything thrown by
                // that call is also outside the try block and propagates to whoever called k.
                m_2.m(result);
                // Catching Throwable, not only Exception, routes errors raised by requestFocus to
                // m_2.e as well. k then goes on to its return unless m_2.e itself throws.
                try {
                    // Called statically with the held FocusFallback as its argument. Any throwable
                    // it raises, including one caused by a null resource, goes to the catch block
                    // below.
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th) {
                    // The caught throwable is passed on unchanged, and nothing in this method
                    // rethrows it.
                    m_2.e(th);
                }
                return Unit.INSTANCE;
            // This case matches case 0 step for step, as do the cases after it. Editing one case
            // alone would make that caseIndex behave differently from the rest.
            case 1:
                CoroutineScopeHolder coroutineScopeHolder2 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th2) {
                    m_2.e(th2);
                }
                return Unit.INSTANCE;
            case 2:
                CoroutineScopeHolder coroutineScopeHolder3 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th3) {
                    m_2.e(th3);
                }
                return Unit.INSTANCE;
            case 3:
                CoroutineScopeHolder coroutineScopeHolder4 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th4) {
                    m_2.e(th4);
                }
                return Unit.INSTANCE;
            case 4:
                CoroutineScopeHolder coroutineScopeHolder5 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons5 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th5) {
                    m_2.e(th5);
                }
                return Unit.INSTANCE;
            case 5:
                CoroutineScopeHolder coroutineScopeHolder6 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons6 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th6) {
                    m_2.e(th6);
                }
                return Unit.INSTANCE;
            case 6:
                CoroutineScopeHolder coroutineScopeHolder7 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons7 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th7) {
                    m_2.e(th7);
                }
                return Unit.INSTANCE;
            case 7:
                CoroutineScopeHolder coroutineScopeHolder8 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons8 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th8) {
                    m_2.e(th8);
                }
                return Unit.INSTANCE;
            case 8:
                CoroutineScopeHolder coroutineScopeHolder9 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons9 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th9) {
                    m_2.e(th9);
                }
                return Unit.INSTANCE;
            case 9:
                CoroutineScopeHolder coroutineScopeHolder10 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons10 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th10) {
                    m_2.e(th10);
                }
                return Unit.INSTANCE;
            case 10:
                CoroutineScopeHolder coroutineScopeHolder11 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons11 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th11) {
                    m_2.e(th11);
                }
                return Unit.INSTANCE;
            case 11:
                CoroutineScopeHolder coroutineScopeHolder12 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons12 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th12) {
                    m_2.e(th12);
                }
                return Unit.INSTANCE;
            case 12:
                CoroutineScopeHolder coroutineScopeHolder13 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons13 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th13) {
                    m_2.e(th13);
                }
                return Unit.INSTANCE;
            case 13:
                CoroutineScopeHolder coroutineScopeHolder14 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons14 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th14) {
                    m_2.e(th14);
                }
                return Unit.INSTANCE;
            case 14:
                CoroutineScopeHolder coroutineScopeHolder15 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons15 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th15) {
                    m_2.e(th15);
                }
                return Unit.INSTANCE;
            case 15:
                CoroutineScopeHolder coroutineScopeHolder16 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons16 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th16) {
                    m_2.e(th16);
                }
                return Unit.INSTANCE;
            case 16:
                CoroutineScopeHolder coroutineScopeHolder17 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons17 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th17) {
                    m_2.e(th17);
                }
                return Unit.INSTANCE;
            case 17:
                CoroutineScopeHolder coroutineScopeHolder18 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons18 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th18) {
                    m_2.e(th18);
                }
                return Unit.INSTANCE;
            case 18:
                CoroutineScopeHolder coroutineScopeHolder19 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons19 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th19) {
                    m_2.e(th19);
                }
                return Unit.INSTANCE;
            // Reached for caseIndex 19, which is the index i gives to copies made from any
            // out-of-range index. It behaves exactly like cases 0 to 18.
            default:
                CoroutineScopeHolder coroutineScopeHolder20 = (CoroutineScopeHolder) this.scope;
                CoroutineSingletons coroutineSingletons20 = CoroutineSingletons.COROUTINE_SUSPENDED;
                m_2.m(result);
                try {
                    FocusFallback.requestFocus(this.resource);
                } catch (Throwable th20) {
                    m_2.e(th20);
                }
                // Returned whether requestFocus completed or its throwable went through the catch
                // block.
                return Unit.INSTANCE;
        }
    }
}
