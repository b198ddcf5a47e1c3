/*
 * Carries only the call status of a foreign future that returns nothing, so native code can still
 * report success or failure. UniffiByValue is the by-value form that JNA passes.
 */
package tv.dorvonor.core

import com.sun.jna.Structure

@Structure.FieldOrder("callStatus")
open class UniffiForeignFutureStructVoid(
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue(
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructVoid(callStatus,), Structure.ByValue

   internal fun uniffiSetValue(other: UniffiForeignFutureStructVoid) {
        callStatus = other.callStatus
   }
}
