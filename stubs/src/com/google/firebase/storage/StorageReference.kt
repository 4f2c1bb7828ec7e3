// Stand-in for Firebase's StorageReference (not served here): one file of FirebaseStorage.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.IOException

class StorageReference internal constructor(private val file: File) {
    // A file:// Uri, once the bytes are there.
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(Exception("Object does not exist at location."))

    fun putBytes(bytes: ByteArray): UploadTask = try {
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        UploadTask(Tasks.forResult(UploadTask.TaskSnapshot()))
    } catch (e: IOException) {
        UploadTask(Tasks.forException(e))
    }
}
