/*
 * Maps a branch number to one small function, so a single class can stand in for many lambdas.
 * invoke casts its argument to the type that branch expects and returns that branch's result. The
 * branches cover text deletion, gradient drawing, semantics flags, scroller state, annotation
 * ranges, listener dispatch and activity lookup. Several branches only cast the argument and
 * return Unit. The only state reached across calls is SubscriptionRegistry, which is read under
 * its lock. An argument of the wrong type ends in ClassCastException.
 */
package app.saveable

import a3.DeleteSurroundingText
import a3.TextInputSession
import a7.KeyFormatter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.tasks2.ScrollerPosition
import app.tasks2.TextHelpers
import i1.ItemUpdate
import i1.SubscriptionRegistry
import ia.EntryRecord
import j1.Brushes
import j7.StoredValue
import k2.ContentDrawScope
import r1.ColorKt
import r1.ColorValues
import r1.GraphicsLayerScope
import s2.SemanticsFlags
import s2.SemanticsHelpers
import s2.SemanticsProperties
import s2.SemanticsReceiver
import t0.TextEditState
import t1.DrawScopeDefaults
import tv.dorvonor.core.net.CastMember
import tv.dorvonor.core.net.Episode
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Person
import v2.AnnotatedRange
import v2.LinkAnnotation
import v2.SpanStyle
import v2.TextLayoutInfo
import x.Orientation

