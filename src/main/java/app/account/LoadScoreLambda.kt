/*
 * Fetches a score answer on the api's dispatcher and retries while it is still pending. It stores
 * the final answer in ScoreViewModel.cache and publishes ScoreReady or ScoreEmpty to owner.state.
 */
package app.account

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.RtAnswer

class LoadScoreLambda(private val owner: ScoreViewModel) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
  var attempt = 0
    // Polls up to four times while the answer is still pending, waiting between attempts.
    while (attempt < 4) {
      // Any failure other than cancellation becomes None, which ends polling like a final answer.
      // Cancellation is rethrown so the coroutine stops.
      val answer = runCatching {
        withContext(owner.api.dispatcher) { owner.api.fetchRtAnswer(owner.id) }
      }.onFailure { if (it is CancellationException) throw it }
      val resolved = answer.getOrNull() ?: RtAnswer.None
      if (resolved != RtAnswer.Pending) {
        ScoreViewModel.cache[owner.id] = resolved
        owner.state.value =
          if (resolved is RtAnswer.Scores) ScoreReady(resolved.score) else ScoreEmpty
        return
      }
      // There is no wait after the last attempt, so at most three waits of four seconds each.
      if (attempt < 3) delay(4_000)
      attempt++
    }
    // Reached only if every answer was pending; nothing is cached then.
    owner.state.value = ScoreEmpty
  }
}
