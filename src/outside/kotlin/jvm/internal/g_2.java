/*
 * Single accessor, a, that returns a z8.c_2 value.
 */
package kotlin.jvm.internal;

public interface g_2 {
    z8.c_2 a();
}
