package app.random2

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Random source backed by the calling thread's [ThreadLocalRandom].
 */
class ThreadLocalRandomSource : RandomSource() {
    /**
     * The upper bound is exclusive, and ThreadLocalRandom throws when from is not less than until.
     */
    override fun nextInt(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)

    /**
     * This is the calling thread's instance, so it should not be handed to other threads.
     */
    override fun random(): Random = ThreadLocalRandom.current()
}
