// Stand-in for Firebase instance id (com.google.firebase:firebase-iid, not served): gives this
// install a token of its own, kept for the process, as the push registration asks for one.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

interface InstanceIdResult {
    val id: String
    val token: String
}

class FirebaseInstanceId private constructor() {

    private val result = object : InstanceIdResult {
        override val id = UUID.randomUUID().toString()
        override val token = "local-$id"
    }

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    companion object {
        private val default by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = default
    }
}
