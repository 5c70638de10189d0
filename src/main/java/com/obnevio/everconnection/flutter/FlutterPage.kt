/*
 * Builds the Fragments and Intents that open Flutter screens, each with its screen given as a
 * route string. Every screen helper passes a path and a block of page parameters to buildRoute,
 * which appends the shared init_ parameters. The helper then hands the string to
 * getFlutterFragment or getLaunchFlutterActivityIntent, which set it as the initial route of
 * YXFlutterFragment or YXFlutterActivity. Those classes read the route back when they create their
 * engine binding.
 */
package com.obnevio.everconnection.flutter

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.evernote.Pref
import com.evernote.util.Global
import com.evernote.util.http.UserAgentInterceptor
import com.obnevio.everconnection.util.EverConnectionFileUtil
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.android.TransparencyMode

object FlutterPage {

    /** 传递数据 */
    const val EXTRA_DATA = "extra_data"

    /**
     * 创建 Flutter 的新 Fragment，route 为路由。
     */
    fun getFlutterFragment(
        route: String,
    ): Fragment {
        // Uses the fragment subclass so that its provideFlutterEngine override supplies the
        // engine; the fragment handles back presses itself and draws an opaque surface.
        return FlutterFragment.NewEngineFragmentBuilder(YXFlutterFragment::class.java)
            .initialRoute(route)
            .shouldAutomaticallyHandleOnBackPressed(true)
            .transparencyMode(TransparencyMode.opaque)
            .build<YXFlutterFragment>()
    }

    /**
     * 获取 Flutter 主页面
     */
    fun getMainFragment(): Fragment {
        // The main page takes no page parameters, so its route carries only the shared values,
        // e.g. /main?init_serviceHost=...&init_userAgent=...
        return getFlutterFragment(buildRoute("/main") {})
    }

    /**
     * 拉起 Flutter 一个新的 Activity，route 为路由。
     */
    fun getLaunchFlutterActivityIntent(
        context: Context,
        route: String,
    ): Intent {
        // The route travels inside the Intent, and YXFlutterActivity reads it back as
        // initialRoute.
        return FlutterFragmentActivity.NewEngineIntentBuilder(YXFlutterActivity::class.java)
            .initialRoute(route)
            .build(context)
    }

    /**
     * 拉起 Flutter 一个新的 Activity，消息中心页面
     */
    fun getLaunchMessageCenter(
        context: Context,
    ): Intent {
        return getLaunchFlutterActivityIntent(context, buildRoute("/messageCenter") {})
    }

    /**
     * 拉起 Flutter 一个新的 Activity，编辑 profile 页面
     * @param profileId：已有 profile 名片的 id
     */
    fun getLaunchEditProfileIntent(
        context: Context,
        profileId: Int,
    ): Intent {
        val route = buildRoute("/edit_profile") {
            appendQueryParameter("profileId", profileId.toString())
        }
        return getLaunchFlutterActivityIntent(context, route)
    }

    /**
     * 拉起 Flutter 一个新的 Activity，添加联系人页面
     */
    fun getLaunchAddContactIntent(
        context: Context,
        contactInfo: String?,
        fromPage: String?
    ): Intent {
        val route = buildRoute("/add_contact") {
            // A null contact or fromPage still adds its key with an empty value, so both keys are
            // always present.
            appendQueryParameter("contact", contactInfo ?: "")
            appendQueryParameter("fromPage", fromPage ?: "")
        }
        return getLaunchFlutterActivityIntent(context, route)
    }

    /**
     * 拉起 Flutter 一个新的 Activity，名片详情页面
     * @param profileId：已有的 profile 名片的 id
     * @param contactId：联系人的 id
     * @param source：名片的来源
     */
    fun getLaunchBusinessCardDetailsIntent(
        context: Context,
        profileId: Int? = null,
        contactId: Int? = null,
        source: Int = 0
    ): Intent {
        val route = buildRoute("/business_card_details") {
            // Null ids are left out while source is always sent; with only contactId = 7 the route
            // starts /business_card_details?contactId=7&source=0.
            profileId?.let { appendQueryParameter("profileId", it.toString()) }
            contactId?.let { appendQueryParameter("contactId", it.toString()) }
            appendQueryParameter("source", source.toString())
        }
        return getLaunchFlutterActivityIntent(context, route)
    }

    /**
     * 拉起 Flutter 一个新的 Activity，添加备忘联系人页面
     */
    fun getLaunchAddMemoContactIntent(
        context: Context,
        selectedContacts: String?
    ): Intent {
        val route = buildRoute("/add_memo_contact") {
            appendQueryParameter("selectedContacts", selectedContacts ?: "")
        }
        return getLaunchFlutterActivityIntent(context, route)
    }

    /**
     * 在路由后追加页面参数和公共初始化参数
     */
    fun buildRoute(path: String, block: Uri.Builder.() -> Unit): String {
        // The block runs before the shared values are added, so page parameters come first: for
        // /edit_profile with profileId 5 the result starts
        // /edit_profile?profileId=5&init_serviceHost=. Uri.Builder encodes each value.
        val builder = Uri.parse(path).buildUpon()
        block.invoke(builder)
        builder.appendQueryParameter("init_serviceHost", Global.accountManager().account.info().serviceUrl)
        builder.appendQueryParameter("init_userAgent", UserAgentInterceptor.getUserAgentString())
        val account = Global.accountManager().account
        // The user id and auth token are added only for a logged-in account, so the Flutter side
        // gets neither when signed out.
        if (account.isLoggedIn) {
            builder.appendQueryParameter("init_userId", account.userId.toString())
            builder.appendQueryParameter("init_authToken", account.authToken)
        }
        // settings 跟随系统
        builder.appendQueryParameter("init_isFollowSystem", Pref.USE_FOLLOW_SYSTEM.value.toString())
        // settings 暗黑模式
        builder.appendQueryParameter("init_isDarkMode", Pref.USE_DARK_THEME.value.toString())
        builder.appendQueryParameter("init_userDataPath", EverConnectionFileUtil.getUserPath())
        return builder.toString()
    }
}
