package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.util.LongSparseArray;

import mediasource.SelectionHandler;

import videoevents.FrameListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import statebox.StateHolder;

import lifecyclebind.LifecycleBinding;

import mediacommon.StateTransform;
import mediacommon.PeriodData;
import mediacommon.TimelineData;
import mediacommon.MetadataBlock;
import mediacommon.PlayerError;
import mediacommon.TrackState;
import mediacommon.FrameSize;

import mediautil.Platform;
import mediautil.WakeLockHolder;

import mediasession.PlayerListenerBridge;
import mediasession.ControllerRegistry;
import mediasession.SessionCore;
import mediasession.PlayerSnapshot;
import mediasession.CommandSet;
import mediasession.WrappedPlayer;
import mediasession.CommandResult;
import mediasession.ControllerHandle;
import mediasession.PendingConnection;
import mediasession.LegacySessionStub;

import tv.dorvonor.core.play.Play;
import tv.dorvonor.core.play.PlayerActivity;
import tv.dorvonor.core.room.ChatState;
import tv.dorvonor.core.room.SessionState;
import tv.dorvonor.core.ui.RoomPanel;

import observable.MutableState2;

import app.ui.helpers.CompatHolder;

import playback.CombinedTimeline;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    public DispatchRunnable(SessionCore target, ControllerHandle controller, Runnable argument) {
        this.type = 20;
        this.target = target;
        this.argument = argument;
    }


    @Override
    public final void run() {
        int i = this.type;
        Object source = this.target;
        switch(i) {
        case 0: {
            ComponentActivity activity = (ComponentActivity)source;
            OnBackPressedDispatcher dispatcher = (OnBackPressedDispatcher)this.argument;
            activity.getLifecycle().a(new OnBackPressedObserver(0, dispatcher, activity));
            break;
        }
        case 1:
            ((mediautil.ValueSink)source).accept(this.argument);
            break;
        case 2:
            ((SelectionHandler)source).onSelected((trackselect.SelectionResult)this.argument);
            break;
        case 3: {
            CompatHolder holder = (CompatHolder)source;
            FrameSize size = (FrameSize)this.argument;
            videoevents.FrameEventDispatcher eventDispatcher = (videoevents.FrameEventDispatcher)holder.secondary;
            eventDispatcher.listener.onVideoSizeChanged(size);
            break;
        }
        case 4: {
            refs.ValueRef ref = (refs.ValueRef)source;
            FrameSize size = (FrameSize)this.argument;
            String info = Platform.INFO;
            playback.PlaybackEngine engine = ((playback.EngineListener)((FrameListener)ref.value)).engine;
            engine.frameSize = size;
            engine.listeners.send(25, new playback.FrameSizeEvent(size));
            break;
        }
        case 5: {
            refs.ValueRef ref = (refs.ValueRef)source;
            playback.DecoderStats stats = (playback.DecoderStats)this.argument;
            synchronized(stats) {
                ;
            }

            String info = Platform.INFO;
            analytics.AnalyticsHub hub = ((playback.EngineListener)((FrameListener)ref.value)).engine.analytics;
            analytics.EventStamp stamp = hub.eventTimeFor((mediasource.PeriodKey)hub.queueTracker.currentPeriodId);
            hub.report(stamp, 1020, new analytics.CountersReport(stamp, stats));
            break;
        }
        case 6: {
            refs.ValueRef ref = (refs.ValueRef)source;
            playback.AudioTrackEvent event = (playback.AudioTrackEvent)this.argument;
            String info = Platform.INFO;
            FrameListener listener = (FrameListener)ref.value;
            eventbridge.EventBridge.deliver(((playback.EngineListener)listener).engine.audioEvents, event);
            break;
        }
        case '\u0007': {
            LifecycleBinding binding = (LifecycleBinding)source;
            androidx.lifecycle.p_2 lifecycle = (androidx.lifecycle.p_2)this.argument;
            if(!binding.disposed) {
                binding.lifecycle = lifecycle;
                lifecycle.a(binding);
            }
            break;
        }
        case '\b': {
            sparsestore.SparseStore store = (sparsestore.SparseStore)source;
            android.support.v4.media.session.b_2.J(store, (LongSparseArray)this.argument);
            break;
        }
        case 9:
            ((fonts.TypefaceTarget)source).onTypeface((Typeface)this.argument);
            break;
        case '\n': {
            Context context = (Context)source;
            mediautil.ReadyCallback callback = (mediautil.ReadyCallback)this.argument;
            app.media.ui.MediaUiUtils.audioManager = (AudioManager)context.getSystemService("audio");
            callback.onReady();
            break;
        }
        case '\u000b': {
            StateHolder holder = (StateHolder)source;
            StateTransform transform = (StateTransform)this.argument;
            Object newState = transform.apply(holder.state);
            holder.state = newState;
            mediautil.StateChangeTask task = new mediautil.StateChangeTask(holder, newState, 1);
            mediautil.LooperHandler handler = (mediautil.LooperHandler)holder.handler;
            if(handler.androidHandler.getLooper().getThread().isAlive()) {
                handler.post(task);
            }
            break;
        }
        case '\f': {
            mediautil.NetworkStateMonitor monitor = (mediautil.NetworkStateMonitor)source;
            Context context = (Context)this.argument;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(new mediautil.ConnectivityReceiver(0, monitor), filter);
            break;
        }
        case '\r': {
            mediautil.ConnectivityReceiver receiver = (mediautil.ConnectivityReceiver)source;
            Context context = (Context)this.argument;
            mediautil.NetworkStateMonitor monitor = (mediautil.NetworkStateMonitor)receiver.monitor;
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            // Maps the active connection to a network type code; 0 when it cannot be determined.
            int networkType = 0;
            if(connectivityManager != null) {
                NetworkInfo networkInfo;
                resolve: {
                    try {
                        networkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException e) {
                        networkType = 0;
                        break resolve;
                    }

                    if(networkInfo == null || !networkInfo.isConnected()) {
                        networkType = 1;
                        break resolve;
                    }

                    int connectionType = networkInfo.getType();
                    if(connectionType == 1) {
                        networkType = 2;
                    } else if(connectionType == 6) {
                        networkType = 5;
                    } else if(connectionType == 9) {
                        networkType = 7;
                    } else if(connectionType != 0 && connectionType != 4 && connectionType != 5) {
                        networkType = 8;
                    } else {
                        switch(networkInfo.getSubtype()) {
                        case 1:
                        case 2:
                            networkType = 3;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                            networkType = 4;
                            break;
                        case 13:
                            networkType = 5;
                            break;
                        case 18:
                            networkType = 2;
                            break;
                        case 20:
                            if(Build.VERSION.SDK_INT >= 29) {
                                networkType = 9;
                            } else {
                                networkType = 0;
                            }
                            break;
                        default:
                            networkType = 6;
                            break;
                        }
                    }
                }
            }

            if(Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
                    mediautil.DisplayCallback displayCallback = new mediautil.DisplayCallback(monitor);
                    telephonyManager.registerTelephonyCallback(monitor.executor, displayCallback);
                    telephonyManager.unregisterTelephonyCallback(displayCallback);
                } catch (RuntimeException e) {
                    monitor.setNetworkType(5);
                }
            } else {
                monitor.setNetworkType(networkType);
            }
            break;
        }
        case '\u000e': {
            futures.BaseFuture future = (futures.ForwardingFuture)source;
            Future task = (futures.ScheduledTask)this.argument;
            if(future.state instanceof futures.Cancellation) {
                task.cancel(false);
            }
            break;
        }
        case '\u000f': {
            WakeLockHolder holder = (WakeLockHolder)source;
            AtomicBoolean shouldRelease = (AtomicBoolean)this.argument;
            refs.ValueRef lockRef = holder.lockRef;
            if(shouldRelease.get()) {
                new Thread(new DispatchRunnable(16, lockRef, shouldRelease), "ExoPlayer:WakeLockManager").start();
            }
            break;
        }
        case '\u0010': {
            refs.ValueRef lockRef = (refs.ValueRef)source;
            AtomicBoolean shouldRelease = (AtomicBoolean)this.argument;
            synchronized(lockRef) {
                if(shouldRelease.get()) {
                    PowerManager.WakeLock wakeLock = (PowerManager.WakeLock)lockRef.value;
                    if(wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
            break;
        }
        case '\u0011': {
            ConnectivityManager connectivity = (ConnectivityManager)source;
            MutableState2 onlineState = (MutableState2)this.argument;
            app.player2.OfflineBanner banner = app.player2.OfflineBanner.instance;
            NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
            boolean online;
            if(capabilities != null && capabilities.hasCapability(12)) {
                online = true;
            } else {
                online = false;
            }

            onlineState.setValue(online);
            break;
        }
        case '\u0012':
            ((fonts.FontResultNode)source).handle((mediasession.SessionAction)this.argument);
            break;
        case '\u0013': {
            PendingConnection connection = (PendingConnection)source;
            mediasession.ConnectionHost host = (mediasession.ConnectionHost)this.argument;
            if(!connection.closed) {
                host.connect(connection);
            }
            break;
        }
        case '\u0014': {
            SessionCore core = (SessionCore)source;
            Runnable task = (Runnable)this.argument;
            task.run();
            break;
        }
        case '\u0015': {
            SessionCore core = (SessionCore)source;
            WrappedPlayer player = (WrappedPlayer)this.argument;
            LegacySessionStub stub = core.legacyStub;
            core.player = player;
            PlayerListenerBridge listener = new PlayerListenerBridge(core, player);
            player.addListener(listener);
            core.playerListener = listener;

            try {
                stub.callbacks.onPlayerChanged(0, player);
            } catch (RemoteException e) {
                mediautil.Logger.error("MediaSessionImpl", "Exception in using media1 API", e);
            }

            ((app.ui.helpers.CompatSessionImpl)stub.sessionCompat.impl).mediaSession.setActive(true);
            core.playerSnapshot = new PlayerSnapshot(player.getPlayerError(), 0, player.createSessionPositionInfo(), player.createPositionInfo(), player.createPositionInfo(), 0, player.getPlaybackParameters(), player.getRepeatMode(), player.getShuffleModeEnabled(), player.getFrameSize(), player.getTimeline(), 0, player.isCommandAvailable(18)? player.getPlaylistMetadata():MetadataBlock.EMPTY, player.isCommandAvailable(22)? player.getVolume():1.0F, 1.0F, player.isCommandAvailable(21)? player.getAudioAttributes():mediacommon.AudioSetup.DEFAULT, 0, player.isCommandAvailable(28)? player.getCurrentCues():captions.CaptionList.EMPTY, player.getDeviceInfo(), player.isCommandAvailable(23)? player.getDeviceVolume():0, player.isDeviceMuted(), player.getPlayWhenReady(), 1, player.getPlaybackSuppressionReason(), player.getPlaybackState(), player.isPlaying(), player.isLoading(), player.getMediaMetadata(), player.getSeekBackIncrement(), player.getSeekForwardIncrement(), player.getMaxSeekToPreviousPosition(), player.isCommandAvailable(30)? player.getCurrentTracks():TrackState.EMPTY, player.getTrackSelectionParameters());
            core.onCommandsChanged(player.getAvailableCommands());
            break;
        }
        case '\u0016': {
            futures.DoneFuture future = (futures.DoneFuture)source;
            ResultReceiver resultReceiver = (ResultReceiver)this.argument;
            CommandResult result;
            resolve: {
                Exception failure;
                try {
                    // Keeps the checked catch clauses below valid.
                    if(false) {
                        throw (ExecutionException)null;
                    }
                    if(false) {
                        throw (InterruptedException)null;
                    }
                    result = (CommandResult)future.value;
                    android.support.v4.media.session.b_2.v(result, "SessionResult must not be null");
                    break resolve;
                } catch (CancellationException e) {
                    mediautil.Logger.warn("MediaSessionLegacyStub", "Custom command cancelled", e);
                    result = new CommandResult(1);
                    break resolve;
                } catch (ExecutionException e) {
                    failure = e;
                } catch (InterruptedException e) {
                    failure = e;
                }

                mediautil.Logger.warn("MediaSessionLegacyStub", "Custom command failed", failure);
                result = new CommandResult(-1);
            }

            resultReceiver.send(result.resultCode, result.extras);
            break;
        }
        case '\u0017': {
            SessionCore core = (SessionCore)source;
            Intent intent = (Intent)this.argument;
            ControllerHandle controller = core.currentController();
            if(!core.handleMediaButtonIntent(controller == null? ControllerRegistry.controllerFor(intent):controller, intent)) {
                mediautil.Logger.debug("MSessionService", "Ignored unrecognized media button intent.");
            }
            break;
        }
        case '\u0018': {
            ControllerRegistry registry = (ControllerRegistry)source;
            CommandSet commands = (CommandSet)this.argument;
            registry.recordFor(commands).commands = commands;
            break;
        }
        case '\u0019':
            PlayerActivity.onPlayerErrorLogged((Play)source, (PlayerError)this.argument);
            break;
        case '\u001a':
            RoomPanel.onChatState((RoomPanel)source, (ChatState)this.argument);
            break;
        case '\u001b':
            RoomPanel.onSessionUpdated((RoomPanel)source, (SessionState)this.argument);
            break;
        case '\u001c': {
            playback.PlaybackEngine engine = (playback.PlaybackEngine)source;
            playbackupdate.StatusUpdate update = (playbackupdate.StatusUpdate)this.argument;
            int remainingAcks = engine.pendingOperationAcks - update.operationAcks;
            engine.pendingOperationAcks = remainingAcks;
            if(update.hasDiscontinuity) {
                engine.pendingDiscontinuityReason = update.discontinuityReason;
                engine.hasPendingDiscontinuity = true;
            }

            if(remainingAcks == 0) {
                TimelineData newTimeline = ((playback.PlaybackStatus)update.status).timeline;
                if(!engine.status.timeline.isEmpty() && newTimeline.isEmpty()) {
                    engine.maskingIndex = -1;
                    engine.maskingPositionMs = 0L;
                }

                long positionUs;
                int windowIndex;
                boolean discontinuity;
                if(!newTimeline.isEmpty()) {
                    List timelines = Arrays.asList(((CombinedTimeline)newTimeline).timelines);
                    android.support.v4.media.session.b_2.B(timelines.size() == engine.sources.size());

                    for(int index = 0; index < timelines.size(); ++index) {
                        ((playback.SourceEntry)engine.sources.get(index)).timeline = (TimelineData)timelines.get(index);
                    }
                }

                if(engine.hasPendingDiscontinuity) {
                    boolean bothEmpty;
                    if(((playback.PlaybackStatus)update.status).timeline.isEmpty() && engine.status.timeline.isEmpty()) {
                        bothEmpty = true;
                    } else {
                        bothEmpty = false;
                    }

                    boolean samePeriod = ((playback.PlaybackStatus)update.status).periodId.matches(engine.status.periodId);
                    boolean samePosition;
                    if(((playback.PlaybackStatus)update.status).requestedPositionUs == engine.status.positionUs) {
                        samePosition = true;
                    } else {
                        samePosition = false;
                    }

                    if(bothEmpty || samePeriod && samePosition) {
                        discontinuity = false;
                    } else {
                        discontinuity = true;
                    }

                    if(discontinuity) {
                        windowIndex = engine.currentIndex();
                        if(!newTimeline.isEmpty() && !((playback.PlaybackStatus)update.status).periodId.isAd()) {
                            playback.PlaybackStatus status = (playback.PlaybackStatus)update.status;
                            mediasource.PeriodKey periodId = status.periodId;
                            long requestedPositionUs = status.requestedPositionUs;
                            Object periodUid = periodId.uid;
                            PeriodData period = engine.period;
                            newTimeline.fillPeriod(periodUid, period);
                            positionUs = requestedPositionUs + period.offsetUs;
                        } else {
                            positionUs = ((playback.PlaybackStatus)update.status).requestedPositionUs;
                        }
                    } else {
                        positionUs = -9223372036854775807L;
                        windowIndex = -1;
                    }
                } else {
                    windowIndex = -1;
                    positionUs = -9223372036854775807L;
                    discontinuity = false;
                }

                engine.hasPendingDiscontinuity = false;
                engine.applyStatus((playback.PlaybackStatus)update.status, 1, discontinuity, engine.pendingDiscontinuityReason, positionUs, windowIndex, false);
            }
            break;
        }
        default: {
            analytics.MetricsSessionReporter reporter = (analytics.MetricsSessionReporter)source;
            TrackChangeEvent event = (TrackChangeEvent)this.argument;
            reporter.playbackSession.reportTrackChangeEvent(event);
        }
        }

    }
}
