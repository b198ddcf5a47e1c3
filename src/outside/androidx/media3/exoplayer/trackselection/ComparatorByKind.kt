/*
 * A single Comparator whose ordering is picked by the kind passed at construction; compare casts
 * both arguments to the type that kind expects and throws ClassCastException for anything else.
 * Kinds 0, 8 and 12 and the default bit-count case put the second argument first and so sort
 * descending, while the others compare the first argument against the second. Kind 3 compares
 * lists of VideoTrackInfo through a ComparisonChain. It creates fresh instances of kinds 6 and 7
 * to find each list's best element and to order those elements, so those kinds serve as its
 * building blocks.
 */
package androidx.media3.exoplayer.trackselection

import app.ui.compose.IndexedItem
import app.ui.compose.OrderedEntry
import collect.ComparisonChain
import collect.ComparisonChains
import collect.ValueOrdering
import java.util.Collections
import java.util.Comparator
import media.TrackFormat
import node.UiNode
import queue.PrioritizedEntry
import ranges.IndexRange
import ranking.ScoredCandidate
import schedule.ScheduledItem
import schedule.TimedEvent
import state.IndexedState

/** Comparators for several element types, chosen by [kind]. */
class ComparatorByKind(val kind: Int) : Comparator<Any> {
    override fun compare(obj1: Any, obj2: Any): Int {
        when (kind) {
            0 -> {
                val info1 = obj1 as TrackFormat
                val info2 = obj2 as TrackFormat
                // The higher-bitrate format sorts first.
                return info2.bitrate.compareTo(info1.bitrate)
            }
            1 -> {
                val bit1 = obj1 as Int
                val bit2 = obj2 as Int
                // -1 sorts before every other value and equals only itself. Example: [5, -1, 2]
                // sorts to [-1, 2, 5].
                if (bit1 == -1) {
                    return if (bit2 == -1) 0 else -1
                }
                if (bit2 == -1) return 1
                return bit1 - bit2
            }
            2 -> {
                val list1 = obj1 as List<*>
                val list2 = obj2 as List<*>
                // Each list is represented by its first element, so both lists must be non-empty.
                // They are ordered by that element's pixelCount, ascending.
                val group1 = list1[0] as AudioTrackInfo
                val group2 = list2[0] as AudioTrackInfo
                return group1.pixelCount.compareTo(group2.pixelCount)
            }
            3 -> {
                var list1 = obj1 as List<VideoTrackInfo>
                var list2 = obj2 as List<VideoTrackInfo>
                // Lists are ranked first by their best element under kind 6, then by size, where
                // more elements compare greater, then by their maxima under kind 7.
                // Collections.max throws NoSuchElementException on an empty list.
                val result = ComparisonChain.classify(
                    VideoTrackInfo.comparePreferences(Collections.max(list1, ComparatorByKind(6)), Collections.max(list2, ComparatorByKind(6))))
                    .compare(list1.size, list2.size)
                    .compare(Collections.max(list1, ComparatorByKind(7)), Collections.max(list2, ComparatorByKind(7)), ComparatorByKind(7))
                return result.result()
            }
            4 -> {
                var list1 = obj1 as List<*>
                var list2 = obj2 as List<*>
                // Only the first elements are compared, through FontWeightValue.compareWith.
                return (list1[0] as FontWeightValue).compareWith(list2[0] as FontWeightValue)
            }
            5 -> {
                var list1 = obj1 as List<ItemBinder>
                var list2 = obj2 as List<ItemBinder>
                // Collections.max uses ItemBinder's natural ordering, so both lists need at least
                // one element. The two maxima are then compared with compareWith.
                return Collections.max(list1).compareWith(Collections.max(list2))
            }
            6 -> {
                return VideoTrackInfo.comparePreferences(obj1 as VideoTrackInfo, obj2 as VideoTrackInfo)
            }
            7 -> {
                val result1 = obj1 as VideoTrackInfo
                val result2 = obj2 as VideoTrackInfo
                // withinMaxConstraints and bitrate are read from the first argument only, so obj1
                // alone decides which direction the pixel count and bitrate comparisons take.
                val withinMaxConstraints = result1.withinMaxConstraints
                val bitrate = result1.bitrate
                var orderStrOrdering: ValueOrdering
                // When obj1 fits both its max constraints and renderer capabilities,
                // FORMAT_VALUE_ORDERING is used as is. Otherwise its reverse is used, which flips
                // both the pixel count and the final bitrate comparisons.
                if (withinMaxConstraints && result1.withinRendererCapabilities) {
                    orderStrOrdering = FontVariation.FORMAT_VALUE_ORDERING
                } else {
                    orderStrOrdering = FontVariation.FORMAT_VALUE_ORDERING.reversed()
                }
                // With forceLowestBitrate set, bitrate under the reversed ordering becomes the
                // first criterion, ahead of the decoder flags.
                val result = if (result1.parameters.forceLowestBitrate) {
                    ComparisonChains.start.compare(bitrate, result2.bitrate, FontVariation.FORMAT_VALUE_ORDERING.reversed())
                } else {
                    ComparisonChains.start
                }.compareFlags(result1.usesPrimaryDecoder, result2.usesPrimaryDecoder)
                    .compare(result1.pixelCount, result2.pixelCount, orderStrOrdering)
                // The codec preference score is compared only when obj1 uses hardware acceleration
                // and has a codec preference. After that, the preferred-format flag and then
                // bitrate break any remaining ties.
                return (if (result1.usesHardwareAcceleration && result1.hasCodecPreference) result.compare(result1.codecPreferenceScore, result2.codecPreferenceScore) else result)
                    .compareFlags(result1.hasPreferredFormat, result2.hasPreferredFormat)
                    .compare(bitrate, result2.bitrate, orderStrOrdering)
                    .result()
            }
            8 -> {
                val entry1 = obj1 as OrderedEntry
                val entry2 = obj2 as OrderedEntry
                // Descending by order.
                return compareValues(entry2.order, entry1.order)
            }
            9 -> {
                val item1 = obj1 as IndexedItem
                val item2 = obj2 as IndexedItem
                return compareValues(item1.index, item2.index)
            }
            10 -> {
                val candidate1 = obj1 as ScoredCandidate
                val candidate2 = obj2 as ScoredCandidate
                // Ascending by rank, computed as a difference.
                return candidate1.rank - candidate2.rank
            }
            11 -> {
                val candidate1 = obj1 as ScoredCandidate
                val candidate2 = obj2 as ScoredCandidate
                return candidate1.score.compareTo(candidate2.score)
            }
            12 -> {
                val entry1 = obj1 as PrioritizedEntry
                val entry2 = obj2 as PrioritizedEntry
                return entry2.priority.compareTo(entry1.priority)
            }
            13 -> {
                val node1 = obj1 as UiNode
                val node2 = obj2 as UiNode
                // A higher zIndex sorts later. Nodes on the same zIndex fall back to placeOrder.
                val order1 = node1.delegate.placement.zIndex
                val order2 = node2.delegate.placement.zIndex
                if (order1 == order2) {
                    return compareValues(node1.placeOrder(), node2.placeOrder())
                } else {
                    return order1.compareTo(order2)
                }
            }
            14 -> {
                val item1 = obj1 as ScheduledItem
                val item2 = obj2 as ScheduledItem
                return item1.slot.position.compareTo(item2.slot.position)
            }
            15 -> {
                val event1 = obj1 as TimedEvent
                val event2 = obj2 as TimedEvent
                return event1.timestamp.compareTo(event2.timestamp)
            }
            16 -> {
                val state1 = obj1 as IndexedState
                val state2 = obj2 as IndexedState
                return compareValues(state1.position, state2.position)
            }
            17 -> {
                var array1 = obj1 as ByteArray
                var array2 = obj2 as ByteArray
                // A shorter array sorts first whatever its contents. Equal-length arrays compare
                // byte by byte as signed values; example: [1, 2] against [1, -1] returns 2 - (-1)
                // = 3, so the first sorts after.
                if (array1.size != array2.size) {
                    return array1.size - array2.size
                }
                for (i in array1.indices) {
                    if (array1[i] != array2[i]) {
                        return array1[i] - array2[i]
                    }
                }
                return 0
            }
            18 -> {
                val range1 = obj1 as IndexRange
                val range2 = obj2 as IndexRange
                // Orders by span, last minus first. Example: 2..7 (span 5) against 0..3 (span 3)
                // gives 2, so the wider range sorts later.
                return range1.last - range1.first - (range2.last - range2.first)
            }
            else -> {
                // The value with more set bits sorts first. Example: 7 (3 bits) against 8 (1 bit)
                // gives 1 - 3 = -2, so 7 precedes 8.
                val bit1 = obj1 as Int
                val bit2 = obj2 as Int
                return Integer.bitCount(bit2) - Integer.bitCount(bit1)
            }
        }
    }
}
