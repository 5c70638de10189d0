/*
 * Checks that the manage screen's presenter for the space "mine" still holds "mine" after a sync
 * event reports an upload of some other space. The dao, the sync sender and the tracker are
 * dynamic proxies built by stand. The dao builds a workspace with whatever guid it is asked for.
 * The sync sender hands out a PublishSubject that the test feeds after create has subscribed.
 */
package com.evernote.ui.workspace.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.client.AppAccountNoOp;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncEventSender;
import com.evernote.client.tracker.EventTracker;
import com.evernote.database.dao.WorkspaceDao;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.edam.space.Workspace;
import com.evernote.edam.space.WorkspaceRestrictions;
import com.evernote.edam.type.NotebookRestrictions;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Proxy;
import java.util.function.Function;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The manage screen of a space, while a sync uploads spaces. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class ManageWorkspacePresenterTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    @Test
    public void anotherSpaceUploadedKeepsThisSpace() {
        // A PublishSubject only delivers to observers subscribed when it emits, so the event below
        // must be sent after presenter.create().
        PublishSubject<SyncEvent> syncEvents = PublishSubject.create();
        ManageWorkspacePresenter presenter = new ManageWorkspacePresenter("mine",
                stand(WorkspaceDao.class, "getWorkspace", guid -> {
                    Workspace workspace = new Workspace();
                    workspace.setGuid((String) guid);
                    // The answer echoes the requested guid into the workspace, so a reload of the
                    // presenter under any other guid would show up in the final assertion.
                    return Single.just(new WorkspaceDataObject(workspace, 0, 0, 1,
                            new WorkspaceRestrictions(), new NotebookRestrictions()));
                }),
                stand(SyncEventSender.class, "observeSyncEvents", none -> syncEvents),
                stand(EventTracker.class, "", none -> null));
        presenter.create();

        // Neither the old guid nor the new guid of the uploaded space equals "mine".
        syncEvents.onNext(new SyncEvent.WorkspaceUploaded(AppAccountNoOp.INSTANCE, "other-old", "other-new"));
        // Runs the work queued on the main looper, so whatever the presenter posted in reply to
        // the event has run before the state is read.
        shadowOf(Looper.getMainLooper()).idle();

        // blockingFirst takes the first state the observable emits; the outer getWorkspace gives
        // the data object and the inner one gives its Workspace.
        assertEquals("mine", presenter.observeState().blockingFirst().getWorkspace().getWorkspace().getGuid());
    }

    /**
     * Builds a dynamic proxy of the interface type whose handler answers only calls to the named
     * method, passing answer the first argument (or null for a call without arguments). Every
     * other call returns null. Proxy.newProxyInstance accepts only interfaces, so type must be
     * one.
     */
    private static <T> T stand(Class<T> type, String method, Function<Object, Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, m, args) -> m.getName().equals(method) ? answer.apply(args == null ? null : args[0]) : null));
    }
}
