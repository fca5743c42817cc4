// Stand-in for RxJava's Disposables under its shrunk name: a() is a handle that is already disposed.
package io.reactivex.b;

import io.reactivex.disposables.Disposables;

public final class c {
    public static b a() {
        return Disposables.disposed()::dispose;
    }
}
