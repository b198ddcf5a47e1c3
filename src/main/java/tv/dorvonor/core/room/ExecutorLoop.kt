/*
 * Runs delayed and posted callbacks one at a time on a single daemon thread, which does not keep
 * the JVM alive.
 */
package tv.dorvonor.core.room

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * A [Loop] backed by a single daemon [ScheduledThreadPoolExecutor] thread.
 */
class ExecutorLoop(name: String) : Loop {
	private val ex = ScheduledThreadPoolExecutor(1) { r -> Thread(r, name).apply { isDaemon = true } }
		.apply { removeOnCancelPolicy = true }

	override fun after(delayMs: Long, fn: () -> Unit): Cancel {
		val f = ex.schedule({ fn() }, delayMs, TimeUnit.MILLISECONDS)
		// Passing false lets a callback that is already running finish; the cancel only stops one
		// not yet started.
		return Cancel { f.cancel(false) }
	}

	override fun now(): Long = System.currentTimeMillis()

	override fun post(fn: () -> Unit) {
		ex.execute { fn() }
	}
}
