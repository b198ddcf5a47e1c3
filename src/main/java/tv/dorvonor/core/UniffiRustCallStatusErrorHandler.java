/*
 * Turns an error buffer received by value into a value of type E.
 */
package tv.dorvonor.core;

public interface UniffiRustCallStatusErrorHandler<E> {
    E lift(RustBuffer.ByValue errorBuf);
}
