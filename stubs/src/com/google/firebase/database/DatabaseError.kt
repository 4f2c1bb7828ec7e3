// Stand-in for Firebase's DatabaseError (not served here): the in-memory database never fails, so nothing makes one.
package com.google.firebase.database

class DatabaseError
