package app.detail

class CardGraphicsAction(
    val active: Boolean,
    val offsetPx: Float,
    val hovered: u0.u0_2<Boolean>,
) : (r1.k0_2) -> Unit {
    override fun invoke(layer: r1.k0_2) {
        // Changes the layer only when active is false and hovered is true. For example, an a() of
        // 400 with offsetPx 0.1 gives a shift of -40.
        if (!active) {
            val marker = TrailerRowKt.stateMarker
            if (hovered.value) {
                // Shift horizontally by the layer size scaled by offsetPx and enlarge the card.
                layer.t(-(layer.x.a() * offsetPx))
                layer.i(1.04f)
                layer.k(1.04f)
            }
        }
    }
}
