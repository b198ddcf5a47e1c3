/*
 * Composable body that remembers an item state y and a layout state n1_2 across compositions,
 * attaches a prefetch effect when a host is given, and passes everything to i2.b0_2.a. Each
 * remembered slot follows one pattern: read P, compare with the sentinel u0.j_2.a, then create the
 * value and store it with l0 on first use. The scheduler comes from f1_2.a when set; otherwise it
 * is read from a tag on the current View. On each path, every a0 call is matched by one p(false)
 * call.
 */
package app.ui.compose;

import android.view.View;

import app.screens.ComposableDispatcher;
import app.ui.StateLambda;

import app.ui.compose.b_2;
import app.ui.compose.f1_2;
import app.ui.compose.i1_2;
import app.ui.compose.n0_2;
import app.ui.compose.o0_2;
import app.ui.compose.y;

import i2.n1_2;

import tv.dorvonor.tv.R;

public final class ItemPrefetchComposable implements o9.f_2 {
  public final n0_2 host;
  public final k1.o_2 modifier;
  public final FrameSource factory;
  public final u0.u0_2 context;

  public ItemPrefetchComposable(
      n0_2 stateHolder,
      k1.o_2 modifier,
      FrameSource factory,
      u0.u0_2 context) {
    this.host = stateHolder;
    this.modifier = modifier;
    this.factory = factory;
    this.context = context;
  }

  @Override
  public final Object b(Object saveableStateHolder, Object composer, Object ignore) {
    final h1.c_2 holder = (h1.c_2) saveableStateHolder;
    u0.e0_2 $composer = (u0.e0_2) composer;
    Object remembered = $composer.P();
    u0.c_2 empty = u0.j_2.a;
    // Only on the first composition: create the item state over a StateLambda of kind 3 and
    // remember it.
    if (remembered == empty) {
      remembered =
          new y(
              holder,
              new StateLambda(
                  context,
                  3));
      $composer.l0(remembered);
    }
    final y state = (y) remembered;
    Object rememberedLayout = $composer.P();
    if (rememberedLayout == empty) {
      rememberedLayout = new n1_2(new r0.k(state));
      $composer.l0(rememberedLayout);
    }
    final n1_2 layoutState = (n1_2) rememberedLayout;
    // Without a host, no scheduler or effect is set up, and only the marker group at 490 is
    // emitted.
    if (host != null) {
      $composer.a0(1743490539);
      PrefetchScheduler scheduler;
      $composer.a0(887527095);
      if ((scheduler = f1_2.a) != null) {
        $composer.a0(1345554384);
      } else {
        $composer.a0(1345603457);
        // Get the scheduler from the nearest View
        final View view = (View) $composer.j(l2.n0_2.f);
        boolean viewChanged = $composer.f(view);
        Object cached = $composer.P();
        // A different View or an empty slot forces a fresh tag lookup. Otherwise the remembered
        // scheduler is reused.
        if (viewChanged || cached == empty) {
          Object tag = view.getTag(R.id.compose_prefetch_scheduler);
          if (tag instanceof PrefetchScheduler) {
            cached = (PrefetchScheduler) tag;
          } else {
            cached = null;
          }
          // The View has no scheduler yet, so create a b_2 for it and store it in the tag. Later
          // compositions on the same View then find and share it.
          if (cached == null) {
            cached = new b_2(view);
            view.setTag(R.id.compose_prefetch_scheduler, cached);
          }
          $composer.l0(cached);
        }
        scheduler = (PrefetchScheduler) cached;
      }
      $composer.p(false);
      $composer.p(false);

      Object[] keys = {host, state, layoutState, scheduler};
      // Bitwise | rather than || makes every f and h call run on each composition, whatever the
      // earlier results were.
      boolean keysChanged = $composer.f(host) | $composer.h(state) | $composer.h(layoutState)
          | $composer.h(scheduler);
      Object effect = $composer.P();
      // The effect is rebuilt when any of host, state, layout state or scheduler changes, and
      // u0.p_2.f receives the same four objects as keys.
      if (keysChanged || effect == empty) {
        effect = new ContentLambda(host, state, layoutState, scheduler);
        $composer.l0(effect);
      }
      u0.p_2.f(keys, (o9.c_2) effect, $composer);
      $composer.p(false);
    } else {
      $composer.a0(1744076749);

      $composer.p(false);
    }
    int flags = o0_2.a;
    k1.o_2 superMod = modifier;
    if (host != null) {
      // With a host, the modifier is extended with an i1_2 for it. A null result from f keeps the
      // original modifier.
      k1.o_2 savedStateMod = superMod.f(new i1_2(host));
      if (savedStateMod != null) {
        superMod = savedStateMod;
      }
    }
    // The content dispatcher, kind 4 over state and factory, is recreated only when state or
    // factory changes.
    boolean invalid = $composer.f(state) | $composer.f(factory);
    Object mod = $composer.P();
    if (invalid || mod == empty) {
      mod =
          new ComposableDispatcher(
              4,
              state,
              factory);
      $composer.l0(mod);
    }

    // Hands over the remembered layout state, the combined modifier, the dispatcher as content and
    // a fixed flag of 8.
    i2.b0_2.a(layoutState, superMod, (o9.e_2) mod, $composer, 8);
    return z8.p_2.a;
  }
}
