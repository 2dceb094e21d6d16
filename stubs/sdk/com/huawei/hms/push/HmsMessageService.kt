// Stand-in for Huawei HMS Core's HmsMessageService (com.huawei.hms:push is served by no registry
// here): the Service base the push SDK delivers new tokens and messages to.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

open class HmsMessageService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String?) {}

    open fun onNewToken(token: String?, bundle: Bundle?) {
        onNewToken(token)
    }

    open fun onMessageReceived(message: RemoteMessage?) {}
}
