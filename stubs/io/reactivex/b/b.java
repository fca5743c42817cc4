// Stand-in for RxJava's Disposable under its shrunk name: a handle that cancels work.
package io.reactivex.b;

public interface b {
    void dispose();
}
