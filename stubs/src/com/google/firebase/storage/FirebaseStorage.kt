// Stand-in for Firebase Cloud Storage (not served here): files under java.io.tmpdir/firebase-storage.
package com.google.firebase.storage

import java.io.File

class FirebaseStorage private constructor() {
    fun getReference(location: String): StorageReference =
        StorageReference(File(File(System.getProperty("java.io.tmpdir"), "firebase-storage"), location.trim('/')))

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}
