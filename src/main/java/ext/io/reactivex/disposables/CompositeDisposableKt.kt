/*
 * Lets `disposables += d` add a disposable to a CompositeDisposable.
 */
package ext.io.reactivex.disposables

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    add(disposable)
}
