// Stand-in for ThirtyInch's presenter serializer interface (net.grandcentrix.thirtyinch.serialize).
package net.grandcentrix.thirtyinch.serialize;

import android.os.Bundle;

import net.grandcentrix.thirtyinch.TiPresenter;

/** Saves a presenter's state into the host's saved state, and restores it into a new presenter. */
public interface PresenterSerializer {
    void serialize(TiPresenter<?> presenter, Bundle outState);

    void deserialize(TiPresenter<?> presenter, Bundle savedState);
}
