/*
 * Provides a reusable transformer that subscribes upstream work on the RxJava IO pool and delivers
 * its items on the Android main thread, which FileUtils.deleteSongAsync applies through compose.
 */
package com.lanvaria.musicdownloader.util.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    /**
     * 使用IO线程进行耗时操作，然后切换主线程更新ui
     * @param <T> 事件类型
     * @return ObservableTransformer
     */
    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn decides where the source runs whatever its position in the chain,
                // while observeOn moves only the emissions after it onto the main looper.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

}
