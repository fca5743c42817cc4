package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Message;

import io.reactivex.b.c;
import io.reactivex.m;

import java.util.concurrent.TimeUnit;

/**
 * Posts runnables as Messages on one Handler; when async is true each message is marked
 * asynchronous so synchronization barriers do not hold it back.
 */
final class HandlerScheduler extends m {
    private final Handler b;
    private final boolean c_3;

    HandlerScheduler(Handler handler, boolean async) {
        this.b = handler;
        this.c_3 = async;
    }

    @Override
    public io.reactivex.b.b a(Runnable run, long delay, TimeUnit unit) {
        // Argument checks run first so nothing is posted for bad input.
        if (run == null) {
            throw new NullPointerException("run == null");
        } else if (unit == null) {
            throw new NullPointerException("unit == null");
        } else {
            Runnable decoratedRun = io.reactivex.f.a.a(run);
            b_2 scheduled = new b_2(this.b, decoratedRun);
            Message message = Message.obtain(this.b, scheduled);
            if (this.c_3) {
                message.setAsynchronous(true);
            }

            // Delay is converted to milliseconds, so sub-millisecond delays become 0.
            this.b.sendMessageDelayed(message, unit.toMillis(delay));
            return scheduled;
        }
    }

    @Override
    public m.b a() {
        return new a(this.b, this.c_3);
    }

    private static final class b_2 implements io.reactivex.b.b, Runnable {
        private final Handler a_4;
        private final Runnable b;
        private volatile boolean c;

        b_2(Handler handler, Runnable run) {
            this.a_4 = handler;
            this.b = run;
        }

        @Override
        public void run() {
            try {
                // Exceptions from the task go to io.reactivex.f.a.a instead of propagating into
                // the Looper.
                this.b.run();
            } catch (Throwable e) {
                io.reactivex.f.a.a(e);
            }

        }

        @Override
        public void dispose() {
            this.a_4.removeCallbacks(this);
            this.c = true;
        }
    }

    private static final class a extends m.b {
        private final Handler a_4;
        private final boolean b;
        private volatile boolean c_3;

        a(Handler handler, boolean async) {
            this.a_4 = handler;
            this.b = async;
        }

        @Override
        public io.reactivex.b.b a(Runnable run, long delay, TimeUnit unit) {
            if (run == null) {
                throw new NullPointerException("run == null");
            } else if (unit == null) {
                throw new NullPointerException("unit == null");
            } else if (this.c_3) {
                // After dispose, new work is refused and nothing is posted.
                return c.a();
            } else {
                Runnable decoratedRun = io.reactivex.f.a.a(run);
                b_2 scheduled = new b_2(this.a_4, decoratedRun);
                Message message = Message.obtain(this.a_4, scheduled);
                // Tags the message with this worker so dispose can drop all its pending messages
                // by token without touching other workers' messages.
                message.obj = this;
                if (this.b) {
                    message.setAsynchronous(true);
                }

                this.a_4.sendMessageDelayed(message, unit.toMillis(delay));
                // Re-check: if dispose ran between the first check and sending, its removal may
                // have missed this message, so it is removed here.
                if (this.c_3) {
                    this.a_4.removeCallbacks(scheduled);
                    return c.a();
                } else {
                    return scheduled;
                }
            }
        }

        @Override
        public void dispose() {
            // The flag is set before removal so a concurrent schedule either sees it or has
            // already queued a message that this removal clears.
            this.c_3 = true;
            this.a_4.removeCallbacksAndMessages(this);
        }
    }
}
