// Stand-in for the four music web services MusicRepository calls (Jamendo v3.0/tracks, Xiami
// web?r=search/songs, QQ soso/fcgi-bin/search_for_qq_cp, SoundCloud tracks and tracks/{id}): one
// local HTTP server that searches and pages catalogue.json and serves each song's audio and cover.
package localservices;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Loads the song catalogue once, then answers each loopback request from one handler that picks
 * the reply by path. The four search endpoints keep songs whose title or artist contains the
 * keyword, ignoring case, and cut a page. Track and audio paths look a song up by id, and image
 * paths get a cover made on the spot. No key or client id is read from any request.
 */
public class MusicServicesServer {

    private static final Pattern AUDIO_PATH = Pattern.compile("/(?:audio/|C200)(\\d+)\\.(?:mp3|m4a)");

    static class Song {
        long id, artist_id, album_id, duration;
        String title, artist, album, genre, released;
        boolean no_download; // the catalogue's owner allows streaming only
    }

    private final HttpServer server;
    private final List<Song> songs;
    private static final Gson GSON = new Gson();

    private MusicServicesServer(HttpServer server, List<Song> songs) {
        this.server = server;
        this.songs = songs;
    }

    public static MusicServicesServer start(int port) throws IOException {
        return start(port, "stubs/localservices/catalogue.json");
    }

