/*
 * Returns a java.util.Random by calling get() on randomPool and casting the result; a value that
 * is not a Random throws ClassCastException.
 */
package app.random

import j8.h_2
import java.util.Random

class RandomProvider : RandomBase() {
    val randomPool = h_2(5)

    override fun random(): Random {
        val random = randomPool.get()
        return random as Random
    }

}
