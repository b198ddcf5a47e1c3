/*
 * Contract for nodes that receive key events in a preview pass and a normal pass.
 */
package app.keyinput;

import android.view.KeyEvent;

import node.DelegatableNode;

public interface KeyInputHandler extends DelegatableNode {
    boolean onPreviewKeyEvent(KeyEvent event);
    boolean onKeyEvent(KeyEvent event);
}
