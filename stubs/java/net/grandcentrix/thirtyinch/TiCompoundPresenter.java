// Stand-in for ThirtyInch's compound presenter (net.grandcentrix.thirtyinch): one presenter made of several.
package net.grandcentrix.thirtyinch;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Moves each of its presenters through the same life cycle, with the same view. */
public class TiCompoundPresenter<V extends TiView> extends TiPresenter<V> {

    private final List<TiPresenter<?>> mPresenters;

    public TiCompoundPresenter(TiPresenter<?>... presenters) {
        mPresenters = Collections.unmodifiableList(Arrays.asList(presenters));
    }

    public List<TiPresenter<?>> getPresenters() {
        return mPresenters;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        for (TiPresenter<?> presenter : mPresenters) {
            presenter.create();
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void onAttachView(@NonNull V view) {
        super.onAttachView(view);
        for (TiPresenter presenter : mPresenters) {
            presenter.attachView(view);
        }
    }

    @Override
    protected void onDetachView() {
        super.onDetachView();
        for (TiPresenter<?> presenter : mPresenters) {
            presenter.detachView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (TiPresenter<?> presenter : mPresenters) {
            presenter.destroy();
        }
    }
}
