/*
 * Decides, once per observer class, whether lifecycle callbacks reach it reflectively (1) or
 * through generated adapter constructors (2), and keeps that answer in typeCache and the matching
 * constructors in handlerCache. resolveCallbackType first looks for a class named after the
 * observer with a _LifecycleAdapter suffix. Failing that, it asks RoomSourceTask.instance whether
 * the class declares OnLifecycleEvent methods. Otherwise it recurses into observer superclasses
 * and interfaces and merges their constructor lists. invokeGeneratedConstructor then builds a
 * GeneratedAdapter from one of those constructors.
 */
package androidx.lifecycle

import app.media.ui.MediaUiUtils
import app.parse.StringUtils
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.HashMap

/**
 * Resolves and caches how an observer class receives its callbacks:
 * 1 for reflective callbacks, 2 for generated adapter constructors.
 */
object ClassesInfoCache {
    /**
     * Maps each resolved class to 1 or 2. Every normal return of resolveCallbackType writes an
     * entry here first, so each class is examined only once.
     */
    @JvmField
    val typeCache = HashMap<Class<*>, Int>()
    /**
     * Holds constructor lists only for classes typed 2: either one generated constructor or the
     * lists inherited from observer supertypes. resolveCallbackType dereferences entries with !!
     * because it relies on this.
     */
    @JvmField
    val handlerCache = HashMap<Class<*>, List<Any>>()

    /**
     * Calls the one-argument constructor with the observer and casts the result. Each of the three
     * reflective failures is rewrapped as a RuntimeException, so callers see no checked
     * exceptions.
     */
    @JvmStatic
    fun invokeGeneratedConstructor(constructor: Constructor<*>, observer: LifecycleObserverBase): GeneratedAdapter {
        try {
            return constructor.newInstance(observer) as GeneratedAdapter
        }
        catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }
        catch (e1: InstantiationException) {
            throw RuntimeException(e1)
        }
        catch (e2: InvocationTargetException) {
            throw RuntimeException(e2)
        }
    }

    @JvmStatic
    fun resolveCallbackType(klass: Class<*>): Int {
        val cached = typeCache[klass]
        if (cached != null) {
            return cached
        }

        // Anonymous and local classes have no canonical name, so no adapter name can be built for
        // them, and they fall back to reflection.
        val canonicalName = klass.getCanonicalName()
        if (canonicalName == null) {
            typeCache[klass] = 1
            return 1
        }

        var generatedConstructor: Constructor<*>? = null
        try {
            val pkg = klass.getPackage()
            val packageName = pkg?.getName() ?: ""
            // Example: canonical name com.example.Outer.Inner in package com.example loses the
            // package prefix and its dot to become Outer.Inner. Dots then become underscores, and
            // the lookup is com.example.Outer_Inner_LifecycleAdapter.
            var fullClassName = if (packageName.isEmpty()) canonicalName else canonicalName.substring(packageName.length + 1)
            fullClassName = StringUtils.replace(fullClassName, ".", "_")
            val generatedName = fullClassName + "_LifecycleAdapter"
            val finalName = if (packageName.isEmpty()) generatedName else "$packageName.$generatedName"
            val generatedClass = Class.forName(finalName)
            // The adapter must declare a constructor taking exactly the observer class. If the
            // adapter class exists but lacks one, the NoSuchMethodException below is rethrown
            // instead of falling back.
            generatedConstructor = generatedClass.getDeclaredConstructor(klass)
            if (!generatedConstructor.isAccessible) {
                generatedConstructor.setAccessible(true)
            }
        }
        catch (e: ClassNotFoundException) {
            // A missing adapter class is not an error; it leads on to the annotation checks.
            generatedConstructor = null
        }
        catch (e: NoSuchMethodException) {
            throw RuntimeException(e)
        }

        if (generatedConstructor != null) {
            handlerCache[klass] = MediaUiUtils.singletonListOf(generatedConstructor)
            typeCache[klass] = 2
            return 2
        }

        // Annotation scan results are kept separately in
        // RoomSourceTask.instance.hasLifecycleMethods, and a null entry means no answer is stored
        // there yet.
        val info = RoomSourceTask.instance
        var hasAnnotations = info.hasLifecycleMethods[klass]
        if (hasAnnotations == null) {
            val methods = try {
                klass.getDeclaredMethods()
            }
            catch (e2: NoClassDefFoundError) {
                // getDeclaredMethods throws NoClassDefFoundError when a method signature refers to
                // a class missing at runtime; the error is rethrown with guidance.
                throw IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.", e2)
            }

            hasAnnotations = false
            // The first annotated method triggers createInfo with the full method array and ends
            // the scan. Only a negative result is written back here.
            for (method in methods) {
                if (method.getAnnotation(OnLifecycleEvent::class.java) != null) {
                    info.createInfo(klass, methods)
                    hasAnnotations = true
                    break
                }
            }
            if (hasAnnotations == false) {
                info.hasLifecycleMethods[klass] = false
            }
        }

        // Annotated callbacks are dispatched reflectively.
        if (hasAnnotations == true) {
            typeCache[klass] = 1
            return 1
        }

        // Stays null unless some observer supertype resolves to 2, so a null list at the end means
        // the class is typed 1.
        var mergedHandlers: MutableList<Any>? = null
        val superclass = klass.getSuperclass()
        // Only supertypes that are themselves LifecycleObserverBase count. The recursion fills
        // both caches for the superclass first, which is what makes the !! below hold when it
        // returned 2.
        if (superclass != null && LifecycleObserverBase::class.java.isAssignableFrom(superclass)) {
            // If any observer supertype needs reflection, this class is typed 1 as well, so
            // generated and reflective dispatch are never combined for one class.
            if (resolveCallbackType(superclass) == 1) {
                typeCache[klass] = 1
                return 1
            }
            mergedHandlers = ArrayList(handlerCache[superclass]!!)
        }

        // Interface constructor lists are appended after the superclass list, in getInterfaces
        // order, and entries shared by several supertypes are kept twice.
        val interfaces = klass.getInterfaces()
        for (iface in interfaces) {
            if (LifecycleObserverBase::class.java.isAssignableFrom(iface)) {
                if (resolveCallbackType(iface) == 1) {
                    typeCache[klass] = 1
                    return 1
                }
                if (mergedHandlers == null) {
                    mergedHandlers = ArrayList()
                }
                mergedHandlers.addAll(handlerCache[iface]!!)
            }
        }

        if (mergedHandlers != null) {
            handlerCache[klass] = mergedHandlers
            typeCache[klass] = 2
            return 2
        }
        // Reached when there is no adapter, no annotated method and no observer supertype.
        typeCache[klass] = 1
        return 1
    }
}
