package androidx.activity

/** Calls d() on the receiver [b], whatever the value of [i]. */
class x_2(@JvmField val i: Int, private val b: Any?) : Function0<Unit> {
    override fun invoke() {
        // Both branches cast b to y_2, so any other receiver throws ClassCastException.
        when (i) {
            0 -> (b as y_2).d()
            else -> (b as y_2).d()
        }
    }
}
