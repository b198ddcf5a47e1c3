/*
 * Holds the two callbacks that KeyInputElement sets. Each pass wraps the KeyEvent and invokes the
 * matching callback.
 */
package app.keyinput;

import android.view.KeyEvent;

import functions.Callback1;

import modifier.ControlAction;

public final class KeyInputNode extends ControlAction implements KeyInputHandler {
    public Callback1 onPreviewKeyEvent;
    public Callback1 onKeyEvent;

    public KeyInputNode() {}

    @Override
    public boolean onPreviewKeyEvent(KeyEvent keyEvent) {
        // A null callback yields false. Otherwise the callback's result is cast to boolean, so a
        // null or non-Boolean return throws.
        return this.onPreviewKeyEvent != null && (boolean)this.onPreviewKeyEvent.invoke(new KeyEventWrapper(keyEvent)) != false;
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        return this.onKeyEvent != null && (boolean)this.onKeyEvent.invoke(new KeyEventWrapper(keyEvent)) != false;
    }

}
