/*
 * Supplies the note list for a task's note picker. Search keys from the view go into a
 * PublishSubject, which is debounced for 500 ms. Each surviving key then loads either the recently
 * viewed notes (for an empty key) or a title-sorted keyword search on the debounce scheduler. The
 * result is written into the shared Items list on the main thread, and the view is then asked to
 * refresh. The constructor builds this pipeline once, so updateSearchKey works straight after
 * construction.
 */
package com.evernote.task.ui.presenter;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.task.model.TaskNoteSearchInfo;
import com.evernote.task.model.TaskNoteSearchWrapper;
import com.evernote.task.ui.contract.TaskNoteSearchContract;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.util.Global;
import com.evernote.util.SearchUtil;
import com.obnevio.everconnection.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.Items;

public class TaskNoteSearchPresenter implements TaskNoteSearchContract.Presenter {

    public static final Logger LOGGER = Logger.getLogger(TaskNoteSearchPresenter.class);

    public TaskNoteSearchContract.View taskNoteSearchView;

    /**
     * The view gets this same instance through getData. fillDataToList rewrites it in place, with
     * a header string resource id at index 0 followed by the note entries.
     */
    public Items items = new Items();
    /**
     * Shown at once, without waiting for the debounce, whenever the key becomes empty.
     */
    public List<TaskNoteSearchInfo> taskRecentlyNoteInfos = new ArrayList<>();


    public PublishSubject<String> publishSubject = PublishSubject.create();
    public AppAccount appAccount;

    public TaskNoteSearchPresenter(TaskNoteSearchContract.View taskNoteSearchView) {
        this.taskNoteSearchView = taskNoteSearchView;
        // The account is captured once, and every later query of this presenter uses it.
        this.appAccount = Global.accountManager().getAccount();
        initObservable();
    }

    @Override
    public void updateSearchKey(String searchKey) {
        // An empty key fills the list immediately from taskRecentlyNoteInfos. The key is still
        // pushed on, so the recently viewed query runs and replaces that content about 500 ms
        // later. Keys that arrive within 500 ms of each other collapse to the last one: typing
        // "a", "ab" and "abc" quickly runs a single search for "abc".
        if (TextUtils.isEmpty(searchKey)) {
            TaskNoteSearchWrapper wrap = TaskNoteSearchWrapper.getTaskNoteSearchWrapper(true, taskRecentlyNoteInfos);
            fillDataToList(wrap);
        }
        publishSubject.onNext(searchKey);
    }

    @Override
    public Items getData() {
        return items;
    }

    public long getDebounceTime() {
        // Read only once, from the constructor through initObservable, so a later change does not
        // affect the existing pipeline.
        return 500L;
    }

