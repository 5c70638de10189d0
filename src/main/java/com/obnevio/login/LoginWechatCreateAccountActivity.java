/*
 * Screen in the WeChat sign-in flow that offers two choices for a WeChat session: create a new
 * account or bind the session to an existing account. It reads the session id from its launching
 * intent and routes taps on both text views through one click handler. Binding returns the session
 * id at once. Creating calls LoginUtils asynchronously and closes the screen only on success,
 * returning any authentication token. The caller learns the outcome through the result code and
 * intent extras.
 */
package com.obnevio.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.everconnection.R;

import org.json.JSONObject;

public class LoginWechatCreateAccountActivity extends BetterFragmentActivity implements View.OnClickListener {

    public static final int RESULT_CODE_WECHAT_CREATE_ACCOUNT = 1025;
    public static final int RESULT_CODE_WECHAT_BIND_EXIST_ACCOUNT = 1026;
    /**
     * Passed as the request code by startActivity, while the two constants above are the result
     * codes this screen sets before finishing.
     */
    public static final int RESULT_CODE_WECHAT_LOGININ = 1027;



    public String mSessionId;

    public TextView mTvCreate;
    public TextView mTvBindingExistAccount;

    /**
     * Launches the screen for a result and puts the session id under the same "sessionId" key that
     * initExtra reads back.
     */
    public static void startActivity(Activity activity, String sessionId) {
        Intent intent = new Intent(activity, LoginWechatCreateAccountActivity.class);
        intent.putExtra("sessionId", sessionId);
        activity.startActivityForResult(intent, RESULT_CODE_WECHAT_LOGININ);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wechat_create_account);
        setTitle(R.string.wechat_one_step_to_create);
        // initView has to run before initListener because the listeners are attached to the views
        // it looks up; in the reverse order the fields are still null.
        initExtra();
        initView();
        initListener();
        GATracker.trackEvent("account_signup", "show_wechat_signup_page", "turn_on_apollo");
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_wechat_create_toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void initView() {
        mTvCreate = (TextView) findViewById(R.id.login_wechat_create);
        mTvBindingExistAccount = (TextView) findViewById(R.id.login_wechat_binding_existing_account);
    }

    public final void initExtra() {
        Intent intent = getIntent();
        mSessionId = intent.getStringExtra("sessionId");
    }

    public final void initListener() {
        mTvCreate.setOnClickListener(this);
        mTvBindingExistAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.login_wechat_create:
                createUserByWeChat();
                break;
            case R.id.login_wechat_binding_existing_account:
                bindingExistingAccount();
                break;
        }
    }

    /**
     * Does no network work here: it hands the session id back under "sessionId" with the bind
     * result code and leaves the binding to the caller.
     */
    public final void bindingExistingAccount() {
        GATracker.trackEvent("account_signup", "wechat_signup", "connect_existing_account");
        Intent intent = new Intent();
        intent.putExtra("sessionId", mSessionId);
        setResult(RESULT_CODE_WECHAT_BIND_EXIST_ACCOUNT, intent);
        finish();
    }


    public final void createUserByWeChat() {
        LoginUtils.createWeChatAccount(this, mSessionId ,new LoginUtils.ICreateWeChatAccount(){
            @Override
            public void failed(Exception e) {
                // On failure the error is only logged and the screen stays open, so the user can
                // tap again to retry.
                LOGGER.error("verify wechat code get exception:" + e.getMessage());
            }

            @Override
            public void success(JSONObject response) {
                createUserByWeChatSuccess(response);
            }
        });
    }

    public final void createUserByWeChatSuccess(JSONObject response) {
        GATracker.trackEvent("account_signup", "wechat_signup", "create_account_directly");
        Intent intent = new Intent();
        // The token is copied only when the response has a "content" entry holding
        // "authenticationToken". Without it, the create-account result code is still returned,
        // just with no token extra.
        if (response.has("content") && response.optJSONObject("content").has("authenticationToken")) {
            intent.putExtra("authenticationToken", response.optJSONObject("content").optString("authenticationToken"));
        }
        GATracker.trackEvent("login_page", "wechat_register_success", " ");
        setResult(RESULT_CODE_WECHAT_CREATE_ACCOUNT, intent);
        finish();
    }


}
