// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth, not served by any
// registry): a custom view to be added to the auth page, with the id of the page view it goes in.
package com.mobile.auth.gatewayauth

import android.view.View

class AuthRegisterViewConfig private constructor(val view: View?, val rootViewId: Int) {

    class Builder {
        private var view: View? = null
        private var rootViewId = 0

        fun setView(view: View): Builder { this.view = view; return this }
        fun setRootViewId(rootViewId: Int): Builder { this.rootViewId = rootViewId; return this }
        fun build(): AuthRegisterViewConfig = AuthRegisterViewConfig(view, rootViewId)
    }
}
