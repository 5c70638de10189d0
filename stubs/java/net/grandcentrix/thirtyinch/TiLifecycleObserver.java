// Stand-in for ThirtyInch's TiLifecycleObserver (net.grandcentrix.thirtyinch).
package net.grandcentrix.thirtyinch;

public interface TiLifecycleObserver {
    /**
     * Called twice per state change: before the presenter's lifecycle method runs
     * ({@code hasLifecycleMethodBeenCalled} false) and after it (true).
     */
    void onChange(TiPresenter.State state, boolean hasLifecycleMethodBeenCalled);
}
