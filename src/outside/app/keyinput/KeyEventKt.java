/*
 * Turns Android KeyEvents into the values the key-input layer uses and attaches key handlers to a
 * Modifier chain through KeyInputElement.
 */
package app.keyinput;

import android.view.KeyEvent;

import functions.Callback1;

import modifier.Modifier;

public abstract class KeyEventKt {
    public static final int getKeyEventType(KeyEvent keyEvent) {
        int n = keyEvent.getAction();
        // ACTION_DOWN (0) maps to 2, ACTION_UP (1) maps to 1, and any other action maps to 0.
        switch (n) {
            case 0: {
                return 2;
            }
            case 1: {
                return 1;
            }
        }
        return 0;
    }

    public static final long getKey(KeyEvent keyEvent) {
        return KeyEventKt.packKeyCode(keyEvent.getKeyCode());
    }

    // Key code in the upper 32 bits, zero in the lower 32; the value read from KeyMasks is not used.
    public static final long packKeyCode(int n) {
        int base = KeyMasks.BASE;
        // For key code 4 this gives 4L << 32 = 17179869184.
        return (long) n << 32 | 0 & 0xFFFFFFFFL;
    }

    /**
     * The preview handler fills the first slot and leaves the normal one null; onKeyEvent does the
     * reverse.
     */
    public static final Modifier onPreviewKeyEvent(Modifier modifier, Callback1 handler) {
        return modifier.then(new KeyInputElement(handler, null));
    }

    public static final Modifier onKeyEvent(Modifier modifier, Callback1 handler) {
        return modifier.then(new KeyInputElement(null, handler));
    }
}
