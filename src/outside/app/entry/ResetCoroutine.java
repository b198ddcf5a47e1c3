/*
 * Runs a coroutine body that triggers a profile reload. g builds a fresh copy through i, runs that
 * copy's k with Unit, and returns Unit. k passes the view model's scope and a new LoadProfileData
 * block to y9.z_2.s. Both modes take identical paths, so mode is only carried from copy to copy.
 */
package app.entry;

import app.account.LoadProfileData;
import app.account.ProfilesViewModel;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ResetCoroutine extends f9.i_2 implements o9.e_2 {
    public final int mode;
    public final ProfilesViewModel viewModel;

    public ResetCoroutine(ProfilesViewModel profilesViewModel, d9.c_2 continuation, int i) {
        super(2, continuation);
        this.mode = i;
        this.viewModel = profilesViewModel;
    }

    @Override
    public final d9.c_2 i(d9.c_2 continuation, Object obj) {
        // Mode 0 stays 0 and any other value becomes 1. The view model is shared by reference, so
        // each copy drives the same ProfilesViewModel.
        switch (this.mode) {
            case 0:
                return new ResetCoroutine(this.viewModel, continuation, 0);
            default:
                return new ResetCoroutine(this.viewModel, continuation, 1);
        }
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        int i = this.mode;
        y9.x_2 scope = (y9.x_2) obj;
        d9.c_2 continuation = (d9.c_2) obj2;
        switch (i) {
            case 0:
                // k runs on the new instance, not on this one, so none of this object's fields
                // change.
                ResetCoroutine resetCoroutine = (ResetCoroutine) i(continuation, scope);
                Unit unit = Unit.INSTANCE;
                resetCoroutine.k(unit);
                return unit;
            default:
                ResetCoroutine resetCoroutine2 = (ResetCoroutine) i(continuation, scope);
                Unit unit2 = Unit.INSTANCE;
                resetCoroutine2.k(unit2);
                return unit2;
        }
    }

    @Override
    public final Object k(Object obj) {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        ProfilesViewModel profilesViewModel = this.viewModel;
        switch (i) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                v6.m_2.m(obj);
                // LoadProfileData receives the view model, null and 1. k returns Unit right after
                // the call and never returns the COROUTINE_SUSPENDED value it reads.
                y9.z_2.s(profilesViewModel.scope, null, new LoadProfileData(profilesViewModel, null, 1), 3);
                return unit;
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                v6.m_2.m(obj);
                y9.z_2.s(profilesViewModel.scope, null, new LoadProfileData(profilesViewModel, null, 1), 3);
                return unit;
        }
    }
}
