package app.player;

import u0.d1_2;

public final class ProviderHolder {
    public static final ProviderHolder INSTANCE = new ProviderHolder();
    /**
     * Built once during class initialization and shared by every user of this holder.
     */
    public static final d1_2 provider = u0.p_2.v(new DefaultCallback());
}
