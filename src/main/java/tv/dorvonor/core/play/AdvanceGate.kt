package tv.dorvonor.core.play

import tv.dorvonor.core.net.Season

/**
 * Gate for automatic continuation to the next episode.
 *
 * `accepted` is the player's current item. `pending` exists iff a target is
 * pinned. A claim/take reserves the advance but does not accept it.
 */
class AdvanceGate(fromPlay: Int) {
    enum class Claim { CLAIMED, ALREADY, WRONG_PLAY, OTHER_TITLE, NO_TARGET }
    data class Accepted(val content: ContentRef, val epoch: Long)
    data class Pending(val from: ContentRef, val to: ContentRef, val fromPlay: Int, val fromEpoch: Long)

    var accepted: Accepted? = null; private set
    var pending: Pending? = null; private set
    var fromPlay: Int = fromPlay; private set

    /** The player accepted a new item; a pending target that doesn't match it is dropped. */
    fun accept(content: ContentRef, epoch: Long) {
        accepted = Accepted(content, epoch)
        pending?.let {
            if (it.to.imdbId != content.imdbId || it.to.season != content.season || it.to.episode != content.episode) {
                pending = null
            }
        }
    }

    /** The pinned target was reached: releases the pending advance and accepts the target. */
    fun accepted(target: ContentRef, epoch: Long) {
        // Releases only a matching pin; unlike accept, a pin for another episode survives.
        pending?.let { if (it.to.imdbId == target.imdbId && it.to.season == target.season &&
            it.to.episode == target.episode) pending = null }
        accepted = Accepted(target, epoch)
    }

    /** Pins the episode after the accepted one as the pending target. */
    fun claim(seasons: List<Season>, engaged: Pair<Int, Int>?, observedPlay: Int): Claim {
        val acc = accepted ?: return Claim.NO_TARGET
        // Play is checked before the pin, so a stale play reports WRONG_PLAY even when a pin
        // exists.
        if (observedPlay != fromPlay) return Claim.WRONG_PLAY
        if (pending != null) return Claim.ALREADY
        val cur = acc.content
        if (cur.season == null || cur.episode == null || cur.kind != "series") return Claim.NO_TARGET
        val next = nextEpisode(seasons, cur.season, cur.episode) ?: return Claim.NO_TARGET
        // An engaged episode other than the computed next one blocks the claim instead of
        // retargeting it.
        if (engaged != null && engaged != next) return Claim.NO_TARGET
        // Only season and episode change from the current ref; the claim-time epoch is kept for
        // pinnedBy.
        pending = Pending(cur, cur.copy(season = next.first, episode = next.second), fromPlay, acc.epoch)
        return Claim.CLAIMED
    }

    fun clear() { pending = null }

    fun pinnedBy(content: ContentRef, observedEpoch: Long?): Boolean {
        val tgt = pending ?: return false
        // A null epoch, or one not later than the claim-time epoch, never counts as pinned.
        return tgt.to.imdbId == content.imdbId && tgt.to.season == content.season &&
            tgt.to.episode == content.episode && observedEpoch != null && observedEpoch > tgt.fromEpoch
    }

    /** Re-anchors the gate to a new play ordinal. */
    fun rebind(fromPlay: Int) {
        this.fromPlay = fromPlay
    }

    fun take(seasons: List<Season>, engaged: Pair<Int, Int>?, observedPlay: Int): Pending? {
        // An existing pin is returned only while its play, the gate's and the observed play agree;
        // otherwise null, and the pin stays.
        pending?.let { return if (it.fromPlay == observedPlay && observedPlay == fromPlay) it else null }
        return if (claim(seasons, engaged, observedPlay) == Claim.CLAIMED) pending else null
    }
}
