// Stand-in for Meizu Push's com.meizu.cloud.pushsdk.handler.MzPushMessage: a clicked notification (a plain type here).
package com.meizu.cloud.pushsdk.handler

class MzPushMessage : java.io.Serializable
