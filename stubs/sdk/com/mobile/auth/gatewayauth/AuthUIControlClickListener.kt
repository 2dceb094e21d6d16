// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth, not served by any
// registry): the listener for clicks on the auth page's own controls (code, context, JSON detail).
package com.mobile.auth.gatewayauth

import android.content.Context

interface AuthUIControlClickListener {
    fun onClick(code: String?, context: Context?, jsonString: String?)
}
