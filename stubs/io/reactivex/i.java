// Stand-in for RxJava's ObservableOnSubscribe under its shrunk name: the source g_2.a(i) runs per subscriber.
package io.reactivex;

public interface i<T> {
    void a(h_2<T> emitter) throws Exception;
}
