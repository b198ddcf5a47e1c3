package app.screens;

import app.account.RemoveInviteSuspend;
import app.account.SocialViewModel;
import builders.CoroutineBuilders;
import functions.Action;
import lang.Unit;
import tv.dorvonor.core.net.RoomInvite;

public final class RoomInviteAction implements Action {

    public final SocialViewModel controller;
    public final RoomInvite invite;

    public final int kind;

    public RoomInviteAction(SocialViewModel viewModel, RoomInvite invite, int kind) {
        this.kind = kind;
        this.controller = viewModel;
        this.invite = invite;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        // Kind 0 passes true to RemoveInviteSuspend and any other kind passes false; the launches
        // are otherwise identical. The launch result is discarded and Unit is returned at once.
        switch (i) {
            case 0:
                CoroutineBuilders.launch(this.controller.scope, null, new RemoveInviteSuspend(this.controller, this.invite, true, null), 3);
                break;
            default:
                CoroutineBuilders.launch(this.controller.scope, null, new RemoveInviteSuspend(this.controller, this.invite, false, null), 3);
                break;
        }
        return Unit.INSTANCE;
    }
}
