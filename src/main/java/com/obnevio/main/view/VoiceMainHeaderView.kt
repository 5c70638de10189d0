/*
 * Builds the main screen's header: it inflates its layout into itself, fills in the greeting and
 * account badge, and turns taps into tracked navigation. `init` inflates first so that
 * `populateUseInfo` and the listener setup can find child views by id. `populateUseInfo` writes
 * the nickname and picks a level badge or a business avatar from the account type. It then hands
 * the avatar and name views to AvatarManager to fill in. `onAvatarLoaded` and `setAvatar` refresh
 * the avatar later without rebuilding the rest.
 */
package com.obnevio.main.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.client.tracker.GATracker
import com.evernote.edam.type.ServiceLevel
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.Global
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.everconnection.R
import com.obnevio.main.activity.ImportAudioFileActivity
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.mine.activity.MineActivity
import com.obnevio.mine.util.AvatarManager
import com.obnevio.utils.AccountUtils

class VoiceMainHeaderView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener, CommonUserInfoManager.OnAvatarLoadedListener {

    init {
        // Attaching to `this` adds the layout's children directly to this RelativeLayout; every
        // `findViewById` below depends on this running first.
        LayoutInflater.from(getContext()).inflate(com.obnevio.everconnection.R.layout.voice_main_header_view, this, true)
        populateUseInfo()
        findViewById<AvatarImageView>(R.id.header_view_avatar).setOnClickListener(this)
        findViewById<TextView>(R.id.header_view_name).setOnClickListener(this)
        findViewById<ImageView>(R.id.header_view_avatar_business).setOnClickListener(this)
        findViewById<ImageView>(R.id.header_view_import_audio).setOnClickListener(this)
        findViewById<ImageView>(R.id.header_view_search).setOnClickListener(this)
    }

    /**
     * A null or empty URL leaves the current avatar image as it is, because `TextUtils.isEmpty`
     * treats both the same.
     */
    override fun onAvatarLoaded(avatarUrl: String?) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            findViewById<AvatarImageView>(R.id.header_view_avatar).setUrl(avatarUrl)
        }
    }

    /**
     * Dispatches by view id, and a null view gives a null id that matches no branch. Each branch
     * logs its tracking event before it navigates.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.header_view_avatar -> {
                GATracker.trackEvent("homepage", "my_click", "")
                MineActivity.start(getContext())
            }
            R.id.header_view_search -> {
                GATracker.trackEvent("homepage", "search_click", "")
                // Search is requested only when the view's context is a VoiceMainActivity
                // instance; any other context type, including a wrapper around one, only logs the
                // event.
                val context = getContext()
                if (context is VoiceMainActivity) {
                    context.onSearchRequested()
                }
            }
            R.id.header_view_import_audio -> {
                GATracker.trackEvent("homepage", "upload_audio_click", "")
                ImportAudioFileActivity.start(getContext())

            }
        }
    }

    /**
     * Can be called again to refresh the header. It sets the greeting, then the badge state, then
     * asks AvatarManager for the avatar and name.
     */
    fun populateUseInfo() {
        //查询账户信息
        findViewById<TextView>(R.id.header_view_name).text = "Hi " + CommonUserInfoManager.getInstance().nickName

        when (AccountUtils.getAccountType()) {
            AccountUtils.AccountType.PERSIONAL -> {
                // The inner `when` yields a drawable id or null, and `let` runs only for the four
                // listed levels. For example, PREMIUM puts `ic_account_premium` to the right of
                // the name, while any other level leaves the name's compound drawables unchanged.
                when (Global.defaultAccount().info().serviceLevel) {
                    ServiceLevel.BASIC -> {
                        R.drawable.ic_account_basic
                    }
                    ServiceLevel.PLUS -> {
                        R.drawable.ic_account_plus
                    }
                    ServiceLevel.PREMIUM -> {
                        R.drawable.ic_account_premium
                    }
                    ServiceLevel.PRO -> {
                        R.drawable.ic_account_pro
                    }
                    else -> null
                }?.let {
                    val drawable: Drawable = resources.getDrawable(it, null)
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    // `setCompoundDrawables` draws with the bounds already set on the drawable,
                    // unlike the WithIntrinsicBounds variant, so the bounds set above decide the
                    // badge size.
                    findViewById<TextView>(R.id.header_view_name).setCompoundDrawables(null, null, drawable, null)
                    findViewById<TextView>(R.id.header_view_name).visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.header_view_avatar_business).visibility = View.GONE
            }
            AccountUtils.AccountType.BUSINESS_PERSIONAL -> {
                // Clearing the drawable here removes a badge left by an earlier call made while
                // the account was personal.
                findViewById<TextView>(R.id.header_view_name).setCompoundDrawables(null, null, null, null)
                findViewById<ImageView>(R.id.header_view_avatar_business).visibility = View.GONE //工作空间头像
            }
            AccountUtils.AccountType.BUSINESS_BUSINESS -> {
                findViewById<TextView>(R.id.header_view_name).setCompoundDrawables(null, null, null, null)
                // Only this account type shows the workspace avatar; the other handled types hide
                // it.
                findViewById<ImageView>(R.id.header_view_avatar_business).visibility = View.VISIBLE
            }
            else -> {
            }
        }
        // This runs for every account type, including ones the `when` leaves untouched.
        AvatarManager.requestUserInfo(findViewById<AvatarImageView>(R.id.header_view_avatar), findViewById<TextView>(R.id.header_view_name))
    }

    /**
     * 触发刷新
     */
    fun setAvatar() {
        // Reloads only the avatar; the name text keeps its current value.
        AvatarManager.requestUserAvatar(findViewById<AvatarImageView>(R.id.header_view_avatar))
    }

    /**
     * A feature flag chooses between the new profile page and the legacy preference screen.
     */
    fun startAccountSetting() {
        if (CommonUserInfoManager.isNewProfilePageEnable()) {
            GATracker.trackEvent("redesign", "homepage", "profile_click")
            HomePageActivity.start(getContext())
        } else {
            val intent = Intent()
            intent.setClass(getContext(), EvernotePreferenceActivity::class.java)
            // `:android:show_fragment` is PreferenceActivity's extra that opens the named fragment
            // directly instead of the header list.
            intent.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
            // If the preference activity is already on the back stack, the activities above it are
            // finished and it is brought forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            getContext().startActivity(intent)
        }
    }
}
