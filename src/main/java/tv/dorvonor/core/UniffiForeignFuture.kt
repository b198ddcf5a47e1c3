/*
 * Mirrors a native struct holding a Long handle and a free callback, in the field order JNA uses
 * for its memory layout.
 */
package tv.dorvonor.core

import com.sun.jna.Structure

@Structure.FieldOrder("handle", "free")
open class UniffiForeignFuture(
    @JvmField internal var handle: Long = 0.toLong(),
    @JvmField internal var free: UniffiForeignFutureFree? = null,
) : Structure() {
    class UniffiByValue(
        handle: Long = 0.toLong(),
        free: UniffiForeignFutureFree? = null,
    ): UniffiForeignFuture(handle,free,), Structure.ByValue

   /**
    * Copies both fields from another instance into this one.
    */
   internal fun uniffiSetValue(other: UniffiForeignFuture) {
        handle = other.handle
        free = other.free
   }
}
