// Stand-in for Firebase Cloud Messaging's message: what a push carries, its data payload and the
// optional notification block with its title and body.
package com.google.firebase.messaging

class RemoteMessage(
    val data: Map<String, String>,
    val notification: Notification? = null
) {
    class Notification(val title: String?, val body: String?)
}
