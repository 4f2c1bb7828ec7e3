// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a message with its notification block.
package com.google.firebase.messaging

class RemoteMessage(val notification: Notification?) {
    class Notification(val title: String?, val body: String?)
}
