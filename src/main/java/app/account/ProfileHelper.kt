package app.account

import kotlinx.coroutines.withContext
import app.actions.AccountRepository as ProfileRepository
import app.account.ProfileException as ProfileSaveException
import app.library.FilterLabels
import app.icons.PickAvatar
import tv.dorvonor.core.net.Look
import tv.dorvonor.core.net.LookPatch
import tv.dorvonor.core.net.Profile
import tv.dorvonor.tv.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.CancellationException

/** Shared helpers for the profile editor and the library / browse filters. */
object ProfileHelper {

    /** Normalize a title for comparisons: trimmed, leading article stripped,
     *  lowercase. */
    fun normalizeTitle(s: String): String =
        s.trim()
            .replace(Regex("^(the|an|a)\\s+", RegexOption.IGNORE_CASE), "")
            .lowercase()

    /** Sort key for a title: trimmed, leading article stripped, lowercase. */
    fun sortKey(s: String): String =
        s.trim()
            .replace(Regex("^(the|an|a)\\s+", RegexOption.IGNORE_CASE), "")
            .lowercase()

    /** Relative label for [savedAt] as seen at [now]: "just now" under a minute,
     *  then minutes, hours and days; from 30 days on a "d MMM" date. */
    fun relativeTimeLabel(savedAt: Long, now: Long): RelText {
        // Uses the default locale, so the fallback date follows the device language and time zone.
        val locale = Locale.getDefault()
        // A savedAt later than now gives a negative elapsed time, which shows as "just now".
        val elapsed = now - savedAt
        if (elapsed < 60_000L) return RelText(R.string.d_me_just_now)
        // Each unit is rounded to the nearest whole number, so 90 s gives 2 minutes and 59 min 30
        // s gives 60, which moves on to hours.
        val mins = Math.round(elapsed / 60_000.0).toInt()
        if (mins < 60) return RelText(R.string.d_me_mins_ago, listOf(mins))
        // Hours come from the rounded minutes: 89 min gives 1 hour and 90 min gives 2 hours.
        val hours = Math.round(mins / 60.0).toInt()
        if (hours < 24) return RelText(R.string.d_me_hours_ago, listOf(hours))
        val days = Math.round(hours / 24.0).toInt()
        // Days are rounded too, so 708 hours (29.5 days) already counts as 30 and shows a date.
        if (days < 30) return RelText(R.string.d_me_days_ago, listOf(days))
        val label = SimpleDateFormat("d MMM", locale).format(Date(savedAt))
        return RelText(R.string.d_me_raw, listOf(label))
    }

    /** Whether the draft's avatar differs from the profile's current one. With no
     *  avatar picked, it counts as a change only if the profile has a customised one. */
    fun avatarChanged(profile: Profile, d: ProfileDraft): Boolean {
        // The stored avatar counts only once the look has been updated. With lookUpdatedAt at 0
        // the profile is treated as having no custom avatar.
        val current = if (profile.lookUpdatedAt > 0L) profile.avatarId else null
        return if (d.avatarId == null) current != null else d.avatarId != PickAvatar.currentAvatarId(profile)
    }

    /**
     * The draft name is trimmed before it is compared, so whitespace-only edits do not count as a
     * rename.
     */
    fun changesOf(before: Profile, d: ProfileDraft): ProfileChanges = ProfileChanges(
        name = d.name.trim() != before.name,
        look = avatarChanged(before, d) || colorChanged(before, d),
        region = d.homeRegion != before.homeRegion,
    )

    /** Whether the draft's background color differs from the profile's current one
     *  (case-insensitive; null only equals null). */
    fun colorChanged(profile: Profile, d: ProfileDraft): Boolean =
        d.avatarColor?.lowercase() != profile.avatarColor?.lowercase()

    // ------------------------------------------------------------------
    // Library filter chip builders

