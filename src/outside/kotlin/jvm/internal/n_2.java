/*
 * Reference object with no bound receiver, built from owner, name and signature plus a fixed 1
 * passed to p_2; computeReflected returns the object itself.
 */
package kotlin.jvm.internal;

public final class n_2 extends p_2 implements u9.f_2 {
    public n_2(Class owner, String name, String signature) {
        super(c_2.NO_RECEIVER, owner, name, signature, 1);
    }

    @Override
    public final u9.b_2 computeReflected() {
        v_2.a.getClass();
        return this;
    }

    public final void d() {
        ((n_2) (u9.f_2) getReflected()).d();
    }

    @Override
    public final Object invoke(Object receiver) {
        d();
        throw null;
    }
}
