// Stand-in for RxJava's Consumer under its shrunk name: receives one value.
package io.reactivex.d;

public interface f<T> {
    void a(T value) throws Exception;
}
