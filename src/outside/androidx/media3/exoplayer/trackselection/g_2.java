/*
 * Serves two roles depending on how it was built. As an AsyncTransform, apply() treats the three
 * stored objects as a CommandHost, a ClientInfo and a request, wraps the incoming value in a task,
 * posts it to the host's handler and returns a SettableResult handed to that posted task. As a
 * p_2, g() treats them as parameters and two strings and builds one o_2 per track. The kind field
 * only steers apply().
 */
package androidx.media3.exoplayer.trackselection;

import android.os.Handler;

import java.util.List;

import collect.EmptyCodecList;
import collect.ImmutableListBuilder;
import collect.MediaCodecListBuilder;

import concurrent.AsyncTransform;
import concurrent.PendingResult;
import concurrent.SettableResult;

import app.dispatch.DispatchRunnable;

import media.AnswerTask;

import playback.ClientInfo;
import playback.CommandHost;
import playback.CommandRequest;
import playback.CommandResult;
import playback.ItemListTask;
import playback.ItemRequest;
import playback.StatusResult;

import tasks.TaskRunnable;

import util.Util;

public final class g_2 implements p_2, AsyncTransform {
    public final int i;
    public final Object j;
    public final Object k;
    public final Object l;

    /**
     * The kind comes last, after the three objects it decides how to interpret.
     */
    public g_2(Object first, Object second, Object third, int kind) {
        this.i = kind;
        this.j = first;
        this.k = second;
        this.l = third;
    }

    @Override
    public PendingResult apply(Object obj) {
        // g() ignores kind, so an instance used for tracks must hold an m_2 and two Strings, or
        // the casts there throw ClassCastException.
        int kind = this.i;
        Object third = this.l;
        Object second = this.k;
        Object first = this.j;
        switch (kind) {
            case 1: {
                CommandHost host = (CommandHost) first;
                ClientInfo client = (ClientInfo) second;
                CommandRequest request = (CommandRequest) third;
                // For kind 1 the incoming value must be a CommandResult.
                CommandResult result = (CommandResult) obj;
                Handler handler = host.handler;
                TaskRunnable task = new TaskRunnable(host, request, result, 11);
                DispatchRunnable dispatch = new DispatchRunnable(host, client, task);
                StatusResult status = new StatusResult(0);
                String deviceInfo = Util.DEVICE_INFO;
                SettableResult future = new SettableResult();
                // The work runs later on the host's handler thread; this method returns the future
                // at once.
                Util.post(handler, new TaskRunnable(future, dispatch, status, 6));
                return future;
            }
            // Every kind other than 1 lands here and expects a List plus an ItemRequest.
            default: {
                CommandHost host = (CommandHost) first;
                ClientInfo client = (ClientInfo) second;
                ItemRequest request = (ItemRequest) third;
                List list = (List) obj;
                Handler handler = host.handler;
                ItemListTask task = new ItemListTask(host, request, client, list, 6);
                DispatchRunnable dispatch = new DispatchRunnable(host, client, task);
                StatusResult status = new StatusResult(0);
                String deviceInfo = Util.DEVICE_INFO;
                SettableResult future = new SettableResult();
                // Same posting path as kind 1, differing only in the task the dispatch wraps.
                Util.post(handler, new TaskRunnable(future, dispatch, status, 6));
                return future;
            }
        }
    }

    @Override
    public EmptyCodecList g(int groupIndex, AnswerTask group, int[] support) {
        m_2 parameters = (m_2) this.j;
        String firstText = (String) this.k;
        String secondText = (String) this.l;
        MediaCodecListBuilder builder = ImmutableListBuilder.builder();
        for (int i2 = 0; i2 < group.length; i2++) {
            // support must hold an entry for each track in the group.
            builder.add(new o_2(groupIndex, group, i2, parameters, support[i2], firstText, secondText));
        }
        return builder.build();
    }
}