    public final void initObservable() {
        publishSubject.debounce(getDebounceTime(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .flatMap(new Function<String, ObservableSource<TaskNoteSearchWrapper>>() {
                    @Override
                    public ObservableSource<TaskNoteSearchWrapper> apply(String key) throws Exception {
                        // Recent notes are used for an empty key; any other key runs a keyword
                        // search.
                        if (TextUtils.isEmpty(key)) {
                            return getRecentlyUsedNotesObservable();
                        }

                        return getKeyWordSearchedNotesObservable(key);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, TaskNoteSearchWrapper>() {
                    @Override
                    public TaskNoteSearchWrapper apply(Throwable throwable) throws Exception {
                        // An error is replaced by an empty wrapper, which then goes through
                        // fillDataToList like any other result.
                        return new TaskNoteSearchWrapper();
                    }
                })
                .subscribe(new Consumer<TaskNoteSearchWrapper>() {
                    @Override
                    public void accept(TaskNoteSearchWrapper wrap) throws Exception {
                        fillDataToList(wrap);
                    }
                });
    }

    public int getRecentlyCount() {
        // Sent as the limit query parameter of the recently viewed query.
        return 5;
    }

    public void fillDataToList(TaskNoteSearchWrapper wrap) {
        items.clear();
        items.add(wrap.isRecentlyUsedNotes ? R.string.task_recently_used_notes : R.string.task_notes);
        items.addAll(wrap.taskNoteSearchInfos == null ? new ArrayList<TaskNoteSearchInfo>() : wrap.taskNoteSearchInfos);
        // Index 0 always holds the header, so a size above 1 means at least one note. Empty tips
        // appear only for a keyword search with no results. For example, a keyword search with no
        // matches leaves [header], so hasNotes is false and emptyTips is true. An empty recent
        // list gives false for both.
        boolean hasNotes = items.size() > 1;
        boolean emptyTips = !hasNotes && !wrap.isRecentlyUsedNotes;
        taskNoteSearchView.refreshView(hasNotes, emptyTips, wrap.isRecentlyUsedNotes);
    }

    @WorkerThread
    public final Observable<TaskNoteSearchWrapper> getKeyWordSearchedNotesObservable(final String searchText) {
        return Observable.create(new ObservableOnSubscribe<TaskNoteSearchWrapper>() {
            @Override
            public void subscribe(ObservableEmitter<TaskNoteSearchWrapper> emitter) throws Exception {
                TaskNoteSearchWrapper wrap = new TaskNoteSearchWrapper();

                try {
                    NotesFilter notesFilter = new NotesFilter(appAccount);
                    // The search text is tokenized by SearchUtil before filtering, and the results
                    // are sorted by title A to Z.
                    notesFilter.setFilter(3, SearchUtil.tokenizedString(searchText), null, true, false);
                    NotesHelper taskNotesHelper = new NotesHelper(appAccount, 0, NotesHelper.Sort.BY_TITLE_AZ, notesFilter, true);
                    taskNotesHelper.createList();

                    List<TaskNoteSearchInfo> list = new ArrayList<>();

                    for (int i = 0; i < taskNotesHelper.getCount(); i++) {
                        TaskNoteSearchInfo taskNoteSearchInfo = new TaskNoteSearchInfo();
                        taskNoteSearchInfo.noteGuid = taskNotesHelper.getGuid(i);
                        taskNoteSearchInfo.noteTitle = taskNotesHelper.getTitle(i);
                        list.add(taskNoteSearchInfo);
                    }

                    wrap.isRecentlyUsedNotes = false;
                    wrap.taskNoteSearchInfos = list;
                } catch (Exception e) {
                    LOGGER.error("Search notes by keyword get exception : ", e);
                }

                // Emits exactly one wrapper for each subscription, and onComplete is never called.
                emitter.onNext(wrap);
            }
        });
    }

    @WorkerThread
    public final Observable<TaskNoteSearchWrapper> getRecentlyUsedNotesObservable() {
        return Observable.create(new ObservableOnSubscribe<TaskNoteSearchWrapper>() {
            @Override
            public void subscribe(ObservableEmitter<TaskNoteSearchWrapper> emitter) throws Exception {
                TaskNoteSearchWrapper wrap = new TaskNoteSearchWrapper();
                Cursor recentlyViewedCursor = null;

                try {
                    recentlyViewedCursor = appAccount.getQueryHelper().query(EvernoteContract.RecentlyViewedPersonalNotesExcludeNotOwnedCospaceNotes.CONTENT_URI.buildUpon()
                                    .appendQueryParameter("limit", String.valueOf(getRecentlyCount())).build(),
                            new String[]{"guid", "title"},
                            null, null, null);

                    // Set before the rows are read, so an empty or null cursor still yields a
                    // recent-mode wrapper and no empty tips.
                    wrap.isRecentlyUsedNotes = true;

                    if (recentlyViewedCursor != null && recentlyViewedCursor.getCount() > 0) {
                        List<TaskNoteSearchInfo> list = new ArrayList<>();

                        while (recentlyViewedCursor.moveToNext()) {
                            TaskNoteSearchInfo taskNoteSearchInfo = new TaskNoteSearchInfo();
                            // Columns are looked up by name for each row, matching the projection
                            // of guid and title.
                            taskNoteSearchInfo.noteGuid = recentlyViewedCursor.getString(recentlyViewedCursor.getColumnIndex("guid"));
                            taskNoteSearchInfo.noteTitle = recentlyViewedCursor.getString(recentlyViewedCursor.getColumnIndex("title"));
                            list.add(taskNoteSearchInfo);
                        }

                        wrap.taskNoteSearchInfos = list;
                    }
                } catch (Exception e) {
                    LOGGER.error("Get recently viewed notes get exception : ", e);
                } finally {
                    // The cursor is closed on every path, including after an exception.
                    if (recentlyViewedCursor != null) {
                        recentlyViewedCursor.close();
                    }
                }

                emitter.onNext(wrap);
            }
        });
    }
}
