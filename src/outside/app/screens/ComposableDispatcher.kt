/*
 * Holds the bodies of many two-argument lambdas in one class. The constructor fixes caseId and two
 * captured values, and invoke casts firstArg, secondArg, p1 and p2 to the types the chosen case
 * needs. Most cases forward the captured values and the composer in p1 to a screen or widget
 * function. Others compute grid cell sizes, build a text context menu, handle slot entries, or
 * update browse focus and navigate. Cases 2 and 4 return their computed result, and every other
 * case returns Unit.
 */
package app.screens

import android.app.RemoteAction
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.textclassifier.TextClassification
import app.player.AccountViewModel
import app.account.Navigator
import app.player.SignInState
import app.browse.BrowseScreen
import app.browse.BrowseState
import app.devices.AccountActions
import app.entry.EntryScreens
import app.items.Entry
import app.items.Graphic
import app.model.Title2
import app.player.PlayerContent
import app.signin.SignInScreen
import app.social.BrowseModel
import app.account.DeviceSettingsViewModel
import app.theme.AppColors
import app.theme.AppColorsLocal
import app.theme.AppTheme
import app.ui.FocusWidgets
import app.ui.Widgets
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.PasswordRule
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.play.PlayerHost
import tv.dorvonor.core.ui.LowEnd

/** Bodies of several small lambdas in one class; [caseId] selects the body that runs. */
class ComposableDispatcher(val caseId: Int, val firstArg: Any?, val secondArg: Any?) : (Any?, Any?) -> Any? {

