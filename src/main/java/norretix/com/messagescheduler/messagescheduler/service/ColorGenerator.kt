package norretix.com.messagescheduler.messagescheduler.service

/**
 * Picks a colour from a fixed palette by the key's hashCode, so the same key keeps its colour.
 */
class ColorGenerator private constructor(private val colors: List<Int>) {

    fun getColor(key: Any?): Int {
        // floorMod keeps the index in 0 until size even for a negative hashCode, e.g. -3 with 17
        // colours gives 14; a null key hashes to 0.
        return colors[Math.floorMod(key.hashCode(), colors.size)]
    }

    companion object {
        @JvmField
        val MATERIAL = ColorGenerator(listOf(
                0xffe57373.toInt(), 0xfff06292.toInt(), 0xffba68c8.toInt(), 0xff9575cd.toInt(),
                0xff7986cb.toInt(), 0xff64b5f6.toInt(), 0xff4fc3f7.toInt(), 0xff4dd0e1.toInt(),
                0xff4db6ac.toInt(), 0xff81c784.toInt(), 0xffaed581.toInt(), 0xffff8a65.toInt(),
                0xffd4e157.toInt(), 0xffffd54f.toInt(), 0xffffb74d.toInt(), 0xffa1887f.toInt(),
                0xff90a4ae.toInt()))
    }
}
