package androidx.activity

/** Runs the dispatcher action selected by [a] on [b]. */
class r_2(@JvmField val b: y_2, @JvmField val a: Int) : Function0<Unit> {
    override fun invoke() { dispatch() }
    fun dispatch() {
        // Any value of a other than 1 runs b.b(). A value of 1 clears b.c.
        when (a) {
            0 -> b.b()
            1 -> {
                val cb = b.b.lastOrNull { it.a }
                b.c = null
            }
            else -> b.b()
        }
    }
}
