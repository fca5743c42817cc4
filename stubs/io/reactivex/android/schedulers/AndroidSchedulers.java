// Stand-in for RxAndroid's AndroidSchedulers: mainThread() is the main-thread scheduler, the
// project's Handler-backed HandlerScheduler over the main Looper. The rxandroid artifact is not
// added because the project carries its own HandlerScheduler in the same package and class name.
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

public final class AndroidSchedulers {
    public static Scheduler mainThread() {
        return new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
