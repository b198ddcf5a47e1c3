/*
 * Coroutine body with two variants, chosen by which constructor built it and stored in caseIndex.
 * Variant 0 invokes a callback once a numeric State has reached 1.0, unless muted. Variant 1
 * writes a self-contained YouTube IFrame player page, built from a Play's keys, into a WebView.
 * invoke follows the usual suspend-lambda path: create copies the same variant with the new
 * continuation, and invokeSuspend then runs it. Neither variant ever suspends, so each run
 * finishes in one call and returns Unit.
 */
package app.player;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.State;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import trailer.Play;

public final class YouTubePlayerLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 for the callback variant and 1 for the WebView variant; it selects the branch in invoke,
     * create and invokeSuspend.
     */
    public final int caseIndex;

    public final boolean muted;
    /**
     * target and source are untyped because their types depend on caseIndex: a Function0 and a
     * State for 0, a WebView and a Play for 1.
     */
    public final Object target;
    public final Object source;

    public YouTubePlayerLoader(boolean muted, Function0 action, State state, Continuation continuation) {
        super(2, continuation);
        this.caseIndex = 0;
        this.muted = muted;
        this.target = action;
        this.source = state;
    }

    public YouTubePlayerLoader(WebView webView, Play play, boolean muted, Continuation continuation) {
        super(2, continuation);
        this.caseIndex = 1;
        this.target = webView;
        this.source = play;
        this.muted = muted;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        switch (this.caseIndex) {
            case 0:
                // Both branches build a fresh instance bound to the given continuation, then start
                // it with Unit as the resumed value.
                return ((YouTubePlayerLoader) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((YouTubePlayerLoader) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Rebuilding through the matching constructor keeps caseIndex, because only the choice of
        // constructor sets it.
        switch (this.caseIndex) {
            case 0:
                boolean muted = this.muted;
                Function0 action = (Function0) this.target;
                State state = (State) this.source;
                return new YouTubePlayerLoader(muted, action, state, continuation);
            default:
                return new YouTubePlayerLoader((WebView) this.target, (Play) this.source, this.muted, continuation);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.caseIndex) {
            case 0:
                Object coroutineSingletons = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                // Rethrows if the resume value carries a failure, before any work is done.
                ResultKt.throwOnFailure(result);
                if (!this.muted) {
                    ProvidableCompositionLocal local = PlayerLocals.local;
                    // The State must hold a Number. For example, 0.99 skips the callback, while
                    // 1.0 or 1.5 invokes it.
                    if (((Number) ((State) this.source).getValue()).floatValue() >= 1.0f) {
                        ((Function0) this.target).invoke();
                    }
                }
                return Unit.INSTANCE;
            default:
                Object coroutineSingletons2 = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                ResultKt.throwOnFailure(result);
                WebView webView = (WebView) this.target;
                List keys = ((Play) this.source).getKeys();
                List<String> escapedKeys = new ArrayList<>(keys.size());
                for (Object key : keys) {
                    escapedKeys.add(escapeJs((String) key));
                }
                // The first key becomes the initial videoId. An empty key list makes first throw
                // NoSuchElementException, so the Play needs at least one key.
                String id = (String) CollectionsKt.first(escapedKeys);
                String quality = CollectionsKt.joinToString(escapedKeys, ",", "", "", -1, "...", key -> "'" + key + "'");
                // The page starts muted so autoplay can begin, and unmutes on ready unless muted.
                // In the YouTube IFrame API state 1 is playing and 0 is ended. onError moves on to
                // the next key and calls Dorvonor.error() once all keys have failed.
                String stringBuilder = ("<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n<style>html,body{margin:0;height:100%;background:#000;overflow:hidden}#p{position:absolute;inset:0;width:100%;height:100%}</style></head>\n<body><div id=\"p\"></div><script src=\"https://www.youtube.com/iframe_api\"></script><script>\nvar keys=[") +
                        quality +
                        "],at=0,player;\nfunction onYouTubeIframeAPIReady(){player=new YT.Player('p',{host:'https://www.youtube-nocookie.com',videoId:'" +
                        id +
                        "',\nplayerVars:{autoplay:1,mute:1,playsinline:1,controls:0,rel:0,iv_load_policy:3,fs:0,disablekb:1,cc_load_policy:0,modestbranding:1},\nevents:{onReady:function(e){e.target.mute();e.target.playVideo();" +
                        (this.muted ? "" : "e.target.unMute();") +
                        "},\nonStateChange:function(e){if(e.data===1)Dorvonor.playing();if(e.data===0)Dorvonor.ended();},\nonError:function(){at++;if(at<keys.length)player.loadVideoById(keys[at]);else Dorvonor.error();}}});}\nfunction sound(on){if(!player)return;if(on)player.unMute();else player.mute();}\n</script></body></html>";
                // The page also defines sound(on), which does nothing until the player exists and
                // otherwise mutes or unmutes it. The base URL gives the inline HTML the same
                // origin as the player's host option; the history URL is null.
                webView.loadDataWithBaseURL("https://www.youtube-nocookie.com", stringBuilder, "text/html", "utf-8", null);
                return Unit.INSTANCE;
        }
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
