/*
 * Composable lambda that holds a text label and a mode selecting which screen function receives
 * it. g casts its first argument to the composer. Most modes then call their function with a
 * change mask from p_2.E(1); mode 5 uses p_2.E(49). Mode 3 instead reads the second argument as
 * integer flags and may call V rather than rendering. The one-argument constructor fixes mode 3,
 * and the three-argument one takes the mode from its last argument. Every branch returns z8.p_2.a.
 */
package app.functions;

import app.editor.PersonComposables;
import app.editor.SearchScreenKt;
import app.entry.EntryScreens;
import app.entry.ProfileScreens;
import app.player2.RoomScreenKt;
import app.ui2.BrowseScreensKt;

import e7.Screens;

import o9.e_2;

import u0.e0_2;
import u0.p_2;

import za.SettingsScreens;

public final class DispatchingLambda implements e_2 {
  public final String name;
  public final int mode;

  public DispatchingLambda(String label) {
    this.mode = 3;
    this.name = label;
  }

  @Override
  public final Object g(Object r, Object s) {
    e0_2 composer = (e0_2) r;
    int changed;
    switch (mode) {
      case 0:
        changed = p_2.E(1);
        Screens.showTitle(name, composer, changed);
        break;
      case 1:
        changed = p_2.E(1);
        Screens.showBody(name, composer, changed);
        break;
      case 2:
        changed = p_2.E(1);
        SearchScreenKt.searchResults(name, composer, changed);
        break;
      case 3: {
        int flags = (Integer) s;
        // S receives the low flag bit and whether the two low bits differ from 2. For example,
        // flags 2 gives S(0, false), and flags 3 gives S(1, true). Rendering here passes 0 as the
        // change mask.
        if (composer.S(flags & 1, (flags & 3) != 2)) {
          SearchScreenKt.searchResults(name, composer, 0);
        } else {
          composer.V();
        }
        break;
      }
      case 4:
        changed = p_2.E(1);
        PersonComposables.renderPersonName(name, composer, changed);
        break;
      case 5:
        changed = p_2.E(49);
        android.support.v4.media.session.b_2.d(name, composer, changed);
        break;
      case 6:
        changed = p_2.E(1);
        BrowseScreensKt.episodeList(name, composer, changed);
        break;
      case 7:
        changed = p_2.E(1);
        ProfileScreens.showSectionLabel(name, composer, changed);
        break;
      case 8:
        changed = p_2.E(1);
        EntryScreens.showText(name, composer, changed);
        break;
      case 9:
        changed = p_2.E(1);
        EntryScreens.showSecondaryText(name, composer, changed);
        break;
      case 10:
        changed = p_2.E(1);
        RoomScreenKt.LoadingText(name, composer, changed);
        break;
      default:
        changed = p_2.E(1);
        SettingsScreens.showSettingsRow(name, composer, changed);
        break;

    }
    return z8.p_2.a;
  }

  public DispatchingLambda(String label, int unused, int mode) {
    this.mode = mode;
    this.name = label;
  }
}
