/*
 * Runs RxJava tasks on the looper thread of an Android Handler by wrapping each task in a
 * ScheduledRunnable and posting it as a delayed Message. scheduleDirect posts a single task;
 * createWorker returns a HandlerWorker that tags its messages with itself, so disposing the worker
 * cancels all of them at once. When async is set, messages are marked asynchronous so the looper's
 * synchronization barriers do not hold them back.
 */
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

final class HandlerScheduler extends Scheduler {
    private final Handler handler;
    private final boolean async;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) {
            throw new NullPointerException("run == null");
        } else if (unit == null) {
            throw new NullPointerException("unit == null");
        } else {
            // RxJavaPlugins.onSchedule lets an installed hook wrap the task before it is posted.
            Runnable decoratedRun = RxJavaPlugins.onSchedule(run);
            ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, decoratedRun);
            Message message = Message.obtain(this.handler, scheduled);
            if (this.async) {
                message.setAsynchronous(true);
            }

            // The delay is converted with unit.toMillis, so 2 SECONDS becomes 2000 ms; the
            // returned ScheduledRunnable cancels the pending message through removeCallbacks.
            this.handler.sendMessageDelayed(message, unit.toMillis(delay));
            return scheduled;
        }
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker(this.handler, this.async);
    }

    private static final class ScheduledRunnable implements Disposable, Runnable {
        private final Handler handler;
        private final Runnable delegate;
        private volatile boolean disposed;

        ScheduledRunnable(Handler handler, Runnable run) {
            this.handler = handler;
            this.delegate = run;
        }

        @Override
        public void run() {
            try {
                // Exceptions from the task go to RxJavaPlugins.onError instead of propagating into
                // the Looper.
                this.delegate.run();
            } catch (Throwable e) {
                RxJavaPlugins.onError(e);
            }

        }

        @Override
        public void dispose() {
            // removeCallbacks drops the message only while it is still queued; a task that is
            // already running is not interrupted, and run does not read the flag.
            this.handler.removeCallbacks(this);
            this.disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
    }

    private static final class HandlerWorker extends Worker {
        private final Handler handler;
        private final boolean async;
        private volatile boolean disposed;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) {
                throw new NullPointerException("run == null");
            } else if (unit == null) {
                throw new NullPointerException("unit == null");
            } else if (this.disposed) {
                return Disposables.disposed();
            } else {
                Runnable decoratedRun = RxJavaPlugins.onSchedule(run);
                ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, decoratedRun);
                Message message = Message.obtain(this.handler, scheduled);
                // Using the worker as the message token is what lets dispose remove all of this
                // worker's pending messages with one call.
                message.obj = this;
                if (this.async) {
                    message.setAsynchronous(true);
                }

                this.handler.sendMessageDelayed(message, unit.toMillis(delay));
                // dispose may run on another thread between the first check and the post, and its
                // removal could miss this message, so the flag is checked again and the message is
                // removed here.
                if (this.disposed) {
                    this.handler.removeCallbacks(scheduled);
                    return Disposables.disposed();
                } else {
                    return scheduled;
                }
            }
        }

        @Override
        public void dispose() {
            // The flag is set before messages are removed, so a racing schedule call either sees
            // the flag at entry or removes its own message in the second check.
            this.disposed = true;
            this.handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
    }
}
