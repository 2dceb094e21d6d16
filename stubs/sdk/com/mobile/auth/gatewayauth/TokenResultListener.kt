// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth, not served by any
// registry): the listener that receives getLoginToken's result as a JSON string.
package com.mobile.auth.gatewayauth

interface TokenResultListener {
    fun onTokenSuccess(ret: String?)
    fun onTokenFailed(ret: String?)
}
