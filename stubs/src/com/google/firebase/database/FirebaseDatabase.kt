// Stand-in for Firebase Realtime Database (not served here): an in-memory tree shared by the process.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import java.util.Random
import java.util.TreeMap

class FirebaseDatabase private constructor() {
    // Nodes are never changed in place: a write copies the maps on its path, so a snapshot can share them.
    private var root: Any? = null
    private val childListeners = HashMap<List<String>, MutableList<ChildEventListener>>()
    private val random = Random()
    private var lastPushTime = 0L
    private val lastRandomChars = IntArray(12)

    @get:JvmName("getRootReference")
    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    fun getReference(): DatabaseReference = reference

    fun getReference(path: String): DatabaseReference = DatabaseReference(this, segments(path))

    // Empties the tree, drops every listener and signs out and forgets every FirebaseAuth account.
    @Synchronized
    fun reset() {
        root = null
        childListeners.clear()
        FirebaseAuth.getInstance().clear()
    }

    @Synchronized
    internal fun read(path: List<String>): Any? = path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    @Synchronized
    internal fun write(path: List<String>, value: Any?) {
        val before = childListeners.keys.associateWith { read(it) as? Map<*, *> }
        root = put(root, path, value)
        for ((listenerPath, listeners) in childListeners) {
            for ((key, child) in before[listenerPath].orEmpty()) if ((read(listenerPath) as? Map<*, *>)?.containsKey(key) != true) {
                val snapshot = DataSnapshot(key as String, child)
                for (listener in listeners.toList()) post(listenerPath, listener) { listener.onChildRemoved(snapshot) }
            }
            val now = read(listenerPath) as? Map<*, *> ?: continue
            var previous: String? = null
            // A key present both before and after the write gets no event here even if its value
            // changed, where Firebase would call onChildChanged.
            for ((key, child) in now) {
                if (before[listenerPath]?.containsKey(key) != true) {
                    val snapshot = DataSnapshot(key as String, child)
                    val previousKey = previous
                    for (listener in listeners.toList()) post(listenerPath, listener) { listener.onChildAdded(snapshot, previousKey) }
                }
                previous = key as String
            }
        }
    }

    @Synchronized
    internal fun addChildListener(path: List<String>, listener: ChildEventListener) {
        childListeners.getOrPut(path) { ArrayList() }.add(listener)
        var previous: String? = null
        (read(path) as? Map<*, *>)?.forEach { (key, child) ->
            val snapshot = DataSnapshot(key as String, child)
            val previousKey = previous
            post(path, listener) { listener.onChildAdded(snapshot, previousKey) }
            previous = key
        }
    }

    @Synchronized
    internal fun removeChildListener(path: List<String>, listener: ChildEventListener) {
        childListeners[path]?.remove(listener)
    }

    // A child event runs only if its listener is still there when the main thread takes it.
    private fun post(path: List<String>, listener: ChildEventListener, event: () -> Unit) =
        post { if (synchronized(this) { childListeners[path]?.contains(listener) == true }) event() }

    // Firebase's push id: 8 characters of time in milliseconds, then 12 random ones (incremented
    // within the same millisecond), so keys are unique and sort by creation time.
    @Synchronized
    internal fun pushKey(): String {
        val now = System.currentTimeMillis()
        val key = StringBuilder()
        var time = now
        val timeChars = CharArray(8)
        for (i in 7 downTo 0) {
            timeChars[i] = PUSH_CHARS[(time % 64).toInt()]
            time /= 64
        }
        key.append(timeChars)
        if (now != lastPushTime) {
            for (i in 0 until 12) lastRandomChars[i] = random.nextInt(64)
        } else {
            var i = 11
            while (i >= 0 && lastRandomChars[i] == 63) lastRandomChars[i--] = 0
            if (i >= 0) lastRandomChars[i]++
        }
        lastPushTime = now
        for (c in lastRandomChars) key.append(PUSH_CHARS[c])
        return key.toString()
    }

    internal fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        if (value == null && node !is Map<*, *>) return node
        val map = TreeMap<String, Any>(KEY_ORDER)
        if (node is Map<*, *>) for ((key, child) in node) map[key as String] = child!!
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    companion object {
        private const val PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
        private val instance = FirebaseDatabase()

        // Keys that are 32-bit integers come first, in numeric order, then the others as text.
        internal val KEY_ORDER = Comparator<String> { a, b ->
            val x = a.toIntOrNull()?.takeIf { it.toString() == a }
            val y = b.toIntOrNull()?.takeIf { it.toString() == b }
            when {
                x != null && y != null -> x.compareTo(y)
                x != null -> -1
                y != null -> 1
                else -> a.compareTo(b)
            }
        }

        internal fun segments(path: String): List<String> {
            if (path.any { it in ".#$[]" }) throw DatabaseException("Invalid Firebase Database path: $path. Firebase Database paths must not contain '.', '#', '$', '[', or ']'")
            return path.split("/").filter { it.isNotEmpty() }
        }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
