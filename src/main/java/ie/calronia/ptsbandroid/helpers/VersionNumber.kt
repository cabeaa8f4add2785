package ie.calronia.ptsbandroid.helpers

/**
 * A dotted version such as "7.1.2", ordered part by part as numbers ("10" after "9"); missing
 * parts count as 0 and a part's non-digit tail is ignored ("8.0-beta" is 8.0).
 */
class VersionNumber(version: String?) : Comparable<VersionNumber> {
    private val parts: List<Int> = (version ?: "").split('.').map { part ->
        part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0
    }

    override fun compareTo(other: VersionNumber): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val difference = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (difference != 0) return difference
        }
        return 0
    }
}
