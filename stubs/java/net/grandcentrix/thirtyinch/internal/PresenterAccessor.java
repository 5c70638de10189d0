// Stand-in for ThirtyInch's PresenterAccessor (net.grandcentrix.thirtyinch.internal).
package net.grandcentrix.thirtyinch.internal;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;

public interface PresenterAccessor<P extends TiPresenter<V>, V extends TiView> {
    P getPresenter();
}
