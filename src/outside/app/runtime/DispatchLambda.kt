/*
 * Runs one of four bodies chosen by kind, casting the captured values and the input to the types
 * that body needs. Kind 0 registers a contract under a key, passes any result already waiting for
 * that key to the callback and stores a launcher in the holder. Kind 1 draws a text cursor line
 * over the content. Kind 2 copies field state, options, scope and callback into a session setup.
 * Any other kind feeds the next drag event into per-axis velocity trackers and reports whether an
 * event was taken.
 */
package app.runtime

import async.TaskScope
import compat.BundleReader
import contract.ResultContract
import geometry.Rect
import gesture.DeltaChecks
import gesture.DragEvent
import gesture.DragLogic
import gesture.DragNode
import graphics.Brush
import graphics.PaintFactory
import input.InputOptions
import input.OffsetMapping
import input.TextFieldState
import kotlin.jvm.internal.Ref
import node.DrawNodeScope
import node.NodeLocals
import platform.PaddingKt
import platform.PlatformService
import result.RegisteredCallback
import result.ResultData
import result.ResultLauncher
import result.ResultRegistry
import runtime.StateHolder
import text.CursorDefaults
import app.tasks2.TextStateHolder
import textfield.CursorState
import textfield.NodeRef
import textfield.SessionSetup
import tracking.VelocityPair
import velocity.AxisTracker
import kotlin.math.floor

class DispatchLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val holder = first as LauncherHolder
                val registry = second as ResultRegistry
                val key = third as String
                val contract = fourth as ResultContract
                val callbackState = fifth as StateHolder
                val callback = androidx.media3.exoplayer.trackselection.e_2(3, callbackState)
                val pendingBundle = registry.pendingResultBundle
                registry.registerKey(key)
                registry.callbacksByKey[key] = RegisteredCallback(contract, callback)
                val pendingResults = registry.pendingResults
                // Waiting results are looked up in two places, the in-memory map first and then
                // the saved bundle. Each is removed before it is passed on, so a result from
                // either place reaches the callback at most once.
                if (key in pendingResults) {
                    val pending = pendingResults[key]
                    pendingResults.remove(key)
                    callback.k(pending)
                }
                // A null read means the bundle holds nothing for this key. A stored result is
                // passed on as a fresh ResultData built from its data and result code.
                val stored = BundleReader.readParcelable(key, pendingBundle) as ResultData?
                if (stored != null) {
                    pendingBundle.remove(key)
                    callback.k(ResultData(stored.data, stored.resultCode))
                }
                holder.launcher = ResultLauncher(registry, key, contract)
                return DisposeAction(0, holder)
            }

            1 -> {
                val cursorState = first as CursorState
                val offsetMapping = second as OffsetMapping
                val fieldState = third as TextFieldState
                val textState = fourth as TextStateHolder
                val brush = fifth as Brush?
                val scope = input as DrawNodeScope
                // Content is drawn first so that the cursor line lies on top of it.
                scope.drawContent()
                val drawScope = scope.drawScope
                val alpha = cursorState.animation.value()
                // A zero alpha from the cursor animation skips all cursor work, so nothing is
                // drawn in that frame.
                if (alpha != 0f) {
                    // The high 32 bits of the packed selection give the offset in the original
                    // text. It is mapped into the transformed text before the layout is asked for
                    // a cursor rectangle.
                    val offset = offsetMapping.toTransformed((fieldState.selection shr 32).toInt())
                    val layoutResult = textState.layoutResult()
                    // Without a layout result the rect is empty at the origin, so the line has
                    // zero height and sits at the left edge.
                    val rect = if (layoutResult != null) layoutResult.layout.cursorRect(offset) else Rect(0f, 0f, 0f, 0f)
                    // The width is floored to whole pixels and raised to at least 1: 2.75px gives
                    // 2, and 0.6px gives 1.
                    var width = floor(scope.toPx(CursorDefaults.width))
                    if (width < 1f) {
                        width = 1f
                    }
                    val halfWidth = width / 2
                    var x = rect.left + halfWidth
                    // The high 32 bits of the draw size hold its width, and x is capped so that
                    // the line's right half stays inside it. Example: width 2, draw width 100 and
                    // rect.left 99.5 give x = 100.5, which is capped to 99.
                    val maxX = Float.fromBits((drawScope.size() shr 32).toInt()) - halfWidth
                    if (x > maxX) {
                        x = maxX
                    }
                    var centerX = halfWidth
                    // The lower bound halfWidth is applied after the cap, so when the draw width
                    // is smaller than the line width the lower bound wins.
                    if (!(x < halfWidth)) {
                        centerX = x
                    }
                    // Odd widths are centred on a half pixel so the line stays crisp
                    val lineX = if (width.toInt() % 2 == 1) {
                        floor(centerX) + 0.5f
                    } else {
                        // Even widths snap to the nearest whole pixel, with ties going to even:
                        // 10.7 gives 11 and 10.5 gives 10. An odd width of 1 at 10.7 gives 10.5
                        // instead.
                        Math.rint(centerX.toDouble()).toFloat()
                    }
                    // Offsets are packed as x in the high and y in the low 32 bits
                    val start = (lineX.toRawBits().toLong() shl 32) or (rect.top.toRawBits().toLong() and 0xffffffffL)
                    val end = (lineX.toRawBits().toLong() shl 32) or (rect.bottom.toRawBits().toLong() and 0xffffffffL)
                    val canvas = drawScope.drawParams.canvas
                    // The stroke paint is cached on the draw scope and reused across draws. It is
                    // created once with style 1, and each setting below is written only when it
                    // differs from what the cursor needs.
                    var paint = drawScope.strokePaint
                    if (paint == null) {
                        paint = PaintFactory.create()
                        paint.setStyle(1)
                        drawScope.strokePaint = paint
                    }
                    val nativePaint = paint.nativePaint
                    // With a brush, applyTo receives the alpha, the draw size and the paint.
                    // Without one, the paint's 0 to 255 alpha is scaled to 0..1 and updated only
                    // on a mismatch; for example, 255 against 0.5 sets 0.5.
                    if (brush != null) {
                        brush.applyTo(alpha, drawScope.size(), paint)
                    } else if (nativePaint.alpha / 255f != alpha) {
                        paint.setAlpha(alpha)
                    }
                    if (paint.colorFilter != null) {
                        paint.setColorFilter(null)
                    }
                    if (paint.blendMode != 3) {
                        paint.setBlendMode(3)
                    }
                    if (nativePaint.strokeWidth != width) {
                        nativePaint.strokeWidth = width
                    }
                    if (nativePaint.strokeMiter != 4f) {
                        nativePaint.strokeMiter = 4f
                    }
                    if (paint.strokeCap() != 0) {
                        paint.setStrokeCap(0)
                    }
                    if (paint.strokeJoin() != 0) {
                        paint.setStrokeJoin(0)
                    }
                    if (!nativePaint.isFilterBitmap) {
                        nativePaint.isFilterBitmap = true
                    }
                    canvas.drawLine(start, end, paint)
                }
                return Unit
            }

            2 -> {
                val fieldState = first as TextFieldState
                val nodeRef = second as NodeRef
                val options = third as InputOptions
                val taskScope = fourth as TaskScope
                val callback = fifth as Function1<*, *>
                val setup = input as SessionSetup
                // When the node reference is empty, the primary state, secondary state and
                // platform service are set to null, while the other four fields are still copied.
                val node = nodeRef.node
                setup.value = fieldState
                setup.options = options
                setup.scope = taskScope
                setup.callback = callback
                setup.primaryState = if (node != null) node.primaryState else null
                setup.secondaryState = if (node != null) node.secondaryState else null
                setup.platformService = if (node != null) NodeLocals.currentValueOf(node, PaddingKt.localService) as PlatformService? else null
                return Unit
            }

            else -> {
                val dragNode = first as DragNode
                @Suppress("UNCHECKED_CAST")
                val eventRef = second as Ref.ObjectRef<Any?>
                val valueRef = third as Ref.FloatRef
                val logic = fourth as DragLogic
                val changedRef = fifth as Ref.BooleanRef
                val floatValue = input as Float
                // When no event is waiting, every ref stays unchanged and false is returned.
                val event = DragNode.nextEvent(dragNode.events)
                if (event != null) {
                    val tracker = dragNode.tracker as VelocityPair
                    val uptime = event.uptime
                    val position = event.position
                    val xTracker = tracker.xTracker as AxisTracker
                    // Event positions pack x in the high 32 bits and y in the low 32 bits. Each
                    // axis tracker receives its own coordinate with the same uptime.
                    xTracker.addPoint(uptime, Float.fromBits((position shr 32).toInt()))
                    val yTracker = tracker.yTracker as AxisTracker
                    yTracker.addPoint(uptime, Float.fromBits((position and 0xffffffffL).toInt()))
                    // The new event is merged into the accumulated event held in eventRef, and the
                    // merged result replaces it.
                    val combined = (eventRef.element as DragEvent).combine(event)
                    eventRef.element = combined
                    valueRef.element = logic.toAxis(logic.mapOffset(combined.position))
                    // changedRef records whether the move from the input value to the new axis
                    // value is larger than DeltaChecks counts as small.
                    changedRef.element = !DeltaChecks.isSmall(valueRef.element - floatValue)
                }
                return event != null
            }
        }
    }
}
