// Stand-in for RxJava's ObservableEmitter under its shrunk name: hands on to the real emitter.
package io.reactivex;

public final class h_2<T> {
    private final ObservableEmitter<T> emitter;

    h_2(ObservableEmitter<T> emitter) {
        this.emitter = emitter;
    }

    public boolean b() {
        return emitter.isDisposed();
    }

    public void a(T value) {
        emitter.onNext(value);
    }

    public void a() {
        emitter.onComplete();
    }
}
