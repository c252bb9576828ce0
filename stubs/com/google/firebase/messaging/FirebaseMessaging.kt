// Stand-in for Firebase Cloud Messaging's client, which needs Google's servers. The registration
// token is made on this device for the current installation and kept until that installation is
// deleted; no server hands it out.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.installations.FirebaseInstallations
import java.util.UUID

class FirebaseMessaging private constructor() {
    private var installationId: String? = null
    private var registrationToken: String? = null

    val token: Task<String>
        get() = Tasks.forResult(currentToken())

    @Synchronized
    private fun currentToken(): String {
        val installation = FirebaseInstallations.getInstance().currentId()
        if (installation != installationId) {
            installationId = installation
            registrationToken = "$installation:${UUID.randomUUID()}"
        }
        return registrationToken!!
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