    /** Build the filter chips for [sort] from the loaded items: the watched
     *  segments, one chip per item type with its count, one chip per weekday, or
     *  "All" followed by one chip per distinct genre / release year with a count
     *  in the label. */
    fun buildFilterOptions(sort: LibrarySort, items: List<SavedItem>, labels: FilterLabels): List<Option> {
        val all = labels.all
        return when (sort) {
            LibrarySort.WATCHED -> listOf(
                Option("all", all),
                Option("watched", labels.watched),
                Option("unwatched", labels.unwatched),
            )
            LibrarySort.ADDED -> {
                // Types keep the order they are first seen in. Any type other than "series" is
                // labelled as movies.
                val types = items.map { item -> item.saved.type }.toSet()
                listOf(Option("__all__", "${all} (${items.size})")) +
                    types.map { type ->
                        val lbl = if (type == "series") labels.series else labels.movies
                        val facetCount = items.count { item -> item.saved.type == type }
                        Option(type, "${lbl} ($facetCount)")
                    }
            }
            LibrarySort.WEEKDAY -> {
                val weekdayLabels = labels.weekdays
                // labels.weekdays needs an entry for every weekday, or getValue throws
                // NoSuchElementException.
                TrackGroup.weekdays.map { d -> Option(d, weekdayLabels.getValue(d)) }
            }
            else -> {
                // Tally distinct genres (or release years), keyed case-insensitively.
                val facetMap = LinkedHashMap<String, Pair<String, Int>>()
                for (item in items) {
                    val genres = if (sort == LibrarySort.GENRE) {
                        item.title?.item?.genres ?: emptyList()
                    } else {
                        // In year mode each item gives at most one value, and items with no year
                        // are left out.
                        listOf(releaseYear(item)).filter { it.isNotEmpty() }
                    }
                    for (v in genres) {
                        val key = v.trim().lowercase()
                        if (key.isEmpty()) continue
                        facetMap[key] = facetMap[key]?.let { g -> Pair(g.first, g.second + 1) }
                            ?: Pair(v.trim(), 1)
                    }
                }
                val values = facetMap.values.toList()
                val sorted = if (sort == LibrarySort.GENRE) {
                    values.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.first })
                } else {
                    // Years are sorted descending as strings, which matches numeric order for
                    // four-digit years.
                    values.sortedWith(compareByDescending<Pair<String, Int>> { it.first })
                }
                listOf(Option("__all__", all)) +
                    sorted.map { g -> Option(g.first, "${g.first} (${g.second})") }
            }
        }
    }

    // ------------------------------------------------------------------
    // Browse helpers

    /** Stable row key for a Browse criteria: a numeric genre id is used verbatim,
     *  otherwise the catalog tail. */
    fun browseRowKey(c: PickCriteria): String {
        val type = if (c.kind == "movie") "movie" else "tv"
        val idx = c.genre
        // Only an all-digit genre goes into the key. For example, movie with genre "28" gives
        // "movie.genre:28". A non-numeric genre is left out, and any kind other than "movie" maps
        // to "tv".
        if (idx != null && idx.matches(Regex("^\\d+$"))) return "$type.genre:$idx"
        // This when is exhaustive over FontResult, so a new value needs a branch here.
        val tail = when (c.catalog) {
            FontResult.POPULAR -> "popular"
            FontResult.TOP -> "top"
            FontResult.NEW -> "new"
        }
        return "$type.$tail"
    }

    /** Release year of an item, taken from its release info (or release date when
     *  that is missing or empty); "" when none is found. */
    fun releaseYear(item: SavedItem): String {
        val title = item.title
        // An empty releaseInfo falls back to releaseDate, and a missing title yields "".
        val releaseInfo = title?.item?.releaseInfo?.ifEmpty { null } ?: title?.releaseDate ?: ""
        return TrackGroup.yearRegex.find(releaseInfo)?.value ?: ""
    }

    // ------------------------------------------------------------------
    // Profile save

    /** Create a profile named after the draft, then apply the rest of the draft to it. */
    suspend fun createProfile(repo: ProfileRepository, d: ProfileDraft): Profile {
        val name = d.name.trim()
        val created: Profile = withContext(repo.dispatcher) { repo.createProfile(name) }
        // The draft takes the created name, so the rename step is skipped unless that name has
        // surrounding whitespace.
        return saveProfile(repo, created, d.copy(name = created.name))
    }

    /** Apply the changed parts of [d] to [before] (name, look, then home region) and
     *  return the updated profile. A failure is wrapped together with the profile as
     *  far as it got; cancellation passes through. */
    suspend fun saveProfile(repo: ProfileRepository, before: Profile, d: ProfileDraft): Profile {
        // Which steps run is decided once, against the profile as it was before the save.
        val changes = changesOf(before, d)
        var profile = before
        try {
            if (changes.name) {
                val name = d.name.trim()
                profile = withContext(repo.dispatcher) { repo.renameProfile(before, name) }
            }
            if (changes.look) {
                val id = profile.id
                // The change flags are recomputed against the profile after any rename.
                val patch = LookPatch(d.avatarId, avatarChanged(profile, d), d.avatarColor, colorChanged(profile, d))
                val look: Look = withContext(repo.dispatcher) { repo.updateLook(id, patch) }
                profile = profile.copy(
                    avatarId = look.avatarId,
                    avatarColor = look.avatarColor,
                    lookUpdatedAt = if (look.updatedAt > 0L) look.updatedAt else profile.lookUpdatedAt,
                )
            }
            if (!changes.region) return profile
            val id = profile.id
            val region = d.homeRegion
            val saved: String? = withContext(repo.dispatcher) { repo.setHomeRegion(id, region) }
            return profile.copy(homeRegion = saved)
        } catch (e: Exception) {
            // Cancellation is rethrown as is, so it is not reported as a save failure.
            if (e is CancellationException) throw e
            // The wrapped profile holds every step that succeeded before the failure.
            throw ProfileSaveException(profile, e)
        }
    }
}
