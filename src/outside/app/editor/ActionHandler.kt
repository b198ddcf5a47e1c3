/*
 * Bundles many unrelated callbacks into one class: the integer tag picks a branch of invoke, and
 * that branch casts the three captured values and the call argument to the types it needs.
 * Branches cover opening an item's detail route, registering a saveable state entry, emitting a
 * cast row, syncing text field state, drawing a text field, rewriting a style range, applying edit
 * commands, keyboard commands on a selection cursor, lifecycle observing, filling menus, clamping
 * an animation, tap selection, card semantics, a player PIN answer and a scroll animation step.
 * The secondary constructors fix the tag and write their arguments into the slots their branch
 * reads.
 */
package app.editor

import account.Navigator
import account.ProfileUnlocked
import account.ProfileViewModel
import android.content.Context
import android.os.Build
import androidx.lifecycle.LifecycleOwner
import anim.AnimationResult
import anim.AnimationRunner
import anim.AnimationScope
import anim.AnimationSteps
import callbacks.Callback0
import callbacks.Callback1
import cards.CardActions
import clicks.ClickHandler
import commands.EditProcessor
import compose.ComposableBlock
import contextmenu.ClassificationEntry
import contextmenu.MenuDivider
import contextmenu.MenuHost
import contextmenu.MenuItem
import contextmenu.MenuKeys
import contextmenu.MenuState
import coroutines.TaskHandle
import coroutines.TaskScope
import detail.CastRowContent
import details.DetailViewModel
import drawing.DrawingScope
import drawing.FillStyle
import gestures.TapHandler
import graphics.ColorValue
import graphics.DrawSurface
import graphics.ShadowStyle
import icons.IconContent
import input.PointerChange
import java.util.concurrent.CancellationException
import keyboard.DefaultKeyboardController
import keyboard.KeyboardController
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import labels.LabelLambda
import lambdas.ActionLambda
import lambdas.ClickLambda
import lambdas.ContentTypeLambda
import lambdas.KeyLambda
import lazy.LazyRowScope
import menu.MenuScope
import modes.SelectionAdjustment
import observers.LifecycleTarget
import observers.LifecycleWatcher
import popup.PopupBuilder
import popup.PopupEntries
import routes.DetailRoute
import saveable.DisposeAction
import saveable.RegistryEntry
import saveable.StateRegistry
import saveable.TaggedFunction
import screens.FieldStates
import screens.ScopeLauncher
import scroll.ScrollAnimator
import scroll.ScrollConfig
import scroll.ScrollScopeHolder
import search.SearchViewModel
import search.SemanticsClick
import selection.SelectionController
import selection.SelectionCursor
import selection.SelectionMenuAction
import selection.SelectionMenuTask
import semantics.SemanticsKeys
import semantics.SemanticsProps
import semantics.SemanticsScope
import state.IntValue
import state.MutableValue
import text.ParagraphSet
import text.RangeValue
import text.SpanAttributes
import text.StyleRange
import textfield.KeyCommand
import textfield.KeyInputHandler
import textfield.MenuItemKind
import textfield.TextFieldStateHolder
import textinput.CommitText
import textinput.InputSession
import textinput.MaskedTransformation
import textinput.OffsetMapper
import textinput.TextValue
import textstyle.Decoration
import textstyle.UnspecifiedForeground
import tv.dorvonor.core.R
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.PinResult
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.Title
import tv.dorvonor.core.play.Play
import tv.dorvonor.core.play.PlayerActivity
import tv.dorvonor.core.play.PlayerHost
import tv.dorvonor.core.play.PlayerUi
import tv.dorvonor.core.room.RoomSession
import tv.dorvonor.core.room.SourcePinWatcher
import ui.UiStates
import util.Rects
import util.StackNode

/** One of several small callbacks, picked by [tag] and fed with up to three captured values. */
class ActionHandler : Callback1 {
    /**
     * Any tag that invoke does not handle, such as 1, 9, 12 or 13, makes invoke throw
     * NoWhenBranchMatchedException.
     */
    @JvmField
    val tag: Int
    @JvmField
    val arg1: Any?
    @JvmField
    val arg2: Any?
    @JvmField
    val arg3: Any?

