// Stand-in for Firebase Authentication (not served here): email accounts kept in memory for the process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlin.random.Random

class FirebaseAuth private constructor() {
    private val users = HashMap<String, FirebaseUser>()
    private val passwords = HashMap<String, String>()

    var currentUser: FirebaseUser? = null
        private set

    val uid: String?
        get() = currentUser?.uid

    // Registers the account and signs it in, as Firebase does.
    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        require(email.isNotEmpty() && password.isNotEmpty()) { "Given String is empty or null" }
        val failure = when {
            !email.contains("@") -> "The email address is badly formatted."
            password.length < 6 -> "The given password is invalid. [ Password should be at least 6 characters ]"
            users.containsKey(email.lowercase()) -> "The email address is already in use by another account."
            else -> null
        }
        // Failures come back as a plain Exception holding only the message, where Firebase gives
        // FirebaseAuthException subclasses such as FirebaseAuthUserCollisionException.
        if (failure != null) return Tasks.forException(Exception(failure))
        val user = FirebaseUser((1..28).map { UID_CHARS[Random.nextInt(UID_CHARS.length)] }.joinToString(""))
        users[email.lowercase()] = user
        passwords[email.lowercase()] = password
        return signIn(user)
    }

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        require(email.isNotEmpty() && password.isNotEmpty()) { "Given String is empty or null" }
        val user = users[email.lowercase()]
            ?: return Tasks.forException(Exception("There is no user record corresponding to this identifier. The user may have been deleted."))
        if (passwords[email.lowercase()] != password) {
            return Tasks.forException(Exception("The password is invalid or the user does not have a password."))
        }
        return signIn(user)
    }

    fun signOut() {
        currentUser = null
    }

    // Called by FirebaseDatabase.reset().
    @Synchronized
    internal fun clear() {
        users.clear()
        passwords.clear()
        currentUser = null
    }

    /**
     * The returned Task is already complete and currentUser is set before this returns, while
     * Firebase completes its Task later, once the server answers.
     */
    private fun signIn(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(object : AuthResult {
            override val user = user
        })
    }

    companion object {
        private const val UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
