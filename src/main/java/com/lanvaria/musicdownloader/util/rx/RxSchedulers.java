package com.lanvaria.musicdownloader.util.rx;

import io.reactivex.g_2;
import io.reactivex.j;
import io.reactivex.k;

public class RxSchedulers {

    /**
     * 使用IO线程进行耗时操作，然后切换主线程更新ui
     * @param <T> 事件类型
     * @return k
     */
    public static <T> k<T, T> ioToMainTransformer() {
        // A new stateless transformer per call, so one instance may be shared across streams.
        return new k<T, T>() {
            @Override
            public j<T> a(g_2<T> upstream) {
                return upstream.b(io.reactivex.g.a.a())
                        .a(io.reactivex.a.b.a.a());
            }
        };
    }

}
