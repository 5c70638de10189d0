/*
 * Runs the search screen, where one edit field decides whether a history fragment or a result
 * fragment fills the same container. Emptying the field brings history back with the keyboard
 * shown. The keyboard search action, an Enter press or a tapped history keyword shows results and
 * hides the keyboard. Each fragment is created once and reused, and mCurrentFragment records which
 * one the container holds so repeat requests skip the replace. The result fragment reads the query
 * back through getSearchKey, so the field must hold the text before results are shown.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.search.ActionModeListeningEditText;
import com.evernote.ui.widget.BaseTextWatcher;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.TextUtil;
import com.obnevio.base.BaseActivity;
import com.obnevio.base.BaseFragment;
import com.obnevio.everconnection.R;

/**
 * everhub 搜索页面
 */
public class EverHubNoteSearchActivity extends BaseActivity {

    /**
     * Tag given to every replace in showTargetFragment, whichever of the two fragments is being
     * shown.
     */
    public static final String FRAGEMTN_TAG_SEARCH_HISTORY = "search_history_fragment";

    public TextView mTvCancle;

    public ActionModeListeningEditText searchEditText;

    /**
     * Fragment last placed in the container by showTargetFragment; stays null until onCreate shows
     * history.
     */
    public EvernoteFragment mCurrentFragment;
    public EverHubNoteSearchResultFragment mSearchResultFragment;
    public EverHubNoteSearchHistoryFragment mSearchHistoryFragment;

    public ImageView searchClearIcon;

    /**
     * Shows the clear icon while there is text. When the field becomes empty, whether by typing or
     * by the clear icon, it hides the icon and switches back to history.
     */
    public TextWatcher mTextWatcher = new BaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() > 0) {
                searchClearIcon.setVisibility(View.VISIBLE);
            } else {
                searchClearIcon.setVisibility(View.GONE);
                showSearchHistoryFragment();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Starts the screen with no transition animation; the cast means the context must be a
     * BaseActivity.
     */
    public static void launcher(Context context) {
        context.startActivity(new Intent(context, EverHubNoteSearchActivity.class));
        ((BaseActivity) context).overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the exit animation to match the launch in launcher.
        overridePendingTransition(0, 0);
    }

    /**
     * Raw field text, not trimmed; the result fragment uses it as the request keyword and as the
     * value saved to history.
     */
    public String getSearchKey() {
        return searchEditText.getText().toString();
    }

    public final void initSearchLayoutView() {
        mTvCancle = findViewById(R.id.tv_cancle);
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchClearIcon = findViewById(R.id.search_clear);
        searchClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires mTextWatcher, which hides this icon and shows the
                // history fragment.
                searchEditText.setText("");
            }
        });

        searchEditText = findViewById(R.id.search);
        searchEditText.setHint(getResources().getString(R.string.everhub_search_hint));
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        searchEditText.addTextChangedListener(mTextWatcher);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware Enter press. Only the ACTION_DOWN
                // event counts, so one key press does not search twice. Returning true consumes
                // the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    showSearchResultFragment();

                    //GA埋点
                    GATracker.trackEvent("discover", "search_page", "begin_search");
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_search);
        // Views must exist first, because showSearchHistoryFragment hands searchEditText to the
        // input method service.
        initSearchLayoutView();
        showSearchHistoryFragment();

        //GA埋点
        GATracker.trackEvent("discover", "search_page", "show_search_page");

    }

    /**
     * 历史记录点击事件
     */
    public void onHistoryItemClick(int position, String key) {
        // Text is set before results are shown because the result fragment reads its keyword from
        // this field; the cursor moves to the end of the keyword.
        searchEditText.setText(key);
        searchEditText.setSelection(key.length());
        showSearchResultFragment();
    }


    public final void showSearchHistoryFragment() {
        // Does nothing when history is already in the container, so an empty field that stays
        // empty does not re-run the transaction.
        if (mCurrentFragment != mSearchHistoryFragment || !(mCurrentFragment instanceof EverHubNoteSearchHistoryFragment)) {
            if (mSearchHistoryFragment == null) {// 只需要初始化一次
                mSearchHistoryFragment = EverHubNoteSearchHistoryFragment.newInstance();
            }
            // 显示历史记录
            showTargetFragment(mSearchHistoryFragment);
            // Asks for the keyboard now and sets the window's soft input mode so it stays visible
            // while history is shown.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            // 强制显示键盘
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public final void showSearchResultFragment() {
        // On the first switch, the fragment's own view creation starts the search. When results
        // are already shown, preSearch reruns the search with the current text. With an empty key
        // the container is left unchanged.
        if (mCurrentFragment != mSearchResultFragment || !(mCurrentFragment instanceof EverHubNoteSearchResultFragment)) {
            if (mSearchResultFragment == null) {// 只需要创建一次
                mSearchResultFragment = EverHubNoteSearchResultFragment.newInstance();
            }
            if (!TextUtil.isEmpty(getSearchKey())) {
                showTargetFragment(mSearchResultFragment);
            }
        } else {
            mSearchResultFragment.preSearch();
        }

        // The keyboard is hidden in every branch, including when nothing is searched.
        KeyboardUtil.hideKeyboardWithToken(this, searchEditText.getApplicationWindowToken(), 0);
    }

    public final void showTargetFragment(BaseFragment targetFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, targetFragment, FRAGEMTN_TAG_SEARCH_HISTORY);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Commits even after state has been saved, and then runs the pending transaction at once.
        // As a result, the target fragment's view creation, and for results its first search,
        // happens before mCurrentFragment is updated.
        ft.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        mCurrentFragment = targetFragment;
    }

}
