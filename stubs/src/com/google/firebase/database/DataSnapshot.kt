// Stand-in for Firebase's DataSnapshot (not served here): an unchanging copy of one node of the in-memory tree.
package com.google.firebase.database

class DataSnapshot internal constructor(val key: String?, private val value: Any?) {
    // In key order.
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (key, child) -> DataSnapshot(key as String, child) } ?: emptyList()

    fun <T> getValue(valueType: Class<T>): T? = CustomClassMapper.deserialize(value, valueType)
}
