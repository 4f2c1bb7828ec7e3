// Stand-in for Firebase's DatabaseReference (not served here): a path into FirebaseDatabase's in-memory tree.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference = DatabaseReference(database, path + FirebaseDatabase.segments(pathString))

    fun push(): DatabaseReference = child(database.pushKey())

    // null removes the node.
    fun setValue(value: Any?): Task<Void> {
        database.write(path, CustomClassMapper.serialize(value))
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snapshot = DataSnapshot(key, database.read(path))
        database.post { listener.onDataChange(snapshot) }
    }

    // onChildAdded is called for each child there now, then for each child added later; onChildRemoved for each removed.
    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        database.addChildListener(path, listener)
        return listener
    }

    // The listener gets no more events, not even those already queued.
    fun removeEventListener(listener: ChildEventListener) = database.removeChildListener(path, listener)
}
