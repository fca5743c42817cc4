// Stand-in for RxAndroid's AndroidSchedulers under its shrunk name: a() is the main-thread
// scheduler, the project's Handler-backed b over the main Looper.
package io.reactivex.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.m;

public final class a {
    public static m a() {
        return new b(new Handler(Looper.getMainLooper()), false);
    }
}
