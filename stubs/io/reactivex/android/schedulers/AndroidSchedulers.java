// Stand-in for RxAndroid's AndroidSchedulers under its shrunk name: a() is the main-thread
// scheduler, the project's Handler-backed b over the main Looper.
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.m;

public final class AndroidSchedulers {
    public static m a() {
        return new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
