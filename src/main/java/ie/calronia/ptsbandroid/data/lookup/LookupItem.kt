package ie.calronia.ptsbandroid.data.lookup

/** One option of a server lookup list: its code (key) and the text shown for it (value). */
data class LookupItem(val key: String, val value: String)
