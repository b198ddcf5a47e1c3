package classifier

import android.view.textclassifier.TextClassifier

import app.screens.z0_2

import classifier.h_2

import p0.e_2

import t.d_2
import t.j_2
import t.o0_2
import t.o_2

import t0.r_2

import x.x1_2
import x.z1_2

import y9.b1_2

// Runs the holder's optional hook, then passes the request to the handler.
internal suspend fun playSession(session: h_2, value: Long, handler: e_2, request: o0.f_2) {
    // A null hook is skipped, and the handler still runs.
    session.y?.invoke()
    handler.a(request)
}

// Runs the runner's classification step on the text with the given classifier.
internal suspend fun runClassifier(runner: r_2, text: CharSequence, value: Long, classifier: TextClassifier) {
    runner.a(text, value, classifier)
}

// Waits for the job, then emits a start event followed by its matching end event.
internal suspend fun runMirrorFlow(job: b1_2, value: Long, source: z.g_2) {
    // Nothing is emitted until x() returns.
    job.x()
    val start = z.i_2()
    val end = z.j_2(start)
    // Start goes out before end, because end was built from it.
    source.a(start)
    source.a(end)
}

// Animates from 0 to the float converted from value, feeding each step to the scroll scope.
internal suspend fun animateNowMarker(logic: z1_2, value: Long, ref: kotlin.jvm.internal.r_2, scope: x1_2) {
    val target = logic.g(value)
    val step = z0_2(ref, logic, scope, 6)
    val spec = d_2.k(7, null)
    val converter = d_2.j
    val initialValue = 0.0f
    val initialVelocity = 0.0f
    val convert = converter.a
    // If the velocity converts to null, this falls back to c() of the converted start value.
    val velocityVector = convert.invoke(initialVelocity) as o_2? ?: (convert.invoke(initialValue) as o_2).c()
    val animation = o0_2(spec, converter, initialValue, target, velocityVector)
    d_2.c(j_2(converter, initialValue, velocityVector, 56), animation, Long.MIN_VALUE, qa.f_2(6, step))
}
