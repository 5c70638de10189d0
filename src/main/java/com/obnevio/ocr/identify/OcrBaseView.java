package com.obnevio.ocr.identify;

/**
 * Mvp Base View Interface
 * @param <T> MVP Base Presenter
 */
public interface OcrBaseView<T> {
    /**
     * Convenience method to set the P of {@link T}.
     */
    void setPresenter(T presenter);
}
