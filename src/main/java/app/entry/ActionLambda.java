/*
 * Wraps a single ProfilesViewModel action as a no-argument Kotlin function; the id fixed at
 * construction selects which view-model call invoke makes, and every branch returns Unit.
 */
package app.entry;

import app.account.ProfilesViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionLambda implements Function0 {
    public final int id;
    public final ProfilesViewModel viewModel;

    public ActionLambda(ProfilesViewModel profilesViewModel, int i) {
        this.id = i;
        this.viewModel = profilesViewModel;
    }

    @Override
    public final Object invoke() {
        // Ids 3 and 5 both call submitPin(false), id 4 calls submitPin(true), and any id outside 0
        // to 5 hides the PIN through the default branch.
        switch (this.id) {
            case 0:
                this.viewModel.beginEdit(null);
                break;
            case 1:
                ProfilesViewModel profilesViewModel = this.viewModel;
                // While getBusy() is true nothing is cleared, but Unit is still returned, so a tap
                // during a busy period has no effect.
                if (!profilesViewModel.getBusy()) {
                    profilesViewModel.setSelectedId(null);
                    profilesViewModel.setMessage(null);
                }
                return Unit.INSTANCE;
            case 2:
                this.viewModel.setPinVisible(Boolean.TRUE);
                break;
            case 3:
                this.viewModel.submitPin(false);
                break;
            case 4:
                this.viewModel.submitPin(true);
                break;
            case 5:
                this.viewModel.submitPin(false);
                break;
            default:
                this.viewModel.setPinVisible(Boolean.FALSE);
                break;
        }
        return Unit.INSTANCE;
    }
}
