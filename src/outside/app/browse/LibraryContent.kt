/*
 * Builds the body of a lazy list or lazy grid, with [kind] and the roles of the shared fields
 * fixed by whichever constructor is used. When invoked with the list or grid scope as receiver,
 * kind 0 adds a header and one entry per session row. Kind 1 adds a header, then filters and sorts
 * the loaded library entries, and finally adds a failure section, an empty section or one cell per
 * entry. Each field holds a different type per kind, so each branch casts it back and works only
 * with values built by the matching constructor.
 */
package app.browse

import app.account.EntrySelector
import app.account.FailedState
import app.account.FilterSet
import app.account.Labels
import app.account.ProfileSearchViewModel
import app.account.ProfileSession
import app.account.ResultState
import app.account.SavedItem
import app.account.SavedItemUtils
import app.account.SelectorComparator
import app.screens.GridHeader
import app.screens.LibraryComposables
import app.screens.LibraryItemContent
import app.screens.StateHolder

/**
 * Lazy list and lazy grid bodies, selected by [kind]:
 *  - 0: header plus one item per row of the session.
 *  - 1: grid header plus the filtered and sorted library entries.
 */
class LibraryContent private constructor(
    val kind: Int,
    val model: Any,
    val state: Any,
    val extra: Any,
    val saveable: p1.w_2,
    val focusOnResult: Map<*, *>,
    val heroFocus: Any,
    val localeformatReleaseTags: ka.h_2,
) : (Any?) -> Any? {

    /**
     * Kind 0 constructor for the row list; heroFocus here is a y9.x_2 that the list branch later
     * passes on to RowItemContent.
     */
    constructor(
        model: ProfileSession,
        state: BrowseActions,
        extra: u0.u0_2,
        saveable: p1.w_2,
        focusOnResult: Map<*, *>,
        heroFocus: y9.x_2,
        localeformatReleaseTags: ka.h_2,
    ) : this(
        0,
        model,
        state,
        extra,
        saveable,
        focusOnResult,
        heroFocus,
        localeformatReleaseTags,
    )

    /**
     * Kind 1 constructor for the grid. It takes focusOnResult before saveable but forwards both to
     * the same primary slots as the kind 0 constructor, so callers must mind the argument order.
     */
    constructor(
        model: ProfileSearchViewModel,
        state: ResultState,
        extra: Labels,
        focusOnResult: Map<*, *>,
        saveable: p1.w_2,
        heroFocus: StateHolder,
        localeformatReleaseTags: ka.h_2,
    ) : this(
        1,
        model,
        state,
        extra,
        saveable,
        focusOnResult,
        heroFocus,
        localeformatReleaseTags,
    )

    /**
     * The receiver must be the scope type the branch casts to, d0.j_2 for kind 0 and e0.h_2 for
     * any other kind, or the cast throws ClassCastException; both paths return Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?): Any? {
        when (kind) {
            0 -> {
                val session = model as ProfileSession
                val actions = state as BrowseActions
                val holder = extra as u0.u0_2
                val scope = heroFocus as y9.x_2
                val listScope = receiver as d0.j_2
                val header = SectionContent(0, actions, holder)
                d0.j_2.p(listScope, "above-rows", e1.f_2(935003285, true, header))
                val rows = session.rows
                val rowKey = SwitchLambda(0)
                val size = rows.size
                val key = IndexedKey(0, rowKey, rows)
                val contentType = IndexedContentType(0, rows)
                val rowContent = RowItemContent(
                    rows,
                    saveable,
                    focusOnResult,
                    session,
                    actions,
                    scope,
                    localeformatReleaseTags,
                    holder,
                )
                listScope.q(size, key, contentType, e1.f_2(2039820996, true, rowContent))
                return Unit
            }
            else -> {
                val viewModel = model as ProfileSearchViewModel
                val result = state as ResultState
                val labels = extra as Labels
                val holder = heroFocus as StateHolder
                val gridScope = receiver as e0.h_2
                val headSpan = b0.z1_2(9)
                val head = GridHeader(viewModel, labels, focusOnResult, saveable, 0)
                e0.h_2.p(gridScope, "head", headSpan, e1.f_2(1446585100, true, head))
                val options = ProfileSearchViewModel.options
                val items = viewModel.loadedItems()
                val filter = viewModel.filters.value as FilterSet
                val watched = viewModel.selectedSortState.value as Set<String>
                val watchedFilter = filter.watched
                val yearFilter = filter.year
                val genreFilter = filter.genre
                val typeFilter = filter.type
                val addedComparator = SelectorComparator(3, EntrySelector(4))
                val titleComparator = SelectorComparator(4, EntrySelector(5))
                // Keeps the entries that match the type, genre, year and watched filters.
                val filtered = ArrayList<SavedItem>()
                for (element in items) {
                    val item = element as SavedItem
                    // "__all__" turns a filter off; otherwise the entry type must equal typeFilter
                    // exactly.
                    if (typeFilter != "__all__" && item.entry.type != typeFilter) continue
                    if (genreFilter != "__all__") {
                        val genres = item.title?.item?.genres ?: emptyList()
                        // With a genre filter active, an entry with no title, no item or no genres
                        // is dropped rather than kept.
                        if (genres.isEmpty()) continue
                        if (genres.none { w9.n_2.s(it, genreFilter) }) continue
                    }
                    if (yearFilter == "__all__" || SavedItemUtils.releaseYear(item) == yearFilter) {
                        // "all" keeps every entry, "watched" keeps only entries whose "type:id" is
                        // in the set, and any other value keeps only entries absent from it.
                        // Example: with "watched", an entry of type movie and id 7 is kept only if
                        // "movie:7" is in the set.
                        if (watchedFilter != "all" &&
                            (watchedFilter == "watched") != watched.contains("${item.entry.type}:${item.entry.id}")
                        ) {
                            continue
                        }
                        filtered.add(item)
                    }
                }
                // "title_desc" reverses the title_asc comparator, while "added_asc" and any
                // unrecognised value each pass a different EntrySelector to c9.a_2 together with
                // addedComparator; sortedWith returns a new list and leaves filtered as it was.
                val sorted = when (filter.sort) {
                    "added_asc" -> filtered.sortedWith(c9.a_2(EntrySelector(6), addedComparator))
                    "title_desc" -> filtered.sortedWith(titleComparator.reversed())
                    "title_asc" -> filtered.sortedWith(titleComparator)
                    else -> filtered.sortedWith(c9.a_2(EntrySelector(7), addedComparator))
                }
                // A failure state wins over the entries: even when sorted is non-empty, only the
                // failure section is added, although the filtering above has still run.
                if (result is FailedState) {
                    val failedSpan = b0.z1_2(10)
                    val failed = SectionContent(1, viewModel, result)
                    e0.h_2.p(gridScope, "failed", failedSpan, e1.f_2(2002174100, true, failed))
                } else if (sorted.isEmpty()) {
                    // Reached only without a failure and with no entry left, which includes
                    // filters rejecting every loaded entry.
                    e0.h_2.p(gridScope, "empty", b0.z1_2(11), LibraryComposables.emptyContent)
                } else {
                    val itemKey = b0.z1_2(12)
                    val size = sorted.size
                    val key = IndexedKey(2, itemKey, sorted)
                    val contentType = IndexedContentType(2, sorted)
                    val itemContent = LibraryItemContent(sorted, viewModel, holder, localeformatReleaseTags)
                    val content = e1.f_2(-1117249557, true, itemContent)
                    gridScope.c.a(size, e0.f_2(key, e0.h_2.e, contentType, content))
                }
                return Unit
            }
        }
    }
}
