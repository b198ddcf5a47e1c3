// Stand-in for a piece of the Android platform (not product code): Android's HttpURLConnection
// sends PATCH, the JDK's (the host of runs and tests here) refuses it with "Invalid HTTP method".
// The client renames profiles and devices with PATCH, so the stand-in lets the JDK's class accept
// the method by putting it in place of TRACE in the JDK's list of allowed methods.
package stub.backend

import java.net.HttpURLConnection

object JdkPatch {
    @Volatile private var done = false

    fun enable() = synchronized(this) {
        if (done) return
        val unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }
        val unsafe = unsafeField.get(null)
        val field = HttpURLConnection::class.java.getDeclaredField("methods")
        val unsafeClass = unsafe.javaClass
        val base = unsafeClass.getMethod("staticFieldBase", java.lang.reflect.Field::class.java).invoke(unsafe, field)
        val offset = unsafeClass.getMethod("staticFieldOffset", java.lang.reflect.Field::class.java).invoke(unsafe, field) as Long
        @Suppress("UNCHECKED_CAST")
        val methods = unsafeClass.getMethod("getObject", Any::class.java, Long::class.javaPrimitiveType).invoke(unsafe, base, offset) as Array<String>
        if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
        done = true
    }
}
