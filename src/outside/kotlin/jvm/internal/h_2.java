/*
 * Extends z8.c_2 with getArity; a_2 answers it with the arity given to its constructor.
 */
package kotlin.jvm.internal;

public interface h_2 extends z8.c_2 {
    int getArity();
}
