/*
 * Carries a pair of key handlers for a modifier chain. create() builds a KeyInputNode holding
 * them, and update() overwrites both handlers on a node it is given. equals and hashCode depend
 * only on the two handlers, so elements built from the same callback objects compare equal.
 */
package app.keyinput;

import functions.Callback1;

import modifier.ControlAction;

import node.NodeElement;

final class KeyInputElement extends NodeElement {
    public final Callback1 onPreviewKeyEvent;
    public final Callback1 onKeyEvent;

    public KeyInputElement(Callback1 onPreviewKeyEvent, Callback1 onKeyEvent) {
        this.onPreviewKeyEvent = onPreviewKeyEvent;
        this.onKeyEvent = onKeyEvent;
    }

    @Override
    public ControlAction create() {
        KeyInputNode keyInputNode = new KeyInputNode();
        keyInputNode.onPreviewKeyEvent = this.onPreviewKeyEvent;
        keyInputNode.onKeyEvent = this.onKeyEvent;
        return keyInputNode;
    }

    @Override
    public void update(ControlAction controlAction) {
        // The cast assumes the node came from create(); any other ControlAction throws
        // ClassCastException.
        KeyInputNode keyInputNode = (KeyInputNode)controlAction;
        keyInputNode.onPreviewKeyEvent = this.onPreviewKeyEvent;
        keyInputNode.onKeyEvent = this.onKeyEvent;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyInputElement)) {
            return false;
        }
        KeyInputElement keyInputElement = (KeyInputElement)obj;
        // The handlers are compared by identity, not with equals, so two separately created but
        // identical lambdas make the elements unequal.
        if (this.onPreviewKeyEvent != keyInputElement.onPreviewKeyEvent) {
            return false;
        }
        if (this.onKeyEvent != keyInputElement.onKeyEvent) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Callback1 previewKeyEventLambda = this.onPreviewKeyEvent;
        int previewKeyEventLambdaHash = (previewKeyEventLambda != null ? previewKeyEventLambda.hashCode() : 0);
        int keyEventLambdaHash = this.onKeyEvent != null ? this.onKeyEvent.hashCode() : 0;
        // A null handler counts as 0. For example, handler hashes 5 and 7 give 5 * 31 + 7 = 162.
        return previewKeyEventLambdaHash * 31 + keyEventLambdaHash;
    }
}
