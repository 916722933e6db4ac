/*
 * Turns a permission result into one key_permission message to the game holding the request code,
 * whether it was granted and the permissions, which JSONObject writes as a JSON array.
 */
package com.jalsania.wrap

import com.jalsania.bridge.NativeManager

object PermissionUtilWrap {

    @JvmStatic
    fun onPermissionsUtilWrapGranted(requestCode: Int, perms: List<String>) {
        notifyUnity(requestCode, true, perms)
    }

    @JvmStatic
    fun onPermissionsUtilWrapDenied(requestCode: Int, perms: List<String>) {
        notifyUnity(requestCode, false, perms)
    }

    private fun notifyUnity(requestCode: Int, granted: Boolean, perms: List<String>) {
        val map = mapOf(
            "msgkey" to "key_permission",
            "requestCode" to requestCode,
            "granted" to granted,
            "permissions" to perms
        )
        NativeManager.sendMessage(NativeManager.convertToJsonString(map))
    }
}
