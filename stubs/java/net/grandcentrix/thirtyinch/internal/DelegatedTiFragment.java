// Stand-in for ThirtyInch's DelegatedTiFragment (net.grandcentrix.thirtyinch.internal): what the fragment delegate asks of its fragment.
package net.grandcentrix.thirtyinch.internal;

import java.util.concurrent.Executor;

public interface DelegatedTiFragment {
    boolean isFragmentAdded();

    boolean isFragmentDetached();

    boolean isFragmentInBackstack();

    boolean isFragmentRemoving();

    /** The fragment's host (its Activity), which scopes retained presenters. */
    Object getHostingContainer();

    Executor getUiThreadExecutor();
}
