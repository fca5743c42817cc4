/*
 * Deletes local songs by removing the file from disk and then its row in the external audio
 * MediaStore. deleteSongAsync wraps deleteSongInternal in an Observable that runs on the IO
 * scheduler and hands a single Boolean to the caller's listeners on the main thread. The returned
 * Disposable lets the caller stop the work before it starts.
 */
package com.lanvaria.musicdownloader.util;

import android.content.Context;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.lanvaria.musicdownloader.bean.model.SongInfo;
import com.lanvaria.musicdownloader.util.rx.RxSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

public class FileUtils {

    /**
     * 获得文件名称
     *
     * @param filePath 文件路径
     * @return 文件名称
     */
    public static String getFileName(String filePath) {
        // With no slash, lastIndexOf gives -1 and the whole path is returned; a trailing slash
        // gives an empty string. For example "/sdcard/music/a.mp3" gives "a.mp3".
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * 删除文件
     *
     * @param path the path
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        boolean result = false;
        try {
            // Directories and missing paths return false without calling delete; any exception
            // thrown while checking or deleting is swallowed and also yields false.
            if (file.exists() && file.isFile()) {
                result = file.delete();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 删除媒体库中的文件
     * @param context  context
     * @param path 文件路径
     */
    public static boolean deleteFromMediaStore(Context context, String path) {
        // Matches only rows whose DATA column equals the path exactly; the result is true when at
        // least one row was removed.
        int effectRows = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[] { path });
        return effectRows > 0;
    }

    /**
     * 删除本地音乐文件
     *
     * @param activity activity
     * @param song    song
     * @param successListener 删除结果监听
     * @param errorListener 出错监听
     */
    public static Disposable deleteSongAsync(FragmentActivity activity, SongInfo song, Consumer<Boolean> successListener, Consumer<Throwable> errorListener) {
        // The Observable is subscribed immediately, and errors thrown by the deletion reach
        // errorListener on the main thread.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                FileUtils.deleteSongInternal(song, activity, emitter);
            }
        })
                .compose(RxSchedulers.<Boolean>ioToMainTransformer())
                .subscribe(successListener, errorListener);
    }


    private static void deleteSongInternal(SongInfo song, FragmentActivity activity, ObservableEmitter<Boolean> emitter)
            throws Exception {
        // If the subscriber has already disposed, nothing is emitted, not even onComplete.
        if (emitter.isDisposed()) {
            return;
        }
        boolean fileDeleteResult = FileUtils.deleteFile(song.getSongUrl());
        // The MediaStore row is removed only after the file itself was deleted, so true is emitted
        // only when both steps succeed.
        if (fileDeleteResult) {
            boolean mediaDeleteResult = FileUtils.deleteFromMediaStore(activity, song.getSongUrl());
            emitter.onNext(mediaDeleteResult);
        } else {
            emitter.onNext(false);
        }
        // Exactly one Boolean is emitted before onComplete() on every path past the early return.
        emitter.onComplete();
    }
}
