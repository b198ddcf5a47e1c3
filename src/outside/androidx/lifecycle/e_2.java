/*
 * Four owner callbacks default to no-ops, so implementers override only what they need.
 */
package androidx.lifecycle;

public interface e_2 extends t_2 {
    default void a(u_2 owner) {
    }

    default void e(u_2 owner) {
    }

    default void g(u_2 owner) {
    }

    default void h(u_2 owner) {
    }
}
