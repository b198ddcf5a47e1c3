package app.actions

import kotlinx.coroutines.asCoroutineDispatcher
import tv.dorvonor.core.net.CataloguePeople
import tv.dorvonor.core.net.RtAnswer
import tv.dorvonor.core.ui.Dorvonor

/** Where a title's Rotten Tomatoes score is read from ([CataloguePeople.rt]), on the app's API thread. */
class ScoreRepository(dorvonor: Dorvonor) {
    private val people = CataloguePeople(dorvonor.http)
    val dispatcher = dorvonor.io.asCoroutineDispatcher()

    fun fetchRtAnswer(id: String): RtAnswer = people.rt(id)
}