// What stays out of this file (the rest is in src/main/java/app/saveable/LambdaDispatch.kt): the
// branches below, over Compose library internals; see the README.
class LambdaDispatch(val branch: Int) : (Any?) -> Any? {
    /**
     * The branch is fixed at construction, so each instance always behaves the same way. Branch 0
     * returns its argument unchanged, which makes it an identity function.
     */
    override fun invoke(p1: Any?): Any? = when (branch) {
        0 -> {
            p1
        }
        1 -> {
            p1 as SemanticsReceiver
            Unit
        }
        4 -> {
            val k = p1 as GraphicsLayerScope
            // Sets the layer's compositing strategy to the value 1 and leaves the rest of the
            // layer scope untouched.
            k.setCompositingStrategy(1)
            Unit
        }
        5 -> {
            val cd = p1 as ContentDrawScope
            // The content is drawn first so that both scrims below land on top of it.
            cd.drawContent()
            val transparent = ColorValues.Transparent
            val black = ColorValues.Black
            // Scrim fading from transparent to black, drawn over the content
            val topScrim = arrayOf(
                0.0f to ColorValues(transparent),
                0.078f to ColorValues(ColorKt.colorFromInt(218103808)),
                0.1716f to ColorValues(ColorKt.colorFromInt(687865856)),
                0.2808f to ColorValues(ColorKt.colorFromInt(1291845632)),
                0.4056f to ColorValues(ColorKt.colorFromInt(2046820352)),
                0.5148f to ColorValues(ColorKt.colorFromLong(2818572288L)),
                0.6084f to ColorValues(ColorKt.colorFromLong(3506438144L)),
                0.702f to ColorValues(ColorKt.colorFromLong(3976200192L)),
                0.78f to ColorValues(black)
            )
            DrawScopeDefaults.drawRectDefault(cd, Brushes.gradient(topScrim), 0L, 0L, 0.0f, null, 62)
            val bottomScrim = arrayOf(
                0.6f to ColorValues(black),
                1.0f to ColorValues(transparent)
            )
            // The second gradient runs from black at 0.6 to transparent at 1.0. It is drawn after
            // the first, so where the two overlap it lies on top.
            DrawScopeDefaults.drawRectDefault(cd, Brushes.fadeGradient(bottomScrim), 0L, 0L, 0.0f, null, 62)
            Unit
        }
        7 -> {
            p1 as TextLayoutInfo
            Unit
        }
        8 -> {
            p1 as TextInputSession
            Unit
        }
        9 -> {
            val lo = p1 as TextEditState
            val text = lo.content.text
            // The low 32 bits of the packed selection are read as the cursor position. Every
            // deletion branch below uses the same mask.
            val end = (lo.selection and 0xffffffffL).toInt()
            // Start of the code point (or emoji) before the cursor, -1 at the start of the text
            val newPos = if (end > 0) {
                val emojiFinder = TextHelpers.emojiFinder()
                if (emojiFinder == null) {
                    // With no emoji finder, the code steps back one code point, so a surrogate
                    // pair counts as one character. For "ab" with the cursor at 2, newPos is 1.
                    Character.offsetByCodePoints(text, end, -1)
                } else {
                    // The search starts at the char just before the cursor. A negative result
                    // means no emoji was found there, and the code-point step is used instead.
                    val emojiStart = emojiFinder.emojiStart(text, end - 1)
                    if (emojiStart < 0) Character.offsetByCodePoints(text, end, -1) else emojiStart
                }
            } else {
                -1
            }
            // The first argument is the distance back from the cursor; a cursor at 2 with newPos 1
            // gives 1, with 0 after. At the start of the text the result is null.
            if (newPos != -1) DeleteSurroundingText((lo.selection and 0xffffffffL).toInt() - newPos, 0) else null
        }
        10 -> {
            val lo = p1 as TextEditState
            val text = lo.content.text
            val pos = TextHelpers.nextOffset((lo.selection and 0xffffffffL).toInt(), text)
            // Here the count goes after the cursor. If nextOffset gives 5 with the cursor at 3,
            // the second argument is 2, and a result of -1 yields null.
            if (pos != -1) DeleteSurroundingText(0, pos - (lo.selection and 0xffffffffL).toInt()) else null
        }
        11 -> {
            val lo = p1 as TextEditState
            // Branches 11 to 14 share one pattern. A null offset gives null. Otherwise the gap
            // between the offset and the cursor goes in the first slot for backward targets and
            // the second slot for forward ones.
            lo.prevWordOffset()?.toInt()?.let { DeleteSurroundingText((lo.selection and 0xffffffffL).toInt() - it, 0) }
        }
        12 -> {
            val lo = p1 as TextEditState
            lo.nextWordOffset()?.toInt()?.let { DeleteSurroundingText(0, it - (lo.selection and 0xffffffffL).toInt()) }
        }
        13 -> {
            val lo = p1 as TextEditState
            lo.lineStartOffset()?.toInt()?.let { DeleteSurroundingText((lo.selection and 0xffffffffL).toInt() - it, 0) }
        }
        14 -> {
            val lo = p1 as TextEditState
            lo.lineEndOffset()?.toInt()?.let { DeleteSurroundingText(0, it - (lo.selection and 0xffffffffL).toInt()) }
        }
        15 -> {
            // Expects a list whose first two items are a Float offset and a Boolean, where true
            // selects vertical orientation.
            val (offset, vertical) = p1 as List<*>
            val orientation = if (vertical as Boolean) Orientation.Vertical else Orientation.Horizontal
            ScrollerPosition(orientation, offset as Float)
        }
        16 -> {
            val w = p1 as AnnotatedRange
            val annotation = w.item
            val styles = if (annotation is LinkAnnotation) annotation.styles() else null
            // Only a LinkAnnotation with at least one of its four styles set gets an extra range.
            // Anything else passes through as a one-item list.
            if (styles != null && (styles.style != null || styles.focusedStyle != null || styles.hoveredStyle != null || styles.pressedStyle != null)) {
                // Links with styles also get a span with the link's base style
                val style = (w.item as LinkAnnotation).styles()?.style ?: SpanStyle()
                // The added range has the same start and end as the original. An empty SpanStyle
                // is used when only the focused, hovered or pressed style is set.
                listOf(w, AnnotatedRange(style, w.start, w.end))
            } else {
                listOf(w)
            }
        }
        17 -> {
            val d = p1 as SemanticsReceiver
            d.set(SemanticsProperties.unitKey, Unit)
            Unit
        }
        18 -> {
            // Every listener is called with the same argument while the registry lock is held, so
            // the listeners run one after another.
            synchronized(SubscriptionRegistry.lock) {
                val listeners = SubscriptionRegistry.listeners as List<*>
                // The size is read once before the loop starts.
                val size = listeners.size
                for (index in 0 until size) {
                    @Suppress("UNCHECKED_CAST")
                    val listener = listeners[index] as (Any?) -> Any?
                    listener(p1)
                }
            }
            Unit
        }
        19 -> {
            p1 as ItemUpdate
            Unit
        }
        20 -> {
            val entry = p1 as EntryRecord
            KeyFormatter.format(entry.key)
        }
        21 -> {
            p1 as EntryRecord
            true
        }
        22 -> {
            val context = p1 as Context
            // Activities that handle PROCESS_TEXT and may be started by this app
            context.packageManager.queryIntentActivities(Intent().setAction("android.intent.action.PROCESS_TEXT").setType("text/plain"), 0).filter { info ->
                val pkg = info.activityInfo
                // Keeps this app's own activities, plus exported activities that either need no
                // permission or need a permission this app already holds.
                context.packageName == pkg.packageName || (pkg.exported && (pkg.permission == null || context.checkSelfPermission(pkg.permission) == PackageManager.PERMISSION_GRANTED))
            }
        }
        23 -> {
            p1 as StoredValue
        }
        24 -> {
            val output = p1 as SemanticsReceiver
            output.set(SemanticsFlags.key, true)
            Unit
        }
        25 -> {
            val output = p1 as SemanticsReceiver
            SemanticsHelpers.configure(output)
            Unit
        }
        28 -> {
            p1 as String
            Unit
        }
    }
}
