// Stand-in for Firebase's ServerValue (not served here): setValue replaces TIMESTAMP with System.currentTimeMillis().
package com.google.firebase.database

object ServerValue {
    @JvmField
    val TIMESTAMP: Map<String, String> = mapOf(".sv" to "timestamp")
}
