/*
 * No-argument callback that launches a RemoveInviteSuspend coroutine for one invite on the view
 * model's scope, where kind decides whether that coroutine receives true or false.
 */
package app.screens;

import app.account.RemoveInviteSuspend;
import app.account.SocialViewModel;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import tv.dorvonor.core.net.RoomInvite;

public final class RoomInviteAction implements Function0<Unit> {

    /**
     * The view model supplies both the coroutine scope and the first argument of
     * RemoveInviteSuspend.
     */
    public final SocialViewModel controller;
    public final RoomInvite invite;

    public final int kind;

    public RoomInviteAction(SocialViewModel viewModel, RoomInvite invite, int kind) {
        this.kind = kind;
        this.controller = viewModel;
        this.invite = invite;
    }

    @Override
    public final Unit invoke() {
        int i = this.kind;
        // invoke returns as soon as the coroutine is launched, with default start and no extra
        // context; kind 0 passes true and any other value passes false, e.g. kind 1 launches
        // RemoveInviteSuspend(controller, invite, false).
        switch (i) {
            case 0:
                BuildersKt.launch(this.controller.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RemoveInviteSuspend(this.controller, this.invite, true));
                break;
            default:
                BuildersKt.launch(this.controller.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RemoveInviteSuspend(this.controller, this.invite, false));
                break;
        }
        return Unit.INSTANCE;
    }
}