    public static MusicServicesServer start(int port, String cataloguePath) throws IOException {
        Song[] songs;
        try (Reader reader = new InputStreamReader(new FileInputStream(cataloguePath), StandardCharsets.UTF_8)) {
            songs = GSON.fromJson(reader, Song[].class);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MusicServicesServer services = new MusicServicesServer(server, Arrays.asList(songs));
        server.createContext("/", services::handle);
        server.start();
        return services;
    }

    public static void main(String[] args) throws IOException {
        MusicServicesServer services = args.length > 1 ? start(Integer.parseInt(args[0]), args[1]) : start(Integer.parseInt(args[0]));
        System.out.println(services.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Matcher audio = AUDIO_PATH.matcher(path);
        Object body = null;
        if (path.equals("/v3.0/tracks")) {
            body = jamendoTracks(query);
        } else if (path.equals("/web") && "search/songs".equals(query.get("r"))) {
            body = xiamiSongs(query);
        } else if (path.equals("/soso/fcgi-bin/search_for_qq_cp")) {
            body = qqSongs(query);
        } else if (path.equals("/tracks")) {
            List<Object> tracks = new ArrayList<>();
            for (Song song : page(search(query.get("q")), 0, intParam(query, "limit", 50))) tracks.add(soundCloudTrack(song));
            body = tracks;
        } else if (path.matches("/tracks/\\d+")) {
            Song song = find(Long.parseLong(path.substring("/tracks/".length())));
            body = song == null ? null : soundCloudTrack(song);
        } else if (audio.matches() && find(Long.parseLong(audio.group(1))) != null) {
            // The real services stream each song's recording; here every song in the catalogue
            // gets the same second of silence, and an id not in it falls through to 404.
            send(exchange, 200, "audio/mpeg", silentMp3());
            return;
        } else if (path.endsWith(".jpg") || path.endsWith(".png")) {
            // Any path ending in .jpg or .png gets a cover, known album or not, so this route
            // never gives 404, and the image is always PNG even under a .jpg name.
            send(exchange, 200, "image/png", cover(path));
            return;
        }
        if (body == null) {
            send(exchange, 404, "application/json", "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object jamendoTracks(Map<String, String> query) {
        List<Song> found = search(query.get("search"));
        if (query.containsKey("id")) found.removeIf(song -> !String.valueOf(song.id).equals(query.get("id")));
        List<Object> results = new ArrayList<>();
        for (Song song : page(found, intParam(query, "offset", 0), intParam(query, "limit", 10))) {
            results.add(map("id", String.valueOf(song.id), "name", song.title, "duration", song.duration,
                    "artist_id", String.valueOf(song.artist_id), "artist_name", song.artist,
                    "album_name", song.album, "album_id", String.valueOf(song.album_id), "album_image", coverUrl(song),
                    "license_ccurl", "http://creativecommons.org/licenses/by-nc-sa/3.0/",
                    "releasedate", song.released, "image", coverUrl(song), "audio", audioUrl(song), "audiodownload", song.no_download ? "" : audioUrl(song),
                    "audiodownload_allowed", !song.no_download,
                    "shareurl", baseUrl() + "/tracks/" + song.id));
        }
        return map("headers", map("status", "success", "code", 0, "error_message", "", "warnings", "", "results_count", results.size()),
                "results", results);
    }

    private Object xiamiSongs(Map<String, String> query) {
        List<Song> found = search(query.get("key"));
        int page = intParam(query, "page", 1), limit = intParam(query, "limit", 20);
        List<Object> songList = new ArrayList<>();
        for (Song song : page(found, (page - 1) * limit, limit)) {
            songList.add(map("song_id", song.id, "song_name", song.title, "album_id", song.album_id, "album_name", song.album,
                    "album_logo", coverUrl(song), "artist_id", song.artist_id, "artist_name", song.artist,
                    "artist_logo", baseUrl() + "/cover/artist" + song.artist_id + ".jpg", "listen_file", audioUrl(song)));
        }
        // next is 0 once this page reaches the end: with 45 found and limit 20, page 2 ends at 40
        // and gives 3, while page 3 ends at 60 and gives 0.
        return map("state", 0, "message", "successful", "request_id", Long.toHexString(System.nanoTime()),
                "data", map("songs", songList, "total", found.size(), "previous", page - 1, "next", page * limit < found.size() ? page + 1 : 0));
    }

    private Object qqSongs(Map<String, String> query) {
        List<Song> found = search(query.get("w"));
        int page = intParam(query, "p", 1), size = intParam(query, "n", 10);
        List<Object> songList = new ArrayList<>();
        for (Song song : page(found, (page - 1) * size, size)) {
            songList.add(map("songid", song.id, "songmid", String.format("%014d", song.id), "songname", song.title, "songurl", "",
                    "albumid", song.album_id, "albummid", String.format("%014d", song.album_id), "albumname", song.album,
                    "interval", song.duration, "size128", song.duration * 16000, "size320", song.duration * 40000,
                    "singer", Arrays.asList(map("id", song.artist_id, "mid", String.format("%014d", song.artist_id), "name", song.artist, "name_hilight", song.artist))));
        }
        return map("code", 0, "message", "", "data", map("song", map("curnum", songList.size(), "curpage", page, "totalnum", found.size(), "list", songList)));
    }

    private Object soundCloudTrack(Song song) {
        return map("id", song.id, "title", song.title, "duration", song.duration * 1000, "genre", song.genre,
                "original_format", "mp3", "downloadable", !song.no_download, "artwork_url", coverUrl(song),
                "stream_url", audioUrl(song), "download_url", song.no_download ? "" : audioUrl(song), "permalink_url", baseUrl() + "/tracks/" + song.id,
                "user", map("id", song.artist_id, "username", song.artist));
    }

    private List<Song> search(String keyword) {
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<Song> found = new ArrayList<>();
        for (Song song : songs) {
            if (song.title.toLowerCase(Locale.ROOT).contains(key) || song.artist.toLowerCase(Locale.ROOT).contains(key)) found.add(song);
        }
        return found;
    }

    private Song find(long id) {
        for (Song song : songs) {
            if (song.id == id) return song;
        }
        return null;
    }

    private static List<Song> page(List<Song> found, int offset, int limit) {
        // The offset is clamped to the list, so a past-the-end offset gives an empty page. With 25
        // found, offset 20 and limit 10 give items 20 to 24, and offset 40 gives none.
        int from = Math.min(Math.max(offset, 0), found.size());
        return found.subList(from, Math.min(from + limit, found.size()));
    }

    private String audioUrl(Song song) {
        return baseUrl() + "/audio/" + song.id + ".mp3";
    }

    private String coverUrl(Song song) {
        return baseUrl() + "/cover/" + song.album_id + ".jpg";
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return query;
    }

    private static int intParam(Map<String, String> query, String name, int defaultValue) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    // One second of silence: 38 MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono), 417 bytes each.
    private static byte[] silentMp3() {
        byte[] mp3 = new byte[38 * 417];
        for (int frame = 0; frame < mp3.length; frame += 417) {
            mp3[frame] = (byte) 0xFF;
            mp3[frame + 1] = (byte) 0xFB;
            mp3[frame + 2] = (byte) 0x90;
            mp3[frame + 3] = (byte) 0xC0;
        }
        return mp3;
    }

    // A plain square whose colour follows the path, so each album gets its own cover.
    private static byte[] cover(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(path.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
