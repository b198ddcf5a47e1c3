/*
 * Empty ScreenContent2 implementation; ProviderHolder uses a new instance of it as its starting
 * value.
 */
package app.player;

public final class DefaultCallback implements ScreenContent2 {

}
