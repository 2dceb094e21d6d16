// Stand-in for Huawei HMS Core's RemoteMessage (com.huawei.hms:push is served by no registry here):
// a push message with its data payload as key/value pairs.
package com.huawei.hms.push

class RemoteMessage(val dataOfMap: Map<String, String>)
