// Stand-in for RxJava's ObservableSource under its shrunk name: what a k hands back.
package io.reactivex;

public interface j<T> extends ObservableSource<T> {
}
