/*
 * Carries a foreign future's pointer result and its call status, in the field order native code
 * reads. returnValue starts as Pointer.NULL, and UniffiByValue is the by-value form that JNA
 * passes.
 */
package tv.dorvonor.core

import com.sun.jna.Structure

@Structure.FieldOrder("returnValue", "callStatus")
open class UniffiForeignFutureStructPointer(
    @JvmField internal var returnValue: com.sun.jna.Pointer? = com.sun.jna.Pointer.NULL,
    @JvmField internal var callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    class UniffiByValue(
        returnValue: com.sun.jna.Pointer? = com.sun.jna.Pointer.NULL,
        callStatus: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureStructPointer(returnValue,callStatus,), Structure.ByValue

   /**
    * Takes over both fields of other, pointer included.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureStructPointer) {
        returnValue = other.returnValue
        callStatus = other.callStatus
   }
}
