/*
 * Iterator yielding IntRange pieces of f.a, each computed lazily in a() when hasNext or next sees
 * state a at -1. The pair from f.d is read as an index and a length, and a piece ends just before
 * that index.
 */
package e7

class b_2(
    @JvmField val f: c_2,
) : Iterator<IntRange> {
    @JvmField
    var b: Int = f.b.coerceIn(0, f.a.length)

    @JvmField
    var c: Int = b

    @JvmField
    var d: IntRange? = null

    @JvmField
    var e = 0

    // 0 -> done, 1 -> continue, -1 -> unknown
    @JvmField
    var a = -1

    fun a() {
        if (c < 0) {
            a = 0
            d = null
        } else {
            if (f.c > 0 && ++e >= f.c || c > f.a.length) {
                d = IntRange(b, n_2.N0(f.a))
                c = -1
                a = 1
                return
            }

            val match = f.d(f.a, c)
            if (match == null) {
                d = IntRange(b, n_2.N0(f.a))
                c = -1
            } else {
                val (index, length) = match
                d = b until index
                b = index + length
                // A zero-length result moves the search one past b so it cannot repeat. For
                // example, (3,1) from b=0 gives 0..2 with b=c=4, while (3,0) gives 0..2 with b=3
                // and c=4.
                c = b + if (length == 0) 1 else 0
            }
            a = 1
        }
    }

    override fun hasNext(): Boolean {
        if (a == -1)
            a()
        return a == 1
    }

    override fun next(): IntRange {
        if (a == -1)
            a()
        if (a == 0)
            throw NoSuchElementException()
        val result = d as IntRange
        d = null // 清理引用
        a = -1 // 恢复计算状态
        return result
    }
}