	override fun invoke(p1: Any?, p2: Any?): Any? {
		// Compared by identity with composer.P() results in cases 3 and 6 to decide whether a
		// stored value must be rebuilt.
		val emptyMarker = u0.j_2.a
		when (caseId) {
			0 -> {
				val viewModel = firstArg as DeviceSettingsViewModel
				val focusRequester = secondArg as p1.w_2
				val composer = p1 as u0.e0_2
				SettingsScreen.devicesSection(viewModel, focusRequester, composer, u0.p_2.E(57))
			}
			1 -> {
				val context: Context = firstArg as c.o_2
				val playerHost = secondArg as PlayerHost
				val composer = p1 as u0.e0_2
				val changed = p2 as Int
				// The second argument is true unless the low two bits of changed equal 2: changed
				// = 2 gives false, while 0, 1 or 3 give true. When composer.S returns false, only
				// composer.V runs and none of the theme code does.
				if (composer.S(changed and 1, (changed and 3) != 2)) {
					val provider = AppColorsLocal.provide
					// The colors are resolved from context only when provider holds null, and are
					// then stored back, so later passes reuse the stored value.
					var appColors = provider.getValue() as AppColors?
					if (appColors == null) {
						appColors = AppColorsLocal.colorsFor(context)
						provider.setValue(appColors)
					}
					val configuration = context.resources.configuration
					// Any night bits other than UI_MODE_NIGHT_NO count as night, so
					// UI_MODE_NIGHT_UNDEFINED also passes true to isDark.
					AppTheme.content(
						true,
						AppColorsLocal.isDark(
							appColors,
							(configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_NO,
						),
						LowEnd.of(context),
						e1.k.d(262469637, PlayerContent(playerHost), composer),
						composer,
						24582,
					)
				} else {
					composer.V()
				}
			}
			2 -> {
				val gridCells = firstArg as e0.a_2
				val arrangement = secondArg as b0.e_2
				val density = p1 as h3.c_2
				val constraints = p2 as h3.a_2
				if (h3.a_2.h(constraints.a) == Int.MAX_VALUE) {
					a0.b_2.a("LazyVerticalGrid's width should be bound by parent.")
				}
				val maxSize = h3.a_2.h(constraints.a)
				val spacing = density.h0(arrangement.a())
				val count = gridCells.a
				// Spacing sits only between cells, so count cells have count - 1 gaps, and count
				// must be positive or the division below fails. For example, maxSize 1000, spacing
				// 10 and count 3 give available 980, cellSize 326 and remainder 2.
				val available = maxSize - (count - 1) * spacing
				val cellSize = available / count
				val remainder = available % count
				// The first cells take one extra pixel each until the remainder is used up.
				val list = ArrayList<Int>(count)
				for (index in 0 until count) {
					list.add((if (index < remainder) 1 else 0) + cellSize)
				}
				// With the numbers above, sizes are 327, 327 and 326, which sum back to 980.
				val sizes = list.toIntArray()
				val positions = IntArray(sizes.size)
				arrangement.b(density, maxSize, sizes, h3.m_2.Ltr, positions)
				return r0.k(4, sizes, positions)
			}
			3 -> {
				val itemFactory = firstArg as f0.y
				val itemState = secondArg as f0.x_2
				val composer = p1 as u0.e0_2
				val changed = p2 as Int
				if (composer.S(changed and 1, (changed and 3) != 2)) {
					val provider = itemFactory.b.invoke() as f0.z_2
					var index = itemState.c
					val key = itemState.a
					// The index stored in itemState.c is kept only while it is below provider.a()
					// and provider.b at that index still equals the key. Otherwise provider.d(key)
					// supplies a new index, and a result of -1 leaves itemState.c unchanged.
					if (index >= provider.a() || !provider.b(index).equals(key)) {
						index = provider.d(key)
						if (index != -1) {
							itemState.c = index
						}
					}
					if (index != -1) {
						composer.a0(-1664741271)
						f0.n_2.d(provider, itemFactory.a, index, itemState.a, composer, 0)
						composer.p(false)
					} else {
						composer.a0(-1664505826)
						composer.p(false)
					}
					val stateChanged = composer.h(itemState)
					var effect = composer.P()
					// A new a3.h_2 wrapping itemState replaces the stored value when stateChanged
					// is true or the stored value is the emptyMarker; otherwise the stored one is
					// reused.
					if (stateChanged || effect === emptyMarker) {
						effect = a3.h_2(11, itemState)
						composer.l0(effect)
					}
					u0.p_2.e(key, effect as (Any?) -> Any?, composer)
				} else {
					composer.V()
				}
			}
			4 -> {
				val itemFactory = firstArg as f0.y
				val measurePolicy = secondArg as f0.d0_2
				val scope = p1 as i2.o1_2
				val constraints = p2 as h3.a_2
				// Wraps itemFactory with the scope and returns the policy's result directly
				// instead of Unit.
				return measurePolicy.a(f0.e0_2(itemFactory, scope), constraints.a)
			}
			5 -> {
				val content = firstArg as e1.f_2
				val scope = secondArg as f0.z0_2
				val composer = p1 as u0.e0_2
				val changed = p2 as Int
				if (composer.S(changed and 1, (changed and 3) != 2)) {
					content.b(scope, composer, 0)
				} else {
					composer.V()
				}
			}
			6 -> {
				val menuState = firstArg as p0.d_2
				val menuScope = secondArg as l0.g_2
				val composer = p1 as u0.e0_2
				val changed = p2 as Int
				if (composer.S(changed and 1, (changed and 3) != 2)) {
					val stateChanged = composer.f(menuState)
					var data = composer.P()
					// The bound reference to menuState's data method is wrapped and stored only
					// when stateChanged is true or nothing is stored, and getValue is read from it
					// on each pass.
					if (stateChanged || data === emptyMarker) {
						data = u0.p_2.p(
							BoundFunctionReference(
								0, menuState, p0.d_2::class.java, "data",
								"data()Landroidx/compose/foundation/text/contextmenu/data/TextContextMenuData;", 0,
								2,
							),
						)
						composer.l0(data)
					}
					n0.l_2.a(menuScope, (data as u0.h2_2).getValue() as l0.c_2, composer, 0)
				} else {
					composer.V()
				}
			}
			7 -> {
				val composer = p1 as u0.e0_2
				n0.l_2.a(firstArg as l0.g_2, secondArg as l0.c_2, composer, u0.p_2.E(1))
			}
			8 -> {
				val composer = p1 as u0.e0_2
				(firstArg as n0.p_2).a(secondArg as Drawable, composer, u0.p_2.E(49))
			}
			9 -> {
				val composer = p1 as u0.e0_2
				Widgets.label(firstArg as String, secondArg as k1.o_2, composer, u0.p_2.E(1))
			}
			10 -> {
				val composer = p1 as u0.e0_2
				Widgets.entryButton(firstArg as Entry, secondArg as () -> Unit, composer, u0.p_2.E(7))
			}
			11 -> {
				val composer = p1 as u0.e0_2
				(firstArg as Graphic).render(secondArg as k1.o_2, composer, u0.p_2.E(1))
			}
			12 -> {
				val composer = p1 as u0.e0_2
				android.support.v4.media.session.b_2.g(firstArg as k1.o_2, secondArg as e1.f_2, composer, u0.p_2.E(49))
			}
			13 -> {
				val manager = firstArg as t0.w0_2
				val scope = secondArg as y9.x_2
				val builder = p1 as k0.a_2
				val context = p2 as Context
				val editable = manager.j()
				val annotated = manager.m()
				var classification: TextClassification? = null
				val text: String? = if (annotated != null) annotated.j else null
				val range = manager.w
				val selection: v2.l0_2? = if (range != null) {
					// range.a packs two offsets in one Long, the high 32 bits and the low 32 bits,
					// and each is mapped through manager.b. For example, packed (3 shl 32) or 7
					// maps offsets 3 and 7.
					val packed = range.a
					val mapping = manager.b
					v2.l0_2(v2.d0_2.b(mapping.t((packed shr 32).toInt()), mapping.t((packed and 0xffffffffL).toInt())))
				} else {
					null
				}
				val classifierState = manager.j
				val defaultItems = fb.d_2(manager, scope, context, 16)
				val menuLocal: u0.i2_2 = t0.t_2.a
				// TextClassification.getActions needs API level 28. Older devices, and calls
				// lacking text, a selection or a t0.r_2 classifier state, get only the default
				// items.
				if (Build.VERSION.SDK_INT >= 28 && text != null && selection != null && classifierState != null && classifierState is t0.r_2) {
					val packedSelection = selection.a
					val itemKey = classifierState.h
					val pending = classifierState.e
					// A stored classification is used only when pending.f() is true and the stored
					// selection and text both match the current ones. pending.g(null) runs whether
					// or not they matched.
					if (pending.f()) {
						val cached = classifierState.g.getValue() as t0.n0_2?
						classification = if (cached != null && v2.l0_2.b(packedSelection, cached.b) && text == cached.a) cached.c else null
						pending.g(null)
					}
					if (classification == null) {
						defaultItems.invoke(builder)
					} else {
						// Items are added in this order: at most one classifier item first (action
						// index 0, or -1 for an icon or label with an intent or click listener),
						// then the default items, then the remaining actions from index 1.
						if (classification.actions.isNotEmpty()) {
							builder.a.a(l0.h_2(itemKey, classification, 0))
						} else if ((classification.icon != null || !TextUtils.isEmpty(classification.label))
							&& (classification.intent != null || classification.onClickListener != null)
						) {
							builder.a.a(l0.h_2(itemKey, classification, -1))
						}
						defaultItems.invoke(builder)
						val actions: List<RemoteAction> = classification.actions
						val size = actions.size
						for (index in 0 until size) {
							r1.l_2.w(actions[index])
							// The first action is already shown as the primary item above.
							if (index > 0) {
								builder.a.a(l0.h_2(itemKey, classification, index))
							}
						}
					}
					// Appended after all other items in both branches, and only when text and
					// selection exist.
					j0.b_2.a(builder, context, editable, text, selection.a)
				} else {
					defaultItems.invoke(builder)
					if (text != null && selection != null) {
						j0.b_2.a(builder, context, editable, text, selection.a)
					}
				}
			}
			14 -> {
				val applier = firstArg as e1.l_2
				val slots = secondArg as x0.k
				val index = p1 as Int
				// The entry type chooses the handling. u0.f_2 goes to applier.f and u0.y1_2 is
				// skipped. u0.v1_2 and u0.m1_2 first go through u0.p_2.B with slots and index. Any
				// other type is ignored.
				if (p2 is u0.f_2) {
					applier.f.b(p2)
				} else if (p2 !is u0.y1_2) {
					if (p2 is u0.v1_2) {
						u0.p_2.B(slots, index, p2)
						applier.e(p2)
					} else if (p2 is u0.m1_2) {
						u0.p_2.B(slots, index, p2)
						p2.d()
					}
				}
			}
			15 -> {
				val composer = p1 as u0.e0_2
				v.n_2.a(firstArg as k1.o_2, secondArg as (Any?) -> Unit, composer, u0.p_2.E(1))
			}
			16 -> {
				val composer = p1 as u0.e0_2
				(firstArg as w.d_2).a(secondArg as w.c_2, composer, u0.p_2.E(1))
			}
			17 -> {
				val composer = p1 as u0.e0_2
				SignInScreen.content(firstArg as AccountViewModel, secondArg as SignInState, composer, u0.p_2.E(9))
			}
			18 -> {
				val composer = p1 as u0.e0_2
				EntryScreens.passwordRule(firstArg as String, secondArg as PasswordRule, composer, u0.p_2.E(1))
			}
			19 -> {
				val composer = p1 as u0.e0_2
				EntryScreens.titled(firstArg as String, secondArg as e1.f_2, composer, u0.p_2.E(55))
			}
			20 -> {
				val composer = p1 as u0.e0_2
				// Unlike the other forwarding cases, secondArg is passed first here; the
				// three-argument constructor stores the focus requester in secondArg for this
				// case.
				FocusWidgets.focusHost(secondArg as p1.w_2, firstArg, composer, u0.p_2.E(7))
			}
			21 -> {
				val composer = p1 as u0.e0_2
				BrowseScreen.header(firstArg as String, secondArg as String, composer, u0.p_2.E(1))
			}
			22 -> {
				val composer = p1 as u0.e0_2
				BrowseScreen.rows(firstArg as d0.b0_2, secondArg as BrowseModel, composer, u0.p_2.E(65))
			}
			23 -> {
				val composer = p1 as u0.e0_2
				BrowseScreen.grid(firstArg as d0.b0_2, secondArg as (Any?) -> Unit, composer, u0.p_2.E(1))
			}
			24 -> {
				val state = firstArg as BrowseState
				val navigator = secondArg as Navigator
				val row = p1 as String
				val item = p2 as Item
				val id = item.id
				// The row and item id are recorded in state before the Title2 event is sent with
				// the item's type and id.
				state.focusedItem = Pair(row, id)
				navigator.events.c(Title2(item.type, item.id))
			}
			25 -> {
				val composer = p1 as u0.e0_2
				AccountActions.addingDevice(firstArg as AccountViewModel, secondArg as Session.AddingDevice, composer, u0.p_2.E(9))
			}
			else -> {
				val composer = p1 as u0.e0_2
				AccountActions.deviceList(firstArg as AccountViewModel, secondArg as List<*>, composer, u0.p_2.E(9))
			}
		}
		return Unit
	}

	/**
	 * Takes the captured values first and caseId last; ignoredTag is not used.
	 */
	constructor(firstArg: Any?, secondArg: Any?, ignoredTag: Int, caseId: Int) : this(caseId, firstArg, secondArg)

	/**
	 * Fixes caseId 20 and places the focus requester in secondArg, where case 20 reads it.
	 */
	constructor(focusRequester: p1.w_2, firstArg: Any?, ignoredTag: Int) : this(20, firstArg, focusRequester)
}
