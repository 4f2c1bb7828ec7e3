// Stand-in for Firebase's FirebaseUser (not served here): an account's uid.
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String)
