// Stand-in for Badoo's WeakHandler (android-weak-handler), which no reachable registry serves:
// posts runnables to the looper it is given.
package com.badoo.mobile.util

import android.os.Handler
import android.os.Looper

class WeakHandler(looper: Looper) {
    private val handler = Handler(looper)

    fun post(runnable: Runnable): Boolean = handler.post(runnable)
}
