/*
 * Interface that extends androidx.lifecycle.u_2 and must supply an OnBackPressedDispatcher.
 */
package app.dispatch;

public interface OnBackPressedDispatcherOwner extends androidx.lifecycle.u_2 {

   OnBackPressedDispatcher getOnBackPressedDispatcher();
}
