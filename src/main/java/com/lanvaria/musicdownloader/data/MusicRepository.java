/*
 * Fetches track listings from several online music services and lists audio files stored under the
 * app's download folder, handing each result to callers through RxJava. Each public method
 * optionally shows a progress dialog, wraps a private fetch method in Observable.create, composes
 * it with the RxSchedulers transformer and subscribes the caller's success and error consumers,
 * returning the Disposable. The fetch methods build xUtils RequestParams and call request or
 * requestForType, which configure the request, run one synchronous HTTP call and parse the JSON
 * body with Gson. The local-song path instead queries MediaStore through a ContentResolver and
 * looks up album art for each row.
 */
package com.lanvaria.musicdownloader.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvaria.musicdownloader.R;
import com.lanvaria.musicdownloader.bean.BaseResponse;
import com.lanvaria.musicdownloader.bean.model.SRModel;
import com.lanvaria.musicdownloader.bean.model.SongInfo;
import com.lanvaria.musicdownloader.bean.response.TXResponse;
import com.lanvaria.musicdownloader.bean.response.TrackResponse;
import com.lanvaria.musicdownloader.bean.response.XMResponse;
import com.lanvaria.musicdownloader.config.AppConstants;
import com.lanvaria.musicdownloader.util.AppSettings;
import com.lanvaria.musicdownloader.util.FileUtils;
import com.lanvaria.musicdownloader.util.LogUtils;
import com.lanvaria.musicdownloader.util.NetworkUtils;
import com.lanvaria.musicdownloader.util.ProgressDialogUtils;
import com.lanvaria.musicdownloader.util.rx.RxSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Shared through getInstance; its only fields are the singleton reference and the Gson field, so
 * one instance can serve calls from many Observables at once.
 */
public class MusicRepository {

    private static MusicRepository instance;
    /**
     * Read only through getGson; while it is null, a new Gson is built on every call.
     */
    private Gson gson;

    private MusicRepository() {
        // Singleton
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both passed the first check from each building one.
     */
    public static MusicRepository getInstance() {
        if (instance == null) {
            synchronized (MusicRepository.class) {
                if (instance == null) {
                    instance = new MusicRepository();
                }
            }
        }
        return instance;
    }

    private void addHeaders(Context context, RequestParams requestParams) {
        StringBuilder paramsBuilder = new StringBuilder();
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            requestParams.addHeader(key, value);
            paramsBuilder.append(key).append("=").append(value).append("&");
        }
    }

    /**
     * Both requestAs and requestForType call this before sending: a 30 000 ms connect timeout, one
     * retry, cookies kept, then addHeaders.
     */
    private void configureRequest(Context context, RequestParams requestParams) {
        requestParams.setConnectTimeout(30 * 1000);
        requestParams.setMaxRetryCount(1);
        requestParams.setUseCookie(true);
        this.addHeaders(context, requestParams);
    }

    /**
     * Passes no Class, so requestAs parses with the reflective Type; the result still has to pass
     * the BaseResponse cast there.
     */
    public <T> T request(Context context, RequestParams requestParams, HttpMethod httpMethod, Type type) throws Exception {
        return requestAs(context, requestParams, httpMethod, null, type, true);
    }

    /**
     * Because requestSync blocks the calling thread, the fetch methods here call it from inside
     * Observable.create. When both clazz and type are given, clazz is used for both parses.
     */
    public <T> T requestAs(Context context, RequestParams requestParams, HttpMethod httpMethod, Class<T> clazz, Type type, boolean log) throws Exception {
        // Missing connectivity is only logged; the request is still attempted, and a failure then
        // surfaces through the empty-result check.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logInfo(context.getString(R.string.str_no_network));
        }

        String result = "";
        try {
            this.configureRequest(context, requestParams);
            LogUtils.logInfo("params: " + requestParams.toString());
            result = x.http().requestSync(httpMethod, requestParams, String.class);
            LogUtils.logInfo(requestParams.getUri() + ": " + result);
        } catch (Throwable throwable) {
            LogUtils.logInfo(requestParams.getUri() + " : " + throwable.getMessage());
        }

        // TextUtils.isEmpty covers both null and "", so a failed call and a successful call with
        // an empty body both throw.
        if (TextUtils.isEmpty(result)) {
            throw new Exception("network error, URL :" + requestParams.getUri());
        }

