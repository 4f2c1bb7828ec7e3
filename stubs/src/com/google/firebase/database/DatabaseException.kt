// Stand-in for Firebase's DatabaseException (not served here): thrown, as Firebase does, for a path with a character keys may not hold.
package com.google.firebase.database

class DatabaseException(message: String) : RuntimeException(message)
