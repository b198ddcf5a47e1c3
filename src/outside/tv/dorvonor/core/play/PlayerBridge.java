/*
 * Bundles several single-method callback contracts into one class, so a single instance can act as
 * scheduler, source builder, transport dialer and listener callback. Only invoke reads kind. The
 * other methods ignore kind and either forward straight to PlayerActivity, to WebSocketClient or
 * to a wrapper constructor, or do nothing, so they behave the same whatever kind was passed.
 */
package tv.dorvonor.core.play;

import b5.c0_2;
import b5.z_2;

import b7.c_2;

import java.util.List;
import java.util.Map;

import p4.x0_2;

import s4.o_2;

import tv.dorvonor.core.room.Dial;
import tv.dorvonor.core.room.Transport;
import tv.dorvonor.core.room.TransportEvents;
import tv.dorvonor.core.room.WebSocketClient;

import w4.k;

public final class PlayerBridge implements Scheduler, z_2, Dial, u0.d_2, m8.j_2, o_2 {
    public final int kind;

    public PlayerBridge(int kind) {
        this.kind = kind;
    }

    /**
     * Passes delay and action to PlayerActivity.dependOn and returns whatever that call returns.
     */
    @Override
    public o9.a_2 after(long delayMs, o9.a_2 action) {
        return PlayerActivity.dependOn(delayMs, action);
    }

    /**
     * The cast happens before wrapping, so an argument of any other type throws ClassCastException
     * here instead of inside the wrapper.
     */
    @Override
    public Object apply(Object x) {
        return new x4.e_2((s4.e_2) x);
    }

    /**
     * Declares c0_2 so that an exception of that type from buildSources reaches the caller; the
     * three arguments go across in the same order.
     */
    @Override
    public List b(String type, boolean clear, boolean thumbs) throws c0_2 {
        return PlayerActivity.buildSources(type, clear, thumbs);
    }

    /**
     * Does nothing, because this class holds no state beyond kind.
     */
    @Override
    public void cancel() {
    }

    @Override
    public void invoke(Object listener) {
        // Kinds 7 and 8 cast the listener to x0_2 and call it. Kinds 9 to 28 and every other
        // value, including 0 to 6, only cast to x4.l_2.
        switch (kind) {
            case 7:
                {
                    x0_2 player = (x0_2) listener;
                    // A fixed timeout message is wrapped in k with literal arguments and delivered
                    // to the listener's onPlayerError, with no further work in this branch.
                    c_2 error = new c_2("Player release timed out.");
                    player.onPlayerError(new k(2, error, 1003));
                    return;
                }
            case 8:
                ((x0_2) listener).onRenderedFirstFrame();
                return;
            case 9:
                ((x4.l_2) listener).getClass();
                return;
            case 10:
                ((x4.l_2) listener).getClass();
                return;
            case 11:
                ((x4.l_2) listener).getClass();
                return;
            case 12:
                ((x4.l_2) listener).getClass();
                return;
            case 13:
                ((x4.l_2) listener).getClass();
                return;
            case 14:
                ((x4.l_2) listener).getClass();
                return;
            case 15:
                ((x4.l_2) listener).getClass();
                return;
            case 16:
                ((x4.l_2) listener).getClass();
                return;
            case 17:
                ((x4.l_2) listener).getClass();
                return;
            case 18:
                ((x4.l_2) listener).getClass();
                return;
            case 19:
                ((x4.l_2) listener).getClass();
                return;
            case 20:
                ((x4.l_2) listener).getClass();
                return;
            case 21:
                ((x4.l_2) listener).getClass();
                return;
            case 22:
                ((x4.l_2) listener).getClass();
                return;
            case 23:
                ((x4.l_2) listener).getClass();
                return;
            case 24:
                ((x4.l_2) listener).getClass();
                return;
            case 25:
                ((x4.l_2) listener).getClass();
                return;
            case 26:
                ((x4.l_2) listener).getClass();
                return;
            case 27:
                ((x4.l_2) listener).getClass();
                return;
            case 28:
                ((x4.l_2) listener).getClass();
                return;
            default:
                ((x4.l_2) listener).getClass();
                return;
        }
    }

    @Override
    public Transport open(String url, Map headers, TransportEvents events) {
        // Hands the url, the raw header map and the event sink directly to WebSocketClient.open
        // and returns its Transport.
        return WebSocketClient.open(url, headers, events);
    }
}
