/*
 * Turns an unexpected error status into an InternalException, first freeing the error buffer it
 * receives.
 */
package tv.dorvonor.core

object UniffiNullRustCallStatusErrorHandler : UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
