package app.saveable

import tv.dorvonor.core.net.CastMember
import tv.dorvonor.core.net.Episode
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Person

/**
 * Behaviour is selected by branch. Any branch outside 0..28 expects an IndexedValue that holds an
 * Item.
 */
// The branches over Compose library internals stay out (src/outside/app/saveable/LambdaDispatch.kt,
// see the README); here they fall to the else branch.
class LambdaDispatch(val branch: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (branch) {
        2 -> {
            // For example, season 2 episode 5 gives "2-5".
            val ep = p1 as Episode
            "${ep.season}-${ep.episode}"
        }
        3 -> {
            val m = p1 as CastMember
            m.person.id
        }
        6 -> {
            val p = p1 as Person
            p.name
        }
        26 -> {
            val m = p1 as MatchResult
            if (m.value.length > 0 && m.value[0].equals('\u0001', false)) {
                m.groupValues[1] to true
            } else {
                m.value to false
            }
        }
        27 -> {
            val pair = p1 as Pair<*, *>
            (pair.first as CharSequence).length > 0
        }
        else -> {
            // For example, "Released 1999, remastered 2012" gives 1999.
            val p = (p1 as IndexedValue<*>).value as Item
            // First four-digit number in the release info, or 0
            Regex("\\d{4}").find(p.releaseInfo)?.value?.toInt() ?: 0
        }
    }
}
