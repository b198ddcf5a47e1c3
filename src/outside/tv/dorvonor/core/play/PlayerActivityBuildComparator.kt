package tv.dorvonor.core.play

import b5.u_2
import java.util.Comparator

/** Orders entries with [u_2.g] set before the others. */
class PlayerActivityBuildComparator : Comparator<u_2> {
    override fun compare(o: u_2, o2: u_2): Int {
        // Set entries map to 0 and unset entries to 1, so set entries sort first.
        return compareValues(if (o.g) 0 else 1, if (o2.g) 0 else 1)
    }
}
