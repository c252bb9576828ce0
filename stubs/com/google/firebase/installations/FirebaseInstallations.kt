// Stand-in for Firebase Installations, Google's cloud registry of app installs, which can't be had
// here. The installation id is made on this device and kept until delete(); the next id asked for
// after that is a new one. Answers are Tasks of the real play-services-tasks library.
package com.google.firebase.installations

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstallations private constructor() {
    private var installationId: String? = null

    val id: Task<String>
        get() = Tasks.forResult(currentId())

    fun delete(): Task<Void> {
        synchronized(this) { installationId = null }
        return Tasks.forResult(null)
    }

    @Synchronized
    internal fun currentId(): String =
        installationId ?: UUID.randomUUID().toString().also { installationId = it }

    companion object {
        private val instance = FirebaseInstallations()

        @JvmStatic
        fun getInstance(): FirebaseInstallations = instance
    }
}
