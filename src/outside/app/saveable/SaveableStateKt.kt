/*
 * Remembers a value across composition and restores it from a SaveableStateRegistry under a key
 * taken from the composer's position. rememberSaveable keeps a SaveableHolder in one remembered
 * slot and a SaveableHolderUpdate in the next, then passes the update to sideEffect. The two
 * wrapper functions copy the inputs array and remap their change bits before they delegate. savor
 * and defaultSaver build CompatHolder savers.
 */
package app.saveable

import app.browse.SwitchLambda
import app.coroutine.SwitchFunction
import u0.Composer
import u0.ComposerKt
import u0.EffectsKt
import app.ui.helpers.CompatHolder
import java.util.Arrays

/**
 * The restore side is LambdaDispatch(0), which returns the saved value as it is.
 */
val defaultSaver =
    CompatHolder(
        7,
        SwitchLambda(21),
        LambdaDispatch(0)
    )

fun unsupportedSaveMessage(value: Any?): String {
    val valueKind = value.toString()
    return "$valueKind cannot be saved using the current SaveableStateRegistry. " +
        "The default implementation only supports types which can be stored " +
        "inside the Bundle. Please consider implementing a custom Saver for this class and " +
        "pass it to rememberSaveable()."
}

fun savor(
    save: (Any?, Any?) -> Any?,
    restore: (Any?) -> Any?
): CompatHolder = CompatHolder(
    7,
    SwitchFunction(3, save),
    restore
)

fun rememberSaveable(inputs: Array<Any?>, saver: Saver, init: () -> Any?, composer: Composer, changed: Int): Any? {
    // The key is the hash written in base 36, so a hash of 100 gives "2s".
    val finalKey = composer.compoundKeyHash.toString(36)
    val registry = composer.consume(SaveableStateRegistryKt.LocalSaveableStateRegistry) as SaveableStateRegistry?
    var remembered = composer.rememberedValue()
    val empty = ComposerKt.Empty
    if (remembered === empty) {
        val restoredValue = registry?.consumeRestored(finalKey)
        val restored = if (restoredValue != null) saver.restore(restoredValue) else null
        val initial = restored ?: init()
        val newHolder = SaveableHolder(saver, registry, finalKey, initial, inputs)
        composer.updateRememberedValue(newHolder)
        remembered = newHolder
    }
    val holder = remembered as SaveableHolder
    var value: Any? = null
    // The stored value is only reused while the inputs stay the same
    if (Arrays.equals(inputs, holder.inputs)) {
        value = holder.value
    }
    // A changed input and a stored null both lead to init() on this pass.
    if (value == null) {
        value = init()
    }
    // Kotlin's or on Booleans does not short-circuit, so every changed call here runs. With
    // changed 0x580, the 0x70 bits are 0, the xor gives 48, which is above 32, so the saver is
    // compared too.
    val invalid = composer.changed(holder) or ((((changed and 0x70) xor 0x30) > 32 && composer.changed(saver)) || (changed and 0x30) == 32) or composer.changed(registry) or composer.changedText(finalKey) or composer.changed(value) or composer.changed(inputs)
    var update = composer.rememberedValue()
    val result: Any?
    if (!invalid && update !== empty) {
        result = value
    } else {
        result = value
        val updater = SaveableHolderUpdate(holder, saver, registry, finalKey, result, inputs)
        composer.updateRememberedValue(updater)
        update = updater
    }
    @Suppress("UNCHECKED_CAST")
    EffectsKt.sideEffect(update as () -> Unit, composer)
    return result
}

fun rememberSaveableAuto(inputs: Array<Any?>, init: () -> Any?, composer: Composer, changed: Int): Any? {
    // For example, changed 0x10 shifts to 0x400, and masking it and joining 0x180 gives 0x580.
    return rememberSaveable(Arrays.copyOf(inputs, inputs.size), defaultSaver, init, composer, ((changed shl 6) and 0x1c00) or 0x180)
}

fun rememberSaveableWithSaver(inputs: Array<Any?>, saver: Saver, init: () -> Any?, composer: Composer, changed: Int): Any? {
    return rememberSaveable(Arrays.copyOf(inputs, inputs.size), saver, init, composer, ((changed shl 3) and 0x1c00) or 0x180)
}
