// Stand-in for RxJava's Scheduler under its shrunk name: a real io.reactivex.Scheduler whose work
// goes through a(run, delay, unit) and the worker from a().
package io.reactivex;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.concurrent.TimeUnit;

public abstract class m extends Scheduler {
    public abstract io.reactivex.b.b a(Runnable run, long delay, TimeUnit unit);

    public abstract b a();

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        return Disposables.fromRunnable(a(run, delay, unit)::dispose);
    }

    @Override
    public Worker createWorker() {
        b worker = a();
        Disposable workerDisposable = Disposables.fromRunnable(worker::dispose);
        return new Worker() {
            @Override
            public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                if (workerDisposable.isDisposed()) {
                    return Disposables.disposed();
                }
                return Disposables.fromRunnable(worker.a(run, delay, unit)::dispose);
            }

            @Override
            public void dispose() {
                workerDisposable.dispose();
            }

            @Override
            public boolean isDisposed() {
                return workerDisposable.isDisposed();
            }
        };
    }

    public abstract static class b implements io.reactivex.b.b {
        public abstract io.reactivex.b.b a(Runnable run, long delay, TimeUnit unit);
    }
}
