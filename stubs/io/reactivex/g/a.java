// Stand-in for RxJava's Schedulers under its shrunk name: a() is the I/O scheduler, handing on to
// the real Schedulers.io().
package io.reactivex.g;

import io.reactivex.Scheduler;
import io.reactivex.m;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class a {
    private static final m IO = new m() {
        @Override
        public io.reactivex.b.b a(Runnable run, long delay, TimeUnit unit) {
            return Schedulers.io().scheduleDirect(run, delay, unit)::dispose;
        }

        @Override
        public m.b a() {
            Scheduler.Worker worker = Schedulers.io().createWorker();
            return new m.b() {
                @Override
                public io.reactivex.b.b a(Runnable run, long delay, TimeUnit unit) {
                    return worker.schedule(run, delay, unit)::dispose;
                }

                @Override
                public void dispose() {
                    worker.dispose();
                }
            };
        }
    };

    public static m a() {
        return IO;
    }
}