        try {
            BaseResponse response = null;
            // The first parse is cast to BaseResponse, so a target type that is not a BaseResponse
            // raises ClassCastException, which the catch below rethrows as "network error".
            if (clazz != null) {
                response = (BaseResponse) this.getGson().fromJson(result, clazz);
            } else {
                response = (BaseResponse) this.getGson().fromJson(result, type);
            }

            // Gson yields null for a body holding the JSON literal null; the method then falls
            // through and returns null, which the fetch methods treat as nothing to emit.
            // Otherwise the body is parsed a second time to produce the value, unchecked-cast to
            // T.
            if (response != null) {
                if (clazz != null) {
                    return (T) this.getGson().fromJson(result, clazz);
                }
                return (T) this.getGson().fromJson(result, type);
            }
        } catch (Exception e) {
            // The parse error's detail survives only in this log line; callers see the generic
            // message.
            LogUtils.logInfo("Json parse fail: " + e.toString());
            throw new Exception("network error");
        }
        return null;
    }

    /**
     * Same connectivity, transport and empty-body handling as requestAs, but it parses straight
     * into T with no BaseResponse cast, so top-level JSON arrays such as the SoundCloud track list
     * can be returned.
     */
    public <T> T requestForType(Context context, RequestParams requestParams, HttpMethod httpMethod, Type type) throws Exception {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtils.logInfo(context.getString(R.string.str_no_network));
        }

        String result = "";
        try {
            this.configureRequest(context, requestParams);
            LogUtils.logInfo("params: " + requestParams.toString());
            result = x.http().requestSync(httpMethod, requestParams, String.class);
            LogUtils.logInfo(requestParams.getUri() + ": " + result);
        } catch (Throwable throwable) {
            LogUtils.logInfo(requestParams.getUri() + " : " + throwable.getMessage());
        }

        if (TextUtils.isEmpty(result)) {
            throw new Exception("network error, URL :" + requestParams.getUri());
        }

        try {
            T response = this.getGson().fromJson(result, type);
            if (response != null) {
                return response;
            }
        } catch (Exception e) {
            LogUtils.logInfo("Json parse fail: " + e.toString());
            throw new Exception("network error");
        }
        return null;
    }

    private Gson getGson() {
        return gson != null ? gson : new Gson();
    }

    // Public methods for API access

    public Disposable searchJamendo(FragmentActivity mActivity, String limit, String order, String offset, String id, String name, String namesearch, String imageSize, String audioformat, String audiodlformat, String search, String boost, boolean show, Consumer<TrackResponse> onSuccess, Consumer<Throwable> onError) {
        // When show is false no dialog appears; searchQq and the SoundCloud methods take no such
        // flag and show none.
        if (show) {
            ProgressDialogUtils.show(mActivity, mActivity.getResources().getString(R.string.toast_loading), false, null);
        }

        // Exceptions thrown by the fetch method inside create, such as the network error from
        // requestAs, are delivered to onError rather than thrown to the caller.
        return Observable.create((ObservableOnSubscribe<TrackResponse>) emitter -> {
            fetchJamendoTracks(id, limit, order, offset, name, namesearch, imageSize, audioformat, audiodlformat, search, boost, mActivity, emitter);
        })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(onSuccess, onError);
    }

    private void fetchJamendoTracks(String id, String limit, String order, String offset, String name, String namesearch, String imageSize, String audioformat, String audiodlformat, String search, String boost, FragmentActivity mActivity, ObservableEmitter emitter) throws Exception {
        // A subscriber that disposed before the work started gets no request and no events.
        if (!emitter.isDisposed()) {
            // client_id and format are always sent, while every other filter is added only when
            // non-empty, so null or "" leaves it out. For example id=null, limit="10",
            // search="rock" sends client_id, format, limit, type and search.
            RequestParams requestParams = new RequestParams(AppConstants.url("https://api.jamendo.com/v3.0/tracks"));
            requestParams.addBodyParameter("client_id", AppConstants.Jamendo.CLIENT_ID);
            requestParams.addBodyParameter("format", "jsonpretty");

            if (!TextUtils.isEmpty(id)) requestParams.addBodyParameter("id", id);
            if (!TextUtils.isEmpty(limit)) requestParams.addBodyParameter("limit", limit);
            if (!TextUtils.isEmpty(order)) requestParams.addBodyParameter("order", order);

            // type is fixed and sent whatever the arguments are.
            requestParams.addBodyParameter("type", "single albumtrack");

            if (!TextUtils.isEmpty(offset)) requestParams.addBodyParameter("offset", offset);
            if (!TextUtils.isEmpty(name)) requestParams.addBodyParameter("name", name);
            if (!TextUtils.isEmpty(namesearch)) requestParams.addBodyParameter("namesearch", namesearch);
            if (!TextUtils.isEmpty(imageSize)) requestParams.addBodyParameter("imagesize", imageSize);
            if (!TextUtils.isEmpty(audioformat)) requestParams.addBodyParameter("audioformat", audioformat);
            if (!TextUtils.isEmpty(audiodlformat)) requestParams.addBodyParameter("audiodlformat", audiodlformat);
            if (!TextUtils.isEmpty(search)) requestParams.addBodyParameter("search", search);
            if (!TextUtils.isEmpty(boost)) requestParams.addBodyParameter("boost", boost);

            Type tracksResponseType = new TypeToken<TrackResponse>() {}.getType();
            TrackResponse tracksResponse = request(mActivity, requestParams, HttpMethod.GET, tracksResponseType);

            // A null parse result completes the stream without onNext, so onSuccess is not called
            // in that case.
            if (tracksResponse != null) {
                emitter.onNext(tracksResponse);
            }

            emitter.onComplete();
        }
    }

    /**
     * Always shows the loading dialog, unlike the searches that take a show flag; the MediaStore
     * scan then runs inside the Observable.
     */
    public Disposable loadLocalSongs(FragmentActivity mActivity, Consumer<List<SongInfo>> onSuccess, Consumer<Throwable> onError) {
        ProgressDialogUtils.show(mActivity, mActivity.getResources().getString(R.string.toast_loading), false, null);

        return Observable.create((ObservableOnSubscribe<List<SongInfo>>) emitter -> {
            loadLocalSongsInBackground(mActivity, emitter);
        })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(onSuccess, onError);
    }

    private void loadLocalSongsInBackground(FragmentActivity mActivity, ObservableEmitter emitter) throws Exception {
        if (!emitter.isDisposed()) {
            // queryLocalSongs returns a list in every shown path, so an empty download folder
            // still emits one empty list before completing.
            List<SongInfo> songs = queryLocalSongs(mActivity);
            if (songs != null) {
                emitter.onNext(songs);
            }
            emitter.onComplete();
        }
    }

    /**
     * Synchronous; returns an empty list, not null, when the resolver gives no cursor or no row
     * matches.
     */
    public List<SongInfo> queryLocalSongs(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Sends a change notification on the media authority before querying, so observers
        // registered on that URI are told its content may have changed.
        resolver.notifyChange(Uri.parse("content://media"), null);

        // LIKE prefix match below the folder, so files in subfolders of the download path are
        // included; any % or _ in the path acts as a wildcard.
        String pathPattern = new File(AppSettings.getDownloadPath(), "%").getPath();
        // The pattern goes in as a bound selection argument, so quotes in the path cannot break
        // the SQL. With a download path of /sdcard/Music the argument is /sdcard/Music/%.
        String[] selectionArgs = new String[]{pathPattern};
        String selection = "_data like ?";

        // Cursor setup for fetching songs
        List<SongInfo> songList = new ArrayList<>();
        // A null projection returns every column, and the loop reads the ones it needs by name.
        Cursor cursor = resolver.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor == null) {
            return songList;
        }

        while (cursor.moveToNext()) {
            SongInfo songInfo = new SongInfo();

            String albumId = cursor.getString(cursor.getColumnIndex("album_id"));
            songInfo.setAlbumId(albumId);
            // Costs one extra provider query per row; the same art path fills both the song cover
            // and the album cover.
            String albumArt = queryAlbumArt(context, albumId);
            songInfo.setSongCover(albumArt);
            songInfo.setAlbumCover(albumArt);
            songInfo.setAlbumArtist(cursor.getString(cursor.getColumnIndex("artist")));
            songInfo.setAlbumName(cursor.getString(cursor.getColumnIndex("album")));
            songInfo.setSongUrl(cursor.getString(cursor.getColumnIndex("_data")));
            songInfo.setDescription(cursor.getString(cursor.getColumnIndex("_display_name")));
            // The song name is derived from the file path via FileUtils.getFileName, while the
            // display-name column becomes the description.
            songInfo.setSongName(FileUtils.getFileName(cursor.getString(cursor.getColumnIndex("_data"))));
            songInfo.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
            // year, size and both date columns are read as longs and stored as decimal strings.
            songInfo.setYear(String.valueOf(cursor.getLong(cursor.getColumnIndex("year"))));
            // MediaStore gives duration in milliseconds; integer division keeps whole seconds, so
            // 215730 becomes 215.
            songInfo.setDuration(cursor.getLong(cursor.getColumnIndex("duration")) / 1000);
            songInfo.setSize(String.valueOf(cursor.getLong(cursor.getColumnIndex("_size"))));
            songInfo.setPublishTime(String.valueOf(cursor.getLong(cursor.getColumnIndex("date_added"))));
            songInfo.setModifiedTime(String.valueOf(cursor.getLong(cursor.getColumnIndex("date_modified"))));

            songList.add(songInfo);
        }
        // Closed once every row has been copied into SongInfo objects, so the returned list does
        // not depend on the cursor.
        cursor.close();
        return songList;
    }

    /**
     * Returns null for an empty id, a missing cursor or a result with no rows or columns;
     * otherwise the first row's album_art value, which may itself be null.
     */
    private String queryAlbumArt(Context context, String albumId) {
        String albumArt = null;
        if (TextUtils.isEmpty(albumId)) {
            return null;
        }

        // Album art query logic
        String[] projection = new String[]{"album_art"};
        Uri uri = Uri.parse("content://media" + android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.getPath() + "/" + albumId);
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }

        // Checking the row and column counts first keeps moveToNext and getString(0) from running
        // on an empty result.
        if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
            cursor.moveToNext();
            albumArt = cursor.getString(0);
        }
        cursor.close();

        return albumArt;
    }

    /**
     * Same pattern as searchJamendo: an optional dialog, then fetchXiamiSongs inside the
     * Observable.
     */
    public Disposable searchXiami(FragmentActivity mActivity, String page, String limit, String key, boolean show, Consumer<XMResponse> onSuccess, Consumer<Throwable> onError) {
        if (show) {
            ProgressDialogUtils.show(mActivity, mActivity.getResources().getString(R.string.toast_loading), false, null);
        }

        return Observable.create((ObservableOnSubscribe<XMResponse>) emitter -> {
            fetchXiamiSongs(page, limit, key, mActivity, emitter);
        })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(onSuccess, onError);
    }

    private void fetchXiamiSongs(String page, String limit, String key, FragmentActivity mActivity, ObservableEmitter emitter) throws Exception {
        if (!emitter.isDisposed()) {
            // Headers present the request as a mobile browser with a matching Referer and Host; v,
            // app_key and r are fixed, with r set to search/songs.
            RequestParams requestParams = new RequestParams(AppConstants.url("http://api.xiami.com/web"));
            requestParams.setHeader("Referer", "http://m.xiami.com");
            requestParams.setHeader("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SM-G610F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.111 Mobile Safari/537.36");
            requestParams.setHeader("Accept-Language", "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3");
            requestParams.setHeader("Accept", "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01");
            requestParams.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            requestParams.setHeader("Host", "api.xiami.com");
            requestParams.setHeader("Accept-Encoding", "gzip");
            requestParams.addBodyParameter("v", "2.0");
            requestParams.addBodyParameter("app_key", "1");
            requestParams.addBodyParameter("r", "search/songs");

            // Only non-empty page, limit and key are sent; with an empty key the request carries
            // no search term.
            if (!TextUtils.isEmpty(page)) requestParams.addBodyParameter("page", page);
            if (!TextUtils.isEmpty(limit)) requestParams.addBodyParameter("limit", limit);
            if (!TextUtils.isEmpty(key)) requestParams.addBodyParameter("key", key);

            Type xmResponseType = new TypeToken<XMResponse>() {}.getType();
            XMResponse xmResponse = request(mActivity, requestParams, HttpMethod.GET, xmResponseType);

            if (xmResponse != null) {
                emitter.onNext(xmResponse);
            }
            emitter.onComplete();
        }
    }

    /**
     * Subscribes before returning, so the request starts as soon as this method is called; there
     * is no dialog option.
     */
    public Disposable searchQq(FragmentActivity mActivity, String page, String limit, String key, Consumer<TXResponse> onSuccess, Consumer<Throwable> onError) {
        return Observable.create((ObservableOnSubscribe<TXResponse>) emitter -> {
            fetchQqTracks(page, limit, key, mActivity, emitter);
        })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(onSuccess, onError);
    }

    private void fetchQqTracks(String page, String limit, String key, FragmentActivity mActivity, ObservableEmitter emitter) throws Exception {
        if (!emitter.isDisposed()) {
            RequestParams requestParams = new RequestParams(AppConstants.url("https://c.y.qq.com/soso/fcgi-bin/search_for_qq_cp"));
            requestParams.setHeader("Referer", "http://m.y.qq.com");
            requestParams.setHeader("User-Agent", "Mozilla/5.0 (Linux; Android 7.0; SM-G610F Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.111 Mobile Safari/537.36");
            requestParams.setHeader("Accept-Language", "en-US;q=0.9,en;q=0.8,fr-FR;q=0.7,fr;q=0.6,zh-CN;q=0.5,zh;q=0.4,it;q=0.3");
            requestParams.setHeader("Accept", "text/javascript, application/javascript, application/ecmascript, application/x-ecmascript, */*; q=0.01");
            requestParams.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            requestParams.setHeader("Host", "c.y.qq.com");
            requestParams.setHeader("Connection", "Keep-Alive");

            // Caller arguments map to the service's short names, p for page, n for limit and w for
            // the key, while format=json is always sent.
            if (!TextUtils.isEmpty(page)) requestParams.addBodyParameter("p", page);
            requestParams.addBodyParameter("format", "json");
            if (!TextUtils.isEmpty(limit)) requestParams.addBodyParameter("n", limit);
            if (!TextUtils.isEmpty(key)) requestParams.addBodyParameter("w", key);

            Type txResponseType = new TypeToken<TXResponse>() {}.getType();
            TXResponse txResponse = request(mActivity, requestParams, HttpMethod.GET, txResponseType);

            if (txResponse != null) {
                emitter.onNext(txResponse);
            }
            emitter.onComplete();
        }
    }

    /**
     * The argument order differs from fetchSoundCloudTracks, which takes key before limit, so keep
     * the two in step when editing either.
     */
    public Disposable searchSoundCloud(FragmentActivity mActivity, String limit, String key, Consumer<List<SRModel>> onSuccess, Consumer<Throwable> onError) {
        return Observable.create((ObservableOnSubscribe<List<SRModel>>) emitter -> {
            fetchSoundCloudTracks(key, limit, mActivity, emitter);
        })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(onSuccess, onError);
    }

    private void fetchSoundCloudTracks(String key, String limit, FragmentActivity mActivity, ObservableEmitter emitter) throws Exception {
        if (!emitter.isDisposed()) {
            RequestParams requestParams = new RequestParams(AppConstants.url("https://api.soundcloud.com/tracks"));
            requestParams.setHeader("Referer", "https://api.soundcloud.com");
            requestParams.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            requestParams.setHeader("Host", "api.soundcloud.com");
            requestParams.setHeader("Connection", "Keep-Alive");
            // Both SoundCloud fetch methods send the same client_id literal, so changing it means
            // editing both places.
            requestParams.addBodyParameter("client_id", "YOUR_SOUNDCLOUD_CLIENT_ID");

            if (!TextUtils.isEmpty(key)) requestParams.addBodyParameter("q", key);
            if (!TextUtils.isEmpty(limit)) requestParams.addBodyParameter("limit", limit);

            // The body is parsed as a JSON array, so requestForType is used; requestAs would
            // reject a List at its BaseResponse cast.
            Type srResponseType = new TypeToken<List<SRModel>>() {}.getType();
            List<SRModel> models = requestForType(mActivity, requestParams, HttpMethod.GET, srResponseType);

            if (models != null) {
                emitter.onNext(models);
            }
            emitter.onComplete();
        }
    }

    public Disposable getSoundCloudTrack(FragmentActivity mActivity, String id, Consumer<SRModel> onSuccess, Consumer<Throwable> onError) {
        return Observable.create((ObservableOnSubscribe<SRModel>) emitter -> {
            fetchSoundCloudTrack(id, mActivity, emitter);
        })
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribe(onSuccess, onError);
    }

    private void fetchSoundCloudTrack(String id, FragmentActivity mActivity, ObservableEmitter emitter) throws Exception {
        if (!emitter.isDisposed()) {
            // The id is appended unencoded to whatever AppConstants.url returns for the base, so
            // id 12345 gives a path ending in /tracks/12345; only client_id travels as a
            // parameter.
            String url = AppConstants.url("https://api.soundcloud.com/tracks/") + id;
            RequestParams requestParams = new RequestParams(url);
            requestParams.addBodyParameter("client_id", "YOUR_SOUNDCLOUD_CLIENT_ID");

            Type srResponseType = new TypeToken<SRModel>() {}.getType();
            // A single object is expected here, also parsed through requestForType, so no
            // BaseResponse cast applies.
            SRModel model = requestForType(mActivity, requestParams, HttpMethod.GET, srResponseType);

            if (model != null) {
                emitter.onNext(model);
            }
            emitter.onComplete();
        }
    }
}
