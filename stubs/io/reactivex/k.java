// Stand-in for RxJava's ObservableTransformer under its shrunk name: used by g_2.a(k) to compose.
package io.reactivex;

public interface k<T, R> {
    j<R> a(g_2<T> upstream);
}
