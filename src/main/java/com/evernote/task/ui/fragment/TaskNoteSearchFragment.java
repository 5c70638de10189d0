/*
 * Runs the screen for picking a note for a task. Each keystroke in the search box goes to the
 * presenter, which calls back through refreshView to say whether the list and the empty page
 * should show. Tapping a row returns that note's guid and title as the activity result.
 * onCreateView must read the current guids and create the presenter before the binders are built,
 * because the item binder takes the guid list and the adapter takes the presenter's item list.
 */
package com.evernote.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.task.model.TaskNoteSearchInfo;
import com.evernote.task.ui.activity.TaskNoteSearchActivity;
import com.evernote.task.ui.binder.TaskNoteSearchItemBinder;
import com.evernote.task.ui.binder.TaskNoteSearchTitleBinder;
import com.evernote.task.ui.contract.TaskNoteSearchContract;
import com.evernote.task.ui.gaevent.TaskGAEvent;
import com.evernote.task.ui.presenter.TaskNoteSearchPresenter;
import com.evernote.task.ui.widget.TaskNoteSearchItemDecoration;
import com.evernote.task.ui.widget.TaskTitleBar;
import com.obnevio.album.R;

import java.util.ArrayList;

import me.drakeet.multitype.MultiTypeAdapter;

public class TaskNoteSearchFragment extends BaseRefreshFragment implements TaskNoteSearchContract.View, TaskNoteSearchItemBinder.TaskNoteClickListener, TextWatcher {

