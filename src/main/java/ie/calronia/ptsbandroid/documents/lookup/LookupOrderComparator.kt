package ie.calronia.ptsbandroid.documents.lookup

import ie.calronia.ptsbandroid.data.lookup.LookupItem

class LookupOrderComparator(
    private val order: Array<String>,
) : Comparator<LookupItem> {
    override fun compare(a: LookupItem, b: LookupItem): Int {
        // -1 means the code is absent from the order.
        var priorityA = -1
        var priorityB = -1

        // Each item takes the position of the first matching code in the order
        for ((i, code) in order.withIndex()) {
            if (priorityA == -1 && code == a.key) {
                priorityA = i
            }

            if (priorityB == -1 && code == b.key) {
                priorityB = i
            }
        }

        // Items missing from the order go after the listed ones, keeping their own order.
        if (priorityA == -1) priorityA = order.size
        if (priorityB == -1) priorityB = order.size
        // With order ["B", "A"], code "A" gets 1 and "B" gets 0, so "B" sorts first.
        return priorityA.compareTo(priorityB)
    }
}
