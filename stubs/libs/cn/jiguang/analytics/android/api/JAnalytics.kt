// Stand-in for JAnalytics (cn.jiguang.analytics.android.api): records its calls where a test can read them; sends nothing.
@file:Suppress("UNUSED_PARAMETER")
package cn.jiguang.analytics.android.api

import android.content.Context
import java.util.Collections

object JAnalyticsInterface {
    /** Events, in order. */
    @JvmField val events: MutableList<Event> = Collections.synchronizedList(ArrayList())
    /** Page calls, in order: "start NAME", "end NAME". */
    @JvmField val pages: MutableList<String> = Collections.synchronizedList(ArrayList())
    @JvmField var debugMode = false
    @JvmField var initialized = false
    @JvmField var crashHandler = false
    /** The last identified account's id. */
    @JvmField var accountId: String? = null

    @JvmStatic fun setDebugMode(debug: Boolean) { debugMode = debug }
    @JvmStatic fun init(context: Context) { initialized = true }
    @JvmStatic fun initCrashHandler(context: Context) { crashHandler = true }

    /** Records the account; the callback is not called, as no service answers. */
    @JvmStatic fun identifyAccount(context: Context, account: Account, callback: AccountCallback?) {
        accountId = account.accountId
    }

    @JvmStatic fun onEvent(context: Context, event: Event) { events.add(event) }
    @JvmStatic fun onPageStart(context: Context, pageName: String?) { pages.add("start $pageName") }
    @JvmStatic fun onPageEnd(context: Context, pageName: String?) { pages.add("end $pageName") }
}

class Account(val accountId: String)

fun interface AccountCallback {
    fun callback(code: Int, msg: String?)
}

abstract class Event

class CountEvent(val eventId: String) : Event() {
    val keyValues = LinkedHashMap<String, String?>()
    fun addKeyValue(key: String, value: String?) = apply { keyValues[key] = value }
}

class LoginEvent(val method: String, val success: Boolean) : Event()