    /**
     * 输入搜索内容EditText
     */
    public EditText etSearchContent;
    /**
     * 清除输入内容按钮
     */
    public ImageView ivSearchClear;
    /**
     * ViewStub，空搜索结果页
     */
    public ViewStub vsEmptyView;
    /**
     * 空搜索结果级
     */
    public ViewGroup vpEmptyView;
    /**
     * 标题栏组件
     */
    public TaskTitleBar taskTitleBar;
    /**
     * 任务笔记列表
     */
    public RecyclerView rvTaskNotes;
    /**
     * 多类型列表工厂
     */
    public MultiTypeAdapter multiTypeAdapter;
    /**
     * 任务笔记标题列表
     */
    public TaskNoteSearchTitleBinder taskNoteSearchTitleBinder;
    /**
     * 任务笔记列表
     */
    public TaskNoteSearchItemBinder taskNoteSearchItemBinder;
    /**
     * 任务笔记搜索Presenter对象
     */
    public TaskNoteSearchPresenter taskNoteSearchPresenter;
    /**
     * 获取当前正在编辑中笔记列表，用于对已编辑加笔记加以区分
     */
    public ArrayList<String> currentTaskNotes;
    /**
     * 任务相关GA工具类对象
     */
    public TaskGAEvent gaEvent = new TaskGAEvent();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.obnevio.everconnection.R.layout.task_note_search_layout, container, false);
        // Reads the guid list first, because createItemBinder passes it to the item binder.
        initCurrentTaskNotes();
        // The presenter must exist before initView adds the text watcher and before
        // createItemBinder asks it for data.
        taskNoteSearchPresenter = new TaskNoteSearchPresenter(this);
        multiTypeAdapter = new MultiTypeAdapter();
        // initView fills the view fields that initTitleBar and createItemBinder use, so it must
        // run before them.
        initView(rootView);
        initTitleBar();
        createItemBinder();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != taskNoteSearchPresenter) {
            // Sends the text currently in the search box on every resume.
            taskNoteSearchPresenter.updateSearchKey(etSearchContent.getText().toString());
        }
        // Logs a page-show event on every resume.
        gaEvent.taskSearchNotePageShow();
    }

    /**
     * 获取当前正在编辑中笔记列表，用于对已编辑加笔记加以区分
     */
    public final void initCurrentTaskNotes() {
        // Without arguments, currentTaskNotes stays null and no row shows the check mark.
        if (null != getArguments()) {
            currentTaskNotes = getArguments().getStringArrayList(TaskNoteSearchActivity.EXTRA_ORIGIN_TASK_NOTE_GUID);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns early when the fragment is detached or its view was never built, because hiding
        // the keyboard needs both.
        if (getContext() == null || etSearchContent == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etSearchContent.getWindowToken(), 0);
    }

    /**
     * 初始化标题
     */
    public final void initTitleBar() {
        taskTitleBar.setLeftIconState(com.obnevio.everconnection.R.drawable.quick_note_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon reports RESULT_CANCELED with no data, so the caller receives no
                // picked note.
                TaskNoteSearchFragment.this.setResult(Activity.RESULT_CANCELED, null);
                finishActivity();
            }
        });
        taskTitleBar.setTitleState(getString(com.obnevio.everconnection.R.string.task_detail_notes), false, null);
        //隐藏后面的所有图标
        taskTitleBar.setRightMenuState(-1, -1, null, null);
    }

    /**
     * 绑定界面控件
     *
     * @param rootView 根View
     */
    public final void initView(View rootView) {
        taskTitleBar = rootView.findViewById(com.obnevio.everconnection.R.id.task_title_bar);
        etSearchContent = rootView.findViewById(R.id.et_search_content);
        rvTaskNotes = rootView.findViewById(com.obnevio.everconnection.R.id.rv_task_notes);
        ivSearchClear = rootView.findViewById(com.obnevio.everconnection.R.id.iv_search_clear);
        vsEmptyView = rootView.findViewById(R.id.vs_empty_view);
        // Registers this fragment as the text watcher, so every edit, including the one made by
        // the clear button, reaches onTextChanged and afterTextChanged.
        etSearchContent.addTextChangedListener(this);
        ivSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher: the presenter receives an empty key and
                // afterTextChanged hides this button.
                etSearchContent.setText("");
            }
        });
    }

    /**
     * 创建item数据工厂和item数据转换工厂
     */
    public final void createItemBinder() {
        taskNoteSearchTitleBinder = new TaskNoteSearchTitleBinder();
        // Integer items render as headings and TaskNoteSearchInfo items as note rows; an item of
        // any other class has no registered binder.
        multiTypeAdapter.register(Integer.class, taskNoteSearchTitleBinder);
        taskNoteSearchItemBinder = new TaskNoteSearchItemBinder(this, currentTaskNotes);
        multiTypeAdapter.register(TaskNoteSearchInfo.class, taskNoteSearchItemBinder);
        // The adapter keeps this list object and refreshView never calls setItems again, so the
        // rows shown are whatever this list holds when the adapter is notified.
        multiTypeAdapter.setItems(taskNoteSearchPresenter.getData());
        rvTaskNotes.addItemDecoration(new TaskNoteSearchItemDecoration(getContext(), R.color.divider_primary, R.color.white, 0.5f, 17f, 0f));
        rvTaskNotes.setLayoutManager(new LinearLayoutManager(getContext()));
        rvTaskNotes.setAdapter(multiTypeAdapter);
    }

    @Override
    public void refreshView(boolean showList, boolean showEmptyView, boolean showHint) {
        // The list and the empty page are set independently: with both flags true both show, and
        // with both false both are hidden.
        if (showList) {
            rvTaskNotes.setVisibility(View.VISIBLE);
            // notifyDataSetChanged rebinds every row from the current list, which also recomputes
            // each check mark.
            multiTypeAdapter.notifyDataSetChanged();
        } else {
            rvTaskNotes.setVisibility(View.GONE);
        }
        if (showEmptyView) {
            //搜索结果为空，展示空搜索结果页，先检查有没有初始化，没有初始化则需要首先初始化
            showEmptyView();
        } else {
            // If the empty page was never inflated, there is nothing to hide.
            if (null != vpEmptyView) {
                //隐藏控件
                vpEmptyView.setVisibility(View.GONE);
            }
        }
    }

    public final void showEmptyView() {
        if (null == vpEmptyView) {
            // A ViewStub can be inflated only once because it removes itself from its parent.
            // Caching the inflated group in vpEmptyView stops later calls from inflating again,
            // and the three texts are set only on that first call.
            vpEmptyView = (ViewGroup) vsEmptyView.inflate();
            TextView tvEmptyHint = vpEmptyView.findViewById(R.id.empty_hint);
            TextView tvEmptyTitle = vpEmptyView.findViewById(R.id.empty_title);
            TextView tvEmptyContent = vpEmptyView.findViewById(R.id.empty_content);
            tvEmptyHint.setText(com.obnevio.everconnection.R.string.puck_search);
            tvEmptyTitle.setText(com.obnevio.everconnection.R.string.help_no_notes_search_title);
            tvEmptyContent.setText(com.obnevio.everconnection.R.string.help_no_notes_search_text);
        }
        vpEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every change and sends the full current text, not just the changed span; a null
        // sequence is passed on as a null key.
        taskNoteSearchPresenter.updateSearchKey(s == null ? null : s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty treats both null and zero length as empty, so the clear button shows
        // only when there is text.
        if (TextUtils.isEmpty(s)) {
            ivSearchClear.setVisibility(View.GONE);
        } else {
            ivSearchClear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(TaskNoteSearchInfo taskNoteSearchInfo) {
        //TODO 增加埋点
        Intent intent = new Intent();
        // The result carries the picked note's guid and title under the activity's result keys,
        // and the activity then finishes with RESULT_OK.
        intent.putExtra(TaskNoteSearchActivity.EXTRA_RESULT_NOTE_GUID, taskNoteSearchInfo.noteGuid);
        intent.putExtra(TaskNoteSearchActivity.EXTRA_RESULT_NOTE_TITLE, taskNoteSearchInfo.noteTitle);
        setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }
}
