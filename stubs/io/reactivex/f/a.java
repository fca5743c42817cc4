// Stand-in for RxJava's RxJavaPlugins under its shrunk name: hands on to the real plugin hooks.
package io.reactivex.f;

import io.reactivex.plugins.RxJavaPlugins;

public final class a {
    public static Runnable a(Runnable run) {
        return RxJavaPlugins.onSchedule(run);
    }

    public static void a(Throwable error) {
        RxJavaPlugins.onError(error);
    }
}
