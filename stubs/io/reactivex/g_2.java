// Stand-in for RxJava's Observable under its shrunk name: a thin face over the real io.reactivex.Observable.
package io.reactivex;

import io.reactivex.d.f;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class g_2<T> implements j<T> {
    private final Observable<T> observable;

    private g_2(Observable<T> observable) {
        this.observable = observable;
    }

    public static <T> g_2<T> a(i<T> source) {
        return new g_2<>(Observable.create(emitter -> source.a(new h_2<>(emitter))));
    }

    public <R> g_2<R> a(k<T, R> composer) {
        return new g_2<>(Observable.wrap(composer.a(this)));
    }

    public g_2<T> b(m scheduler) {
        return new g_2<>(observable.subscribeOn(scheduler));
    }

    public g_2<T> a(m scheduler) {
        return new g_2<>(observable.observeOn(scheduler));
    }

    public Disposable a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return observable.subscribe(onNext, onError);
    }

    public io.reactivex.b.b a(f<? super T> onNext, f<? super Throwable> onError) {
        return observable.subscribe(onNext::a, onError::a)::dispose;
    }

    @Override
    public void subscribe(Observer<? super T> observer) {
        observable.subscribe(observer);
    }
}
