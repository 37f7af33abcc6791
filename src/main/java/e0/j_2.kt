package e0

import android.support.v4.media.a_2
import s.i_2
import w6.k_2

class j_2 {

    /**
     * Starts with 16 empty slots.
     */
    @JvmField
    val a = i_2(arrayOfNulls<l_2>(16))

    // c yields false and b yields null; any other instance looks at its stored elements
    fun a(onFound: k_2): Boolean? {
        return when (this) {
            c -> false
            b -> null
            else -> {
                // A positive a.c always ends in NullPointerException after a_2.w runs on the first
                // element.
                if (a.c > 0) {
                    val content = a.a
                    a_2.w(content[0])
                    throw NullPointerException()
                }
                false
            }
        }
    }

    companion object {
        @JvmField
        val b = j_2()

        @JvmField
        val c = j_2()
    }
}
