/*
 * Builds the content swap used when animated content changes. The incoming content fades in over a
 * timed spec whose first argument is kind, with the default easing. The outgoing content fades out
 * over a fixed timed spec.
 */
package app.navigation

import app.animation.ContentSwap
import app.animation.EnterFactory
import app.animation.EnterSpec
import app.animation.ExitSpec
import app.animation.FadeSpec
import app.animation.TransitionParts
import app.animation.TransitionScope
import motion.EasingCurve
import motion.Specs
import motion.TimedSpec
import theme.Easings

class AnimatedContentTransform(val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val animatedContentTransitionScope: TransitionScope = p1 as TransitionScope
        
        val easing: EasingCurve = Easings.DEFAULT
        val spec: TimedSpec = Specs.timed(kind, 2, easing)
        
        val tweenParams: EnterSpec = EnterFactory.fade(spec)
        
        // Unlike the enter spec, the exit timing ignores kind and passes no easing.
        val exitSpec: TimedSpec = Specs.timed(90, 6, null)
        val exitParams: ExitSpec = ExitSpec(TransitionParts(FadeSpec(exitSpec), null, null, 126))
        
        return ContentSwap(tweenParams, exitParams)
    }
}
