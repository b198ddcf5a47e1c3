/*
 * Runs one of seventeen session operations on an AccountViewModel, picked by caseIndex, which is
 * fixed at construction. Most cases change session state through SessionStates or the view model's
 * state fields. Cases 14 to 16 start background work with runTask or startTask, pairing
 * StartupTaskLambda variants with callbacks. Case 16 passes a case 0 SessionAction into
 * MultiLambda. Any index outside 0 to 16 behaves like case 11 and sets InitialState.
 */
package app.player;

import app.browse.MultiLambda;
import app.tasks2.MethodReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import tv.dorvonor.core.R;
import tv.dorvonor.core.net.Msg;

public final class SessionAction implements Function0<Object> {
    public final int caseIndex;

    public final AccountViewModel viewModel;

    public SessionAction(AccountViewModel viewModel, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                int resource = R.string.dorvonor_code_resent;
                // Case 0 wraps a string resource in a Msg, with null and false as its other two
                // arguments, and publishes it through pendingAction.
                Msg msg = new Msg(resource, null, false);
                this.viewModel.pendingAction.setValue(msg);
                return Unit.INSTANCE;
            case 1:
                SessionStates.INSTANCE.storeFor(this.viewModel).update(null);
                this.viewModel.addDevice();
                return Unit.INSTANCE;
            case 2:
            case 3:
            case 4:
                // Cases 2 to 4 are the only ones that return something other than Unit: whatever
                // restoreSession yields.
                return this.viewModel.restoreSession();
            case 5:
            case 6:
            case 7:
            case 8:
                // Cases 5 to 8, 10, 12 and 13 all end in this same clearSession call.
                SessionStates.INSTANCE.clearSession(this.viewModel);
                return Unit.INSTANCE;
            case 9:
                SessionStates.INSTANCE.setStateValue(this.viewModel, Pairing.INSTANCE);
                return Unit.INSTANCE;
            case 10:
                SessionStates.INSTANCE.clearSession(this.viewModel);
                return Unit.INSTANCE;
            case 11:
                SessionStates.INSTANCE.setStateValue(this.viewModel, InitialState.INSTANCE);
                return Unit.INSTANCE;
            case 12:
            case 13:
                SessionStates.INSTANCE.clearSession(this.viewModel);
                return Unit.INSTANCE;
            case 14: {
                IdleState message = IdleState.INSTANCE;
                AccountViewModel viewModel = this.viewModel;
                SignInCallbacks callbacks = new SignInCallbacks(viewModel, 1);
                // IdleState is written before runTask is called, so it is already in place when
                // the task starts.
                viewModel.sessionState.setValue(message);
                // Starts StartupTaskLambda variant 4. The second argument is a MethodReference
                // bound to this view model's route method, and the third is SignInCallbacks
                // variant 1.
                viewModel.runTask(new StartupTaskLambda((AccountViewModel) viewModel, null, 4), new MethodReference(1, viewModel, AccountViewModel.class, "route", "route$ui_release(Ltv/dorvonor/core/net/Session;)V", 0, 3), callbacks);
                return Unit.INSTANCE;
            }
            case 15:
                // Case 15 starts StartupTaskLambda variant 0 through the static startTask helper
                // rather than through runTask.
                AccountViewModel.startTask(this.viewModel, new StartupTaskLambda((AccountViewModel) this.viewModel, null, 0));
                return Unit.INSTANCE;
            case 16: {
                StartupTaskLambda task = new StartupTaskLambda((AccountViewModel) this.viewModel, null, 2);
                SessionAction button = new SessionAction(this.viewModel, 0);
                SignInCallbacks callbacks = new SignInCallbacks(this.viewModel, 0);
                AccountViewModel viewModel = this.viewModel;
                // Any earlier pending message is cleared before SessionFlowTask is handed to
                // runTask.
                viewModel.pendingAction.setValue(null);
                // SessionFlowTask wraps the variant 2 task. MultiLambda kind 16 pairs the case 0
                // action with the view model, and SignInCallbacks variant 0 goes third.
                viewModel.runTask(new SessionFlowTask(task, viewModel, null), new MultiLambda(16, button, viewModel), callbacks);
                return Unit.INSTANCE;
            }
            default:
                SessionStates.INSTANCE.setStateValue(this.viewModel, InitialState.INSTANCE);
                return Unit.INSTANCE;
        }
    }
}
