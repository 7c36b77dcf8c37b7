// Stand-in for Meizu Push's com.meizu.cloud.pushsdk.platform.message: the status types its receiver gets.
package com.meizu.cloud.pushsdk.platform.message

import java.io.Serializable

class RegisterStatus(val pushId: String?) : Serializable {
    override fun toString() = "RegisterStatus{pushId=$pushId}"
}

class UnRegisterStatus : Serializable

class PushSwitchStatus : Serializable

class SubTagsStatus : Serializable

class SubAliasStatus : Serializable
