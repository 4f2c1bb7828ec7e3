// Stand-in for Firebase's AuthResult (not served here): the signed-in user.
package com.google.firebase.auth

interface AuthResult {
    val user: FirebaseUser
}
