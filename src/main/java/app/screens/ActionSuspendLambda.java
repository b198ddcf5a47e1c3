package app.screens;

import app.model.Route;
import app.player.AccountViewModel;
import app.player.DeepLinkRouter;
import app.player.ProfileState2;

import androidx.compose.runtime.MutableState;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;

/**
 * One class holds nine coroutine bodies, picked by variant. create builds a fresh instance for each
 * run, and invokeSuspend executes the body for that variant.
 */
// The build holds variants 5 and 6, the deep-link drains; the other variants stay under src/outside
// at the same path (see the README), and each switch's case 6 shares its last branch.
public final class ActionSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    // Selects which of the merged coroutine bodies runs.
    public final int variant;
    public final Object captured;
    public Object extra;

    /**
     * This constructor leaves extra null. Variants 2, 7 and 8 set it afterwards from the receiver
     * in create.
     */
    public ActionSuspendLambda(Object captured, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.captured = captured;
    }

    public ActionSuspendLambda(Object extra, Object captured, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.extra = extra;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Continuation continuation = (Continuation) obj2;
        switch (this.variant) {
            case 5:
                CoroutineScope scope6 = (CoroutineScope) obj;
                return ((ActionSuspendLambda) create(scope6, continuation)).invokeSuspend(Unit.INSTANCE);
            case 6:
            default:
                CoroutineScope scope7 = (CoroutineScope) obj;
                return ((ActionSuspendLambda) create(scope7, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 5:
                return new ActionSuspendLambda((DeepLinkRouter) this.extra, (AccountViewModel) this.captured, continuation, 5);
            case 6:
            default:
                return new ActionSuspendLambda((DeepLinkRouter) this.extra, (ProfileState2) this.captured, continuation, 6);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        Unit unit = Unit.INSTANCE;
        Object obj2 = this.captured;
        switch (this.variant) {
            case 5:
                ResultKt.throwOnFailure(obj);
                MutableState pendingText = ((DeepLinkRouter) this.extra).getMessage();
                // Reads the text and then clears it, so each pending text is applied at most once.
                // Null means nothing is pending.
                String str = (String) pendingText.getValue();
                pendingText.setValue((Object) null);
                if (str != null) {
                    AccountViewModel accountViewModel = (AccountViewModel) obj2;
                    accountViewModel.getClass();
                    accountViewModel.getText().setValue(str);
                }
                return unit;
            case 6:
            default:
                ResultKt.throwOnFailure(obj);
                MutableState pendingLink = ((DeepLinkRouter) this.extra).getRoute();
                // Reads the link and then clears it, so the handler gets each link at most once. A
                // null link is skipped.
                Route link = (Route) pendingLink.getValue();
                pendingLink.setValue((Object) null);
                if (link != null) {
                    ((ProfileState2) obj2).getLinkHandler().handle(link);
                }
                return unit;
        }
    }
}
