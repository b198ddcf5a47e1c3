/*
 * On each invoke, builds one of four results from a ProfileState2 and a string, chosen by colors.
 * The result is a Room2 event dispatched to the profile's EventStore, a SearchScreenState, a
 * BrowseState or a RowsScreenState. Variants 1 to 3 read the same three inputs from the profile
 * state: the ApiClient held in client.b, the profile id and the coroutine scope. Each pairs them
 * with the string, used as a query or a key.
 */
package app.screens;

import app.account.ReadyState2;
import app.account.SearchModel;

import api.ApiClient;

import browse.BrowseState;
import browse.RowsScreenState;

import app.ui.helpers.CompatHolder;

import editor.SearchScreenState;

import events.EventStore;

import app.home.HomeDataCoroutine;

import app.model.Room2;

import app.player.ProfileState2;

import tv.dorvonor.core.net.Profile;

import u0.d1_2;

public final class ActionFactory implements o9.a_2 {
    public final int colors;
    public final ProfileState2 state;
    public final String modifier;

    public ActionFactory(ProfileState2 state, String modifier, int colors) {
        this.colors = colors;
        this.state = state;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke() {
        switch (this.colors) {
            case 0:
                {
                    // Variant 0 returns z8.p_2.a after the dispatch, while the other variants
                    // return the new state object.
                    EventStore store = this.state.store;
                    String id = this.modifier;
                    store.dispatch(new Room2(id));
                    return z8.p_2.a;
                }
            case 1:
                {
                    Object presets = SearchModel.presets;
                    ProfileState2 profileState = this.state;
                    ApiClient client = (ApiClient) profileState.client.b;
                    Profile profile = profileState.profile;
                    String id = profile.getId();
                    y9.x_2 scope = profileState.scope;
                    String homeRegion = profile.getHomeRegion();
                    // A profile with a null home region gets an empty region string instead.
                    String region = homeRegion == null ? "" : homeRegion;
                    SearchModel searchModel = new SearchModel(id, region, client, scope);
                    String query = this.modifier;
                    // An empty string leaves the new model untouched. Any non-empty string, even a
                    // single space, goes through setQuery with true.
                    if (query.length() > 0) {
                        searchModel.setQuery(query, true);
                    }
                    return new SearchScreenState(searchModel);
                }
            case 2:
                {
                    ProfileState2 profileState = this.state;
                    ApiClient client = (ApiClient) profileState.client.b;
                    String id = profileState.profile.getId();
                    y9.x_2 scope = profileState.scope;
                    String key = this.modifier;
                    CompatHolder holder = new CompatHolder(id, key, client, scope);
                    return new BrowseState(holder);
                }
            default:
                {
                    ProfileState2 profileState = this.state;
                    ApiClient client = (ApiClient) profileState.client.b;
                    String id = profileState.profile.getId();
                    y9.x_2 scope = profileState.scope;
                    String key = this.modifier;
                    // Any colors value other than 0, 1 or 2 lands here, for example 3.
                    k2.b1_2 rows = new k2.b1_2(id, key, client, scope);
                    // Reset the state, then load the rows in the background
                    ((d1_2) rows.f).setValue(ReadyState2.INSTANCE);
                    y9.z_2.s(scope, null, new HomeDataCoroutine(rows, null, 2), 3);
                    return new RowsScreenState(rows);
                }
        }
    }
}
