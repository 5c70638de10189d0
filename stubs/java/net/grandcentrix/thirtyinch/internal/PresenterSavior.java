// Stand-in for ThirtyInch's PresenterSavior (net.grandcentrix.thirtyinch.internal): keeps presenters across the recreation of their host.
package net.grandcentrix.thirtyinch.internal;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.grandcentrix.thirtyinch.TiPresenter;

public class PresenterSavior {

    private static final PresenterSavior INSTANCE = new PresenterSavior();

    public static PresenterSavior getInstance() {
        return INSTANCE;
    }

    /**
     * The host argument is ignored, so this stub keeps one process-wide map, unlike ThirtyInch,
     * which scopes presenters by hosting Activity.
     */
    private final Map<String, TiPresenter<?>> mPresenters = new HashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger();

    PresenterSavior() {
    }

    /** Keeps {@code presenter} and returns the id that recovers it. */
    public synchronized String save(TiPresenter<?> presenter, Object host) {
        String id = presenter.getClass().getSimpleName() + ":" + mNextId.incrementAndGet();
        mPresenters.put(id, presenter);
        return id;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized <P> P recover(String id, Object host) {
        return (P) mPresenters.get(id);
    }

    public synchronized void free(@Nullable String id, Object host) {
        if (id != null) {
            mPresenters.remove(id);
        }
    }
}