    constructor(arg1: Any?, arg2: Any?, arg3: Any?, tag: Int) {
        this.tag = tag
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    /**
     * Builds the tag-18 semantics callback. The value goes into arg1 and the description into
     * arg2, the reverse of the parameter order, and branch 18 reads them that way.
     */
    constructor(description: String?, value: String?, actions: CardActions?) {
        this.tag = 18
        this.arg2 = description
        this.arg1 = value
        this.arg3 = actions
    }

    /**
     * Builds the tag-3 cast row callback, with the details view model in arg2 and the navigator in
     * arg3, matching the casts in branch 3.
     */
    constructor(title: Title?, navigator: Navigator?, details: DetailViewModel?) {
        this.tag = 3
        this.arg1 = title
        this.arg3 = navigator
        this.arg2 = details
    }

    /**
     * Builds the tag-19 scroll step, putting the job in arg2 and the scroll scope holder in arg3,
     * which is where branch 19 reads them.
     */
    constructor(animator: ScrollAnimator?, config: ScrollConfig?, job: TaskHandle?, scrollScope: ScrollScopeHolder?) {
        this.tag = 19
        this.arg1 = animator
        this.arg2 = job
        this.arg3 = scrollScope
    }

    /** Fills the text field's context menu with cut, copy, paste, select all and (API 26+) autofill. */
    private fun buildTextMenu(obj: Any?): Any? {
        // The captured values must be the selection controller, a coroutine scope that launches
        // the clipboard tasks, and a Context that supplies the label strings.
        val controller = arg1 as SelectionController
        val scope = arg2 as TaskScope
        val context = arg3 as Context
        val menuScope = obj as MenuScope
        val items = menuScope.items
        val divider = MenuDivider.INSTANCE
        // The same divider instance is added before and after the entries, so the block stays
        // separated even when no entry qualifies and the two dividers end up adjacent.
        items.add(divider)

        // Cut needs a non-collapsed selection, an editable field, a visual transformation that is
        // not a MaskedTransformation, and a clipboard.
        val canCut = !RangeValue.collapsed(controller.value().selection) && controller.isEditable() &&
            controller.visualTransformation !is MaskedTransformation && controller.clipboard != null
        // Cut, copy and paste use SelectionMenuTask modes 1, 2 and 3, each started through a
        // ScopeLauncher on the captured scope. The click objects are built whether or not their
        // item is added.
        val cutTask = SelectionMenuTask(controller, null, 1)
        val cutLauncher = ScopeLauncher(scope, cutTask)
        val cutResources = context.resources
        val cutClick = ClickLambda(26, cutLauncher, null)
        if (canCut) {
            val label = cutResources.getString(android.R.string.cut)
            items.add(MenuItem(MenuKeys.CUT, label, android.R.attr.actionModeCutDrawable, cutClick))
        }

        // Copy has the same conditions as cut except editability, so a read-only field can still
        // offer copy.
        val canCopy = !RangeValue.collapsed(controller.value().selection) &&
            controller.visualTransformation !is MaskedTransformation && controller.clipboard != null
        val copyTask = SelectionMenuTask(controller, null, 2)
        val copyLauncher = ScopeLauncher(scope, copyTask)
        val copyResources = context.resources
        val copyClick = ClickLambda(26, copyLauncher, null)
        if (canCopy) {
            val label = copyResources.getString(android.R.string.copy)
            items.add(MenuItem(MenuKeys.COPY, label, android.R.attr.actionModeCopyDrawable, copyClick))
        }

        // Paste ignores the selection. It needs an editable field, the controller's canPaste state
        // set to true, and a clipboard.
        val canPaste = controller.isEditable() && (controller.canPaste.value as Boolean) && controller.clipboard != null
        val pasteTask = SelectionMenuTask(controller, null, 3)
        val pasteLauncher = ScopeLauncher(scope, pasteTask)
        val pasteResources = context.resources
        val pasteClick = ClickLambda(26, pasteLauncher, null)
        if (canPaste) {
            val label = pasteResources.getString(android.R.string.paste)
            items.add(MenuItem(MenuKeys.PASTE, label, android.R.attr.actionModePasteDrawable, pasteClick))
        }

        // Select all is hidden once the selection length equals the text length. For example, a
        // 5-character selection in a 5-character text hides it, and an empty text with a collapsed
        // selection hides it too, since 0 equals 0.
        val canSelectAll = RangeValue.length(controller.value().selection) != controller.value().annotated.raw.length
        val selectAllFirst = SelectionMenuAction(controller, 0)
        val selectAllSecond = SelectionMenuAction(controller, 1)
        val selectAllResources = context.resources
        // The select-all click gets two actions, modes 1 and 0, while the other items get one
        // launcher and null.
        val selectAllClick = ClickLambda(26, selectAllSecond, selectAllFirst)
        if (canSelectAll) {
            val label = selectAllResources.getString(android.R.string.selectAll)
            items.add(MenuItem(MenuKeys.SELECT_ALL, label, android.R.attr.actionModeSelectAllDrawable, selectAllClick))
        }

        // Autofill is offered only on API 26 and above, and only for an editable field whose
        // selection is collapsed.
        if (Build.VERSION.SDK_INT >= 26) {
            val autofill = MenuItemKind.Autofill
            val canAutofill = controller.isEditable() && RangeValue.collapsed(controller.value().selection)
            val autofillAction = SelectionMenuAction(controller, 2)
            val autofillResources = context.resources
            val autofillClick = ClickLambda(26, autofillAction, null)
            if (canAutofill) {
                val key = autofill.key
                val label = autofillResources.getString(autofill.titleRes)
                val icon = autofill.iconAttr
                items.add(MenuItem(key, label, icon, autofillClick))
            }
        }
        items.add(divider)
        return Unit
    }

    /**
     * Each branch returns Unit except tag 2, which returns a DisposeAction, tag 10, which returns
     * a DisposeAction, tag 6, which returns a StyleRange, and tags 16 and 17, which pass on their
     * delegate's result.
     */
    override operator fun invoke(obj: Any?): Any? {
        when (tag) {
            // Stores the source and id of the opened item in the tracker, replacing the previous
            // pair, so only the most recent open is kept. It then pushes a detail route built from
            // the item's type and id onto the navigator's events.
            0 -> {
                val tracker = this.arg1 as OpenedItemTracker
                val source = this.arg2 as String?
                val navigator = this.arg3 as Navigator
                val item = obj as Item
                val id = item.id
                tracker.lastOpened = Pair(source, id)
                navigator.events.push(DetailRoute(item.type, item.id))
                return Unit
            }
            // Registers a saveable entry under the key in arg2 and returns a DisposeAction built
            // from the registry, key and entry. A key already present in entries throws
            // IllegalArgumentException, so a key must not be registered twice while it is present.
            2 -> {
                val registry = this.arg1 as StateRegistry
                val entry = this.arg3 as RegistryEntry?
                val entries = registry.entries
                if (entries.containsKey(this.arg2)) {
                    throw IllegalArgumentException("Key " + this.arg2 + " was used multiple times ")
                }
                // Removes the key from pending before putting it into entries, so afterwards the
                // key is found only in entries.
                registry.pending.remove(this.arg2)
                entries.put(this.arg2, entry)
                return DisposeAction(registry, this.arg2, entry, 0)
            }
            // Emits one lazy row item per cast member. The key and content-type lambdas share the
            // same cast list, and CastRowContent renders each member using the navigator and
            // details view model, either of which may be null.
            3 -> {
                val title = this.arg1 as Title
                val navigator = this.arg3 as Navigator?
                val details = this.arg2 as DetailViewModel?
                val row = obj as LazyRowScope
                val cast = title.cast
                val keyOf = TaggedFunction(3)
                val size = cast.size
                val key = KeyLambda(7, keyOf, cast)
                val contentType = ContentTypeLambda(6, cast)
                val content = CastRowContent(cast, navigator, details)
                row.items(size, key, contentType, ComposableBlock(802480018, true, content))
                return Unit
            }
            // Stores every new field value, but calls onTextChange only when the raw text differs
            // from the last seen text. For example, with last text "ab", a new value "ab" with a
            // moved cursor makes no call, while "abc" calls it with "abc". A null last text always
            // counts as changed.
            4 -> {
                val onTextChange = this.arg1 as Callback1
                val fieldValue = this.arg2 as MutableValue
                val lastText = this.arg3 as MutableValue
                val value = obj as TextValue
                fieldValue.value = value
                val unchanged = (lastText.value as String?) == value.annotated.raw
                val annotated = value.annotated
                lastText.value = annotated.raw
                if (!unchanged) {
                    onTextChange.invoke(annotated.raw)
                }
                return Unit
            }
            // Draws a text field: at most one highlight, then the paragraphs, clipped when they
            // overflow. The selection-highlight state is checked first, then the deletion
            // highlight, then the plain selection. Nothing at all is drawn while layoutResult is
            // null.
            5 -> {
                val fieldState = this.arg1 as TextFieldStateHolder
                val selection = (this.arg2 as TextValue).selection
                val offsetMapper = this.arg3 as OffsetMapper
                val drawScope = obj as DrawingScope
                val layoutProxy = fieldState.layoutResult()
                if (layoutProxy != null) {
                    val canvas = drawScope.drawContext().canvas()
                    val highlight = (fieldState.selectionHighlight.value as RangeValue).packed
                    val deletion = (fieldState.deletionHighlight.value as RangeValue).packed
                    val layout = layoutProxy.value
                    val input = layout.input
                    val paragraphs = layout.paragraphs
                    val paint = fieldState.highlightPaint
                    val highlightColor = fieldState.highlightColor
                    if (!RangeValue.collapsed(highlight)) {
                        paint.setColor(highlightColor)
                        // Both ends go through offsetMapper.toTransformed before pathForRange.
                        // When they map to the same offset, no path is drawn even though the range
                        // itself was not collapsed.
                        val start = offsetMapper.toTransformed(RangeValue.min(highlight))
                        val end = offsetMapper.toTransformed(RangeValue.max(highlight))
                        if (start != end) {
                            canvas.drawPath(layout.pathForRange(start, end), paint)
                        }
                    } else if (!RangeValue.collapsed(deletion)) {
                        val textColor = input.style.color()
                        // 16L is the packed "unspecified" colour
                        val baseColor = if (textColor == 16L) ColorValue.FALLBACK else textColor
                        // The deletion highlight uses the text colour at a fifth of its own alpha,
                        // so an opaque colour (alpha 1.0) is drawn at 0.2. An unspecified text
                        // colour is first replaced by ColorValue.FALLBACK.
                        paint.setColor(ColorValue.withAlpha(baseColor, ColorValue.alphaOf(baseColor) * 0.2f))
                        val start = offsetMapper.toTransformed(RangeValue.min(deletion))
                        val end = offsetMapper.toTransformed(RangeValue.max(deletion))
                        if (start != end) {
                            canvas.drawPath(layout.pathForRange(start, end), paint)
                        }
                    } else if (!RangeValue.collapsed(selection)) {
                        paint.setColor(highlightColor)
                        val start = offsetMapper.toTransformed(RangeValue.min(selection))
                        val end = offsetMapper.toTransformed(RangeValue.max(selection))
                        if (start != end) {
                            canvas.drawPath(layout.pathForRange(start, end), paint)
                        }
                    }
                    // Clip only when the text overflows its bounds and overflow is not visible (3)
                    val size = layout.size
                    // The packed layout size holds the width in the high 32 bits and the height in
                    // the low 32 bits. Text overflows when either is smaller than the paragraphs'
                    // width or height, or when the paragraphs exceeded their maximum line count.
                    val overflows = (size shr 32).toInt() < paragraphs.width || paragraphs.exceededMaxLines ||
                        (size and 0xffffffffL).toInt() < paragraphs.height
                    val clip = overflows && input.overflow != 3
                    if (clip) {
                        // The integer width and height are turned into Float bit patterns and
                        // repacked width-high, height-low for the size argument. For example, a
                        // 100 by 40 layout gives a 100f by 40f clip rectangle at offset 0.
                        val widthBits = (size shr 32).toInt().toFloat().toRawBits().toLong()
                        val heightBits = (size and 0xffffffffL).toInt().toFloat().toRawBits().toLong()
                        val bounds = Rects.fromOffsetAndSize(0L, (heightBits and 0xffffffffL) or (widthBits shl 32))
                        // This save is matched by the restore in the finally block, so the clip is
                        // removed even if painting throws.
                        canvas.save()
                        DrawSurface.clip(canvas, bounds)
                    }
                    val span = input.style.span
                    val decoration = span.decoration ?: Decoration.NONE
                    val foreground = span.foreground
                    val shadow = span.shadow ?: ShadowStyle.NONE
                    val drawStyle = span.drawStyle ?: FillStyle.INSTANCE
                    try {
                        // A foreground with a brush paints through paintWithBrush, using the
                        // foreground's alpha unless it is the unspecified foreground, in which
                        // case it uses 1.0. Otherwise a solid colour is used, with
                        // ColorValue.FALLBACK for the unspecified foreground.
                        val brush = foreground.brush()
                        val unspecified = UnspecifiedForeground.INSTANCE
                        if (brush != null) {
                            val alpha = if (foreground !== unspecified) foreground.alpha() else 1.0f
                            ParagraphSet.paintWithBrush(paragraphs, canvas, brush, alpha, shadow, decoration, drawStyle)
                        } else {
                            val color = if (foreground !== unspecified) foreground.color() else ColorValue.FALLBACK
                            ParagraphSet.paintWithColor(paragraphs, canvas, color, shadow, decoration, drawStyle)
                        }
                    } finally {
                        if (clip) {
                            canvas.restore()
                        }
                    }
                }
                return Unit
            }
            // The BooleanRef in arg1 carries state from one call to the next: it records whether
            // the previously seen range equalled the reference. A range that follows such a match,
            // holds SpanAttributes and has the reference's start and end is replaced by one with
            // the replacement attributes, or with empty SpanAttributes when the replacement is
            // null. Every other range is returned unchanged.
            6 -> {
                val lastWasSame = this.arg1 as Ref.BooleanRef
                val reference = this.arg2 as StyleRange
                val replacement = this.arg3 as SpanAttributes?
                val range = obj as StyleRange
                val result: StyleRange = if (lastWasSame.element) {
                    val item = range.item
                    val end = range.end
                    val start = range.start
                    if (item is SpanAttributes && start == reference.start && end == reference.end) {
                        StyleRange(replacement ?: SpanAttributes(), start, end)
                    } else {
                        range
                    }
                } else {
                    range
                }
                // The flag is updated only after the result is chosen, so it affects only the
                // following call.
                lastWasSame.element = reference == range
                return result
            }
            // Applies the command list to the processor and pushes the resulting value to the
            // input session when sessionRef holds one. The same value then goes to onValueChange,
            // after the session update.
            7 -> {
                val processor = this.arg1 as EditProcessor
                val onValueChange = this.arg2 as Callback1
                val sessionRef = this.arg3 as Ref.ObjectRef<*>
                val commands = obj as List<*>
                val session = sessionRef.element as InputSession?
                val value = processor.apply(commands)
                session?.updateState(null, value)
                onValueChange.invoke(value)
                return Unit
            }
            // Runs one key command, picked by its ordinal, against the selection cursor.
            // Clipboard, deletion, newline, tab, undo and redo work goes through the handler. The
            // consumed ref is written only by the newline and tab ordinals, 44 and 45.
            8 -> {
                val command = this.arg1 as KeyCommand
                val handler = this.arg2 as KeyInputHandler
                val consumed = this.arg3 as Ref.BooleanRef
                val cursor = obj as SelectionCursor
                when (command.ordinal) {
                    // With text present, a collapsed selection moves one step left. A
                    // non-collapsed selection instead collapses to its start in left-to-right
                    // text, or to its end otherwise, without moving further.
                    0 -> {
                        cursor.preferredX.cached = null
                        if (cursor.text.raw.length > 0) {
                            if (RangeValue.collapsed(cursor.selection)) {
                                cursor.moveLeft()
                            } else if (cursor.isLtr()) {
                                val start = RangeValue.min(cursor.selection)
                                cursor.setSelection(start, start)
                            } else {
                                val end = RangeValue.max(cursor.selection)
                                cursor.setSelection(end, end)
                            }
                        }
                    }
                    // Mirror of ordinal 0: a non-collapsed selection collapses to its end in
                    // left-to-right text and to its start otherwise.
                    1 -> {
                        cursor.preferredX.cached = null
                        if (cursor.text.raw.length > 0) {
                            if (RangeValue.collapsed(cursor.selection)) {
                                cursor.moveRight()
                            } else if (cursor.isLtr()) {
                                val end = RangeValue.max(cursor.selection)
                                cursor.setSelection(end, end)
                            } else {
                                val start = RangeValue.min(cursor.selection)
                                cursor.setSelection(start, start)
                            }
                        }
                    }
                    // Word moves depend on text direction. Ordinal 2 goes to the previous word
                    // offset in left-to-right text and to the next one otherwise. A null offset
                    // leaves the selection as it is.
                    2 -> {
                        val memory = cursor.preferredX
                        memory.cached = null
                        val raw = cursor.text.raw
                        if (raw.length > 0) {
                            if (cursor.isLtr()) {
                                memory.cached = null
                                if (raw.length > 0) {
                                    val offset = cursor.previousWordOffset()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        cursor.setSelection(index, index)
                                    }
                                }
                            } else {
                                memory.cached = null
                                if (raw.length > 0) {
                                    val offset = cursor.nextWordOffset()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        cursor.setSelection(index, index)
                                    }
                                }
                            }
                        }
                    }
                    // Opposite of ordinal 2: the next word in left-to-right text, the previous
                    // word otherwise.
                    3 -> {
                        val memory = cursor.preferredX
                        memory.cached = null
                        val raw = cursor.text.raw
                        if (raw.length > 0) {
                            if (cursor.isLtr()) {
                                memory.cached = null
                                if (raw.length > 0) {
                                    val offset = cursor.nextWordOffset()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        cursor.setSelection(index, index)
                                    }
                                }
                            } else {
                                memory.cached = null
                                if (raw.length > 0) {
                                    val offset = cursor.previousWordOffset()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        cursor.setSelection(index, index)
                                    }
                                }
                            }
                        }
                    }
                    4 -> cursor.toParagraphStart()
                    5 -> cursor.toParagraphEnd()
                    6 -> cursor.toLineStart()
                    7 -> cursor.toLineEnd()
                    // Ordinals 8 and 9 choose line start or line end by text direction. For
                    // example, ordinal 8 in right-to-left text goes to the line end.
                    8 -> {
                        cursor.preferredX.cached = null
                        if (cursor.text.raw.length > 0) {
                            if (cursor.isLtr()) {
                                cursor.toLineStart()
                            } else {
                                cursor.toLineEnd()
                            }
                        }
                    }
                    9 -> {
                        cursor.preferredX.cached = null
                        if (cursor.text.raw.length > 0) {
                            if (cursor.isLtr()) {
                                cursor.toLineEnd()
                            } else {
                                cursor.toLineStart()
                            }
                        }
                    }
                    // Moves by -1 or 1 through lineOffset. The move needs both non-empty text and
                    // a layout; without either, the selection stays where it is.
                    10 -> {
                        if (cursor.text.raw.length > 0) {
                            val layout = cursor.layout
                            if (layout != null) {
                                val offset = cursor.lineOffset(layout, -1)
                                cursor.setSelection(offset, offset)
                            }
                        }
                    }
                    11 -> {
                        if (cursor.text.raw.length > 0) {
                            val layout = cursor.layout
                            if (layout != null) {
                                val offset = cursor.lineOffset(layout, 1)
                                cursor.setSelection(offset, offset)
                            }
                        }
                    }
                    // Ordinals 12 and 48 are accepted and do nothing.
                    12, 48 -> {
                    }
                    // Page moves use the layout proxy rather than the layout, with -1 and 1 as for
                    // line moves.
                    13 -> {
                        if (cursor.text.raw.length > 0) {
                            val proxy = cursor.layoutProxy
                            if (proxy != null) {
                                val offset = cursor.pageOffset(proxy, -1)
                                cursor.setSelection(offset, offset)
                            }
                        }
                    }
                    14 -> {
                        if (cursor.text.raw.length > 0) {
                            val proxy = cursor.layoutProxy
                            if (proxy != null) {
                                val offset = cursor.pageOffset(proxy, 1)
                                cursor.setSelection(offset, offset)
                            }
                        }
                    }
                    // Ordinals 15 and 16 put a collapsed cursor at 0 or at the text length. For
                    // example, a 7-character text gives 7..7.
                    15 -> {
                        cursor.preferredX.cached = null
                        if (cursor.text.raw.length > 0) {
                            cursor.setSelection(0, 0)
                        }
                    }
                    16 -> {
                        cursor.preferredX.cached = null
                        val text = cursor.text
                        if (text.raw.length > 0) {
                            val length = text.raw.length
                            cursor.setSelection(length, length)
                        }
                    }
                    // Copy, paste and cut go straight to the handler's selection manager, and copy
                    // is called with false.
                    17 -> handler.selectionManager.copy(false)
                    18 -> handler.selectionManager.paste()
                    19 -> handler.selectionManager.cut()
                    // Each deletion ordinal passes a different TaggedFunction to cursor.deletion.
                    // A null list means no edit, and no commands are applied.
                    20 -> {
                        val list = cursor.deletion(TaggedFunction(9))
                        if (list != null) {
                            handler.applyCommands(list)
                        }
                    }
                    21 -> {
                        val list = cursor.deletion(TaggedFunction(10))
                        if (list != null) {
                            handler.applyCommands(list)
                        }
                    }
                    22 -> {
                        val list = cursor.deletion(TaggedFunction(11))
                        if (list != null) {
                            handler.applyCommands(list)
                        }
                    }
                    23 -> {
                        val list = cursor.deletion(TaggedFunction(12))
                        if (list != null) {
                            handler.applyCommands(list)
                        }
                    }
                    24 -> {
                        val list = cursor.deletion(TaggedFunction(13))
                        if (list != null) {
                            handler.applyCommands(list)
                        }
                    }
                    25 -> {
                        val list = cursor.deletion(TaggedFunction(14))
                        if (list != null) {
                            handler.applyCommands(list)
                        }
                    }
                    // Selects from 0 to the text length; empty text leaves the selection
                    // unchanged.
                    26 -> {
                        cursor.preferredX.cached = null
                        val text = cursor.text
                        if (text.raw.length > 0) {
                            cursor.setSelection(0, text.raw.length)
                        }
                    }
                    // Ordinals 27 to 42 run a move and then extendSelection. Unlike the guarded
                    // moves, extendSelection runs even on empty text, and 27 and 28 call moveLeft
                    // and moveRight without the collapse handling of ordinals 0 and 1.
                    27 -> {
                        cursor.moveLeft()
                        cursor.extendSelection()
                    }
                    28 -> {
                        cursor.moveRight()
                        cursor.extendSelection()
                    }
                    29 -> {
                        if (cursor.text.raw.length > 0) {
                            val layout = cursor.layout
                            if (layout != null) {
                                val offset = cursor.lineOffset(layout, -1)
                                cursor.setSelection(offset, offset)
                            }
                        }
                        cursor.extendSelection()
                    }
                    30 -> {
                        if (cursor.text.raw.length > 0) {
                            val layout = cursor.layout
                            if (layout != null) {
                                val offset = cursor.lineOffset(layout, 1)
                                cursor.setSelection(offset, offset)
                            }
                        }
                        cursor.extendSelection()
                    }
                    31 -> {
                        if (cursor.text.raw.length > 0) {
                            val proxy = cursor.layoutProxy
                            if (proxy != null) {
                                val offset = cursor.pageOffset(proxy, -1)
                                cursor.setSelection(offset, offset)
                            }
                        }
                        cursor.extendSelection()
                    }
                    32 -> {
                        if (cursor.text.raw.length > 0) {
                            val proxy = cursor.layoutProxy
                            if (proxy != null) {
                                val offset = cursor.pageOffset(proxy, 1)
                                cursor.setSelection(offset, offset)
                            }
                        }
                        cursor.extendSelection()
                    }
                    33 -> {
                        cursor.preferredX.cached = null
                        if (cursor.text.raw.length > 0) {
                            cursor.setSelection(0, 0)
                        }
                        cursor.extendSelection()
                    }
                    34 -> {
                        cursor.preferredX.cached = null
                        val text = cursor.text
                        if (text.raw.length > 0) {
                            val length = text.raw.length
                            cursor.setSelection(length, length)
                        }
                        cursor.extendSelection()
                    }
                    // Ordinal 35 repeats the move of ordinal 3 (the next word in left-to-right
                    // text), and ordinal 36 repeats that of ordinal 2, the reverse of their
                    // numeric order.
                    35 -> {
                        val memory = cursor.preferredX
                        memory.cached = null
                        val raw = cursor.text.raw
                        if (raw.length > 0) {
                            if (cursor.isLtr()) {
                                memory.cached = null
                                if (raw.length > 0) {
                                    val offset = cursor.nextWordOffset()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        cursor.setSelection(index, index)
                                    }
                                }
                            } else {
                                memory.cached = null
                                if (raw.length > 0) {
                                    val offset = cursor.previousWordOffset()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        cursor.setSelection(index, index)
                                    }
                                }
                            }
                        }
                        cursor.extendSelection()
                    }
                    36 -> {
                        val memory = cursor.preferredX
                        memory.cached = null
                        val raw = cursor.text.raw
                        if (raw.length > 0) {
                            if (cursor.isLtr()) {
                                memory.cached = null
                                if (raw.length > 0) {
                                    val offset = cursor.previousWordOffset()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        cursor.setSelection(index, index)
                                    }
                                }
                            } else {
                                memory.cached = null
                                if (raw.length > 0) {
                                    val offset = cursor.nextWordOffset()
                                    if (offset != null) {
                                        val index = offset.toInt()
                                        cursor.setSelection(index, index)
                                    }
                                }
                            }
                        }
                        cursor.extendSelection()
                    }
                    37 -> {
                        cursor.toParagraphStart()
                        cursor.extendSelection()
                    }
                    38 -> {
                        cursor.toParagraphEnd()
                        cursor.extendSelection()
                    }
                    39 -> {
                        cursor.toLineStart()
                        cursor.extendSelection()
                    }
                    40 -> {
                        cursor.toLineEnd()
                        cursor.extendSelection()
                    }
                    41 -> {
                        cursor.preferredX.cached = null
                        if (cursor.text.raw.length > 0) {
                            if (cursor.isLtr()) {
                                cursor.toLineStart()
                            } else {
                                cursor.toLineEnd()
                            }
                        }
                        cursor.extendSelection()
                    }
                    42 -> {
                        cursor.preferredX.cached = null
                        if (cursor.text.raw.length > 0) {
                            if (cursor.isLtr()) {
                                cursor.toLineEnd()
                            } else {
                                cursor.toLineStart()
                            }
                        }
                        cursor.extendSelection()
                    }
                    // Collapses the selection onto the offset in the low 32 bits of the packed
                    // selection. For example, a packed value with 3 in the high half and 8 in the
                    // low half becomes 8..8.
                    43 -> {
                        cursor.preferredX.cached = null
                        if (cursor.text.raw.length > 0) {
                            val selection = cursor.selection
                            val end = (selection and 0xffffffffL).toInt()
                            cursor.setSelection(end, end)
                        }
                    }
                    // In a multi-line field this commits a newline. In a single-line field it runs
                    // the IME action through the field's action runner and stores the returned
                    // result in consumed.
                    44 -> {
                        if (!handler.singleLine) {
                            handler.applyCommands(listOf(CommitText("\n", 1)))
                        } else {
                            val runner = handler.fieldState.actionRunner
                            val imeAction = handler.imeAction
                            consumed.element = runner.scope.handler.run(imeAction)
                        }
                    }
                    // Commits a tab in multi-line fields. In single-line fields it only sets
                    // consumed to false.
                    45 -> {
                        if (!handler.singleLine) {
                            handler.applyCommands(listOf(CommitText("\t", 1)))
                        } else {
                            consumed.element = false
                        }
                    }
                    // Undo first records the current text and selection when history exists. It
                    // then moves the top entry to the redo stack, subtracts its text length from
                    // storedLength and restores the entry below. With fewer than two entries
                    // nothing changes and onValueChange is not called. For example, with "ab" on
                    // top of "a", "ab" moves to redo, storedLength drops by 2, and "a" is
                    // restored.
                    46 -> {
                        val history = handler.undoHistory
                        history?.record(cursor.initialValue.copy(cursor.text, cursor.selection))
                        val undo = handler.undoHistory
                        if (undo != null) {
                            val top = undo.undoStack
                            val below = top?.next as StackNode?
                            val previous: TextValue?
                            if (top != null && below != null) {
                                undo.undoStack = below
                                undo.storedLength -= (top.value as TextValue).annotated.raw.length
                                val popped = top.value as TextValue
                                val redo = undo.redoStack
                                undo.redoStack = StackNode(9, redo, popped)
                                previous = below.value as TextValue?
                            } else {
                                previous = null
                            }
                            if (previous != null) {
                                handler.onValueChange.invoke(previous)
                            }
                        }
                    }
                    // Redo moves the top redo entry back onto the undo stack, adds its text length
                    // to storedLength and restores it. An empty redo stack changes nothing.
                    47 -> {
                        val history = handler.undoHistory
                        if (history != null) {
                            val top = history.redoStack
                            val next: TextValue?
                            if (top != null) {
                                history.redoStack = top.next as StackNode?
                                val value = top.value as TextValue
                                val undoTop = history.undoStack
                                history.undoStack = StackNode(9, undoTop, value)
                                val stored = history.storedLength
                                history.storedLength = value.annotated.raw.length + stored
                                next = top.value as TextValue?
                            } else {
                                next = null
                            }
                            if (next != null) {
                                handler.onValueChange.invoke(next)
                            }
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                return Unit
            }
            // Builds a LifecycleWatcher over the target, callback and a fresh ObjectRef, and
            // passes it to the owner's lifecycle. It returns a DisposeAction over the same owner,
            // watcher and ref, so the watcher and the dispose action share that ref.
            10 -> {
                val owner = this.arg1 as LifecycleOwner
                val target = this.arg2 as LifecycleTarget?
                val onEvent = this.arg3 as Callback1?
                val observerRef = Ref.ObjectRef<Any?>()
                val watcher = LifecycleWatcher(target, observerRef, onEvent, 0)
                owner.lifecycle.a(watcher)
                return DisposeAction(owner, watcher, observerRef, 1)
            }
            // Turns the menu state's entries into popup rows in order. MenuItems get an icon only
            // when iconAttr is non-zero, classification entries appear only on API 28 and above
            // with a non-null Context, dividers become separators, and any other entry type is
            // skipped.
            11 -> {
                val menu = this.arg1 as MenuState
                val context = this.arg2 as Context?
                val host = this.arg3 as MenuHost?
                val builder = obj as PopupBuilder
                val entries = menu.items as List<*>
                val size = entries.size
                for (index in 0 until size) {
                    val entry = entries[index]
                    if (entry is MenuItem) {
                        val label = LabelLambda(9, entry)
                        val icon = if (entry.iconAttr == 0) {
                            null
                        } else {
                            ComposableBlock(-1930700965, true, IconContent(0, entry))
                        }
                        PopupBuilder.addItem(builder, label, icon, ClickHandler(20, entry, host), 6)
                    } else if (entry is ClassificationEntry) {
                        if (Build.VERSION.SDK_INT >= 28) {
                            if (context != null) {
                                val actionIndex = entry.actionIndex
                                val classification = entry.classification
                                // A negative actionIndex shows the classification itself, with its
                                // icon when present and a click handler built from the context and
                                // classification. Otherwise one action of the classification is
                                // shown, and only the action at index 0, or one whose
                                // shouldShowIcon is true, gets an icon.
                                if (actionIndex < 0) {
                                    val label = LabelLambda(10, classification)
                                    val drawable = classification.icon
                                    val icon = if (drawable != null) {
                                        ComposableBlock(-1123224187, true, IconContent(1, drawable))
                                    } else {
                                        null
                                    }
                                    PopupBuilder.addItem(builder, label, icon, ClickHandler(21, context, classification), 6)
                                } else {
                                    val action = classification.actions[actionIndex]
                                    val primary = actionIndex == 0
                                    val label = LabelLambda(11, action)
                                    val icon = if (!primary && !action.shouldShowIcon()) {
                                        null
                                    } else {
                                        ComposableBlock(-1261173016, true, IconContent(2, action))
                                    }
                                    PopupBuilder.addItem(builder, label, icon, ActionLambda(25, action), 6)
                                }
                            }
                        }
                    } else if (entry is MenuDivider) {
                        builder.entries.add(PopupEntries.SEPARATOR)
                    }
                }
                return Unit
            }
            // After each animation update, the value is passed through AnimationRunner.clamp. If
            // clamping changed it, the clamped value goes into both the runner's state and the
            // result's end value, the animation is cancelled, and changed is set. For example, if
            // clamp maps 104 to 100, then 100 is stored and the animation stops.
            14 -> {
                val runner = this.arg1 as AnimationRunner
                val result = this.arg2 as AnimationResult
                val changed = this.arg3 as Ref.BooleanRef
                val scope = obj as AnimationScope
                AnimationSteps.update(scope, runner.state)
                val current = scope.valueState
                val clamped = AnimationRunner.clamp(runner, current.value)
                if (clamped != current.value) {
                    runner.state.current.value = clamped
                    result.endValue.value = clamped
                    scope.cancel()
                    changed.element = true
                }
                return Unit
            }
            // Updates the selection from a tap only when the controller is enabled, the text is
            // non-empty and the field state has a layout. Only in that case is the pointer change
            // consumed and handled set to true.
            15 -> {
                val tapHandler = this.arg1 as TapHandler
                val adjustment = this.arg2 as SelectionAdjustment?
                val handled = this.arg3 as Ref.BooleanRef
                val change = obj as PointerChange
                val position = change.position
                val controller = tapHandler.controller as SelectionController
                var selected = false
                if (controller.isEnabled() && controller.value().annotated.raw.length != 0) {
                    val fieldState = controller.fieldState
                    if (fieldState != null && fieldState.layoutResult() != null) {
                        tapHandler.updateSelection(controller.value(), position, false, adjustment)
                        selected = true
                    }
                }
                if (selected) {
                    change.consume()
                    handled.element = true
                }
                return Unit
            }
            // Delegates to buildTextMenu, which fills the menu scope and returns Unit.
            16 -> return buildTextMenu(obj)
            // Returns whatever PlayerActivity.onPinAnswer returns for this activity, play, room
            // session and answer.
            17 -> return PlayerActivity.onPinAnswer(
                arg1 as PlayerActivity,
                arg2 as Play,
                arg3 as RoomSession,
                obj as SourcePinWatcher.Answer
            )
            // Sets role 0, the content description, the TEXT key to the value, and a click action
            // labelled with the description whose handler is built from the optional card actions.
            18 -> {
                val description = this.arg2 as String
                val value = this.arg1 as String
                val actions = this.arg3 as CardActions?
                val semantics = obj as SemanticsScope
                SemanticsProps.setRole(semantics, 0)
                SemanticsProps.setDescription(semantics, description)
                val key = SemanticsKeys.TEXT
                semantics.set(key, value)
                SemanticsProps.setOnClick(semantics, description, SemanticsClick(11, actions))
                return Unit
            }
            // The delta is signed by the animator's direction, turned into an offset through the
            // logic's reverse transforms, and dispatched to the scroll scope. The consumed offset
            // is then converted back to a delta and re-signed.
            19 -> {
                val animator = this.arg1 as ScrollAnimator
                val job = this.arg2 as TaskHandle
                val scrollScope = this.arg3 as ScrollScopeHolder
                val delta = obj as Float
                var sign = 1.0f
                if (!animator.forwardDirection) {
                    sign = -1.0f
                }
                val adjusted = sign * delta
                val logic = animator.logic
                val offset = logic.toOffset(logic.reverseDelta(adjusted))
                val scrollLogic = scrollScope.logic
                val consumedDelta = logic.toDelta(
                    logic.reverseOffset(scrollLogic.dispatchScroll(scrollLogic.scope, offset, 1))
                ) * sign
                // If less than the requested delta was consumed, the job is cancelled with a
                // CancellationException. For example, asking for 30f and getting 12f back cancels
                // it, with both numbers in the message.
                if (abs(consumedDelta) < abs(delta)) {
                    val message = "Scroll animation cancelled because scroll was not consumed (" + consumedDelta +
                        " < " + delta + ")"
                    val exception = CancellationException(message)
                    exception.initCause(null)
                    job.cancel(exception)
                }
                return Unit
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
