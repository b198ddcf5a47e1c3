package brush

import brush.o_2
import r1.l0_2
import r1.p_2
import r1.t_2

/**
 * Data class to hold the Brush and the alpha for the brush applied.
 */
data class BrushStyle(val value: l0_2, val alpha: Float) : o_2 {
    override val a: Float
        get() = this.alpha

    /**
     * b never depends on value or alpha.
     */
    override val b: Long
        get() = t_2.g

    override val c: p_2
        get() = this.value
}
