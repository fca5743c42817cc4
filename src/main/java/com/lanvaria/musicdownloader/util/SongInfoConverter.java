/*
 * Converts four kinds of result models into lists of the app's SongInfo, so later code treats
 * every source alike. Each method makes one SongInfo per input item, in input order, into a list
 * presized to the input. A null input list throws on size(). The sources differ in which fields
 * they can fill: numeric IDs become strings, one source has no duration, and another uses genre
 * for the artist.
 */
package com.lanvaria.musicdownloader.util;

import android.text.TextUtils;

import com.lanvaria.musicdownloader.bean.model.SRModel;
import com.lanvaria.musicdownloader.bean.model.SongInfo;
import com.lanvaria.musicdownloader.config.AppConstants;
import com.lanvaria.musicdownloader.bean.model.TXSong;
import com.lanvaria.musicdownloader.bean.model.TrackModel;
import com.lanvaria.musicdownloader.bean.model.XMModel;

import java.util.ArrayList;
import java.util.List;

public class SongInfoConverter {

    public static List<SongInfo> fromTrackModels(List<TrackModel> models) {
        List<SongInfo> songInfos = new ArrayList<>(models.size());
        for (TrackModel m : models) {
            SongInfo s = new SongInfo();
            // Fields copy one to one. The artist name fills both artist and album artist, the
            // share URL goes into country, and the license URL goes into description.
            s.setSongId(m.getId());
            s.setSongName(m.getName());
            s.setSongCover(m.getImage());
            s.setDuration(m.getDuration());
            s.setAlbumId(m.getAlbum_id());
            s.setAlbumCover(m.getAlbum_image());
            s.setAlbumName(m.getAlbum_name());
            s.setAlbumArtist(m.getArtist_name());
            s.setArtist(m.getArtist_name());
            s.setArtistId(m.getArtist_id());
            s.setSongUrl(m.getAudio());
            s.setDownloadUrl(m.getAudiodownload());
            s.setPublishTime(m.getReleasedate());
            s.setCountry(m.getShareurl());
            s.setDescription(m.getLicense_ccurl());
            
            songInfos.add(s);
        }
        return songInfos;
    }
    
    public static List<SongInfo> fromXMModels(List<XMModel> models) {
        List<SongInfo> songInfos = new ArrayList<>(models.size());
        for (XMModel m : models) {
            SongInfo s = new SongInfo();
            // Numeric IDs become strings through String.valueOf, for example 123 becomes "123".
            s.setSongId(String.valueOf(m.getSong_id()));
            s.setSongName(m.getSong_name());
            s.setSongCover(m.getAlbum_logo());
            // These models give no duration, so 0 is stored.
            s.setDuration(0L);
            s.setAlbumId(String.valueOf(m.getAlbum_id()));
            s.setAlbumCover(m.getAlbum_logo());
            s.setAlbumName(m.getAlbum_name());
            s.setAlbumArtist(m.getArtist_name());
            s.setArtist(m.getArtist_name());
            s.setArtistId(String.valueOf(m.getArtist_id()));
            s.setSongUrl(m.getListen_file());
            // The one listen file serves as both the play URL and the download URL.
            s.setDownloadUrl(m.getListen_file());

            songInfos.add(s);
        }
        return songInfos;
    }

    public static List<SongInfo> fromTXSongs(List<TXSong> songs) {
        List<SongInfo> songInfos = new ArrayList<>(songs.size());
        for (TXSong s : songs) {
            SongInfo song = new SongInfo();
            song.setSongId(String.valueOf(s.getSongid()));
            song.setSongName(s.getSongname());
            // Covers come from the album mid only when it is non-empty. Otherwise both cover
            // fields stay unset.
            if (!TextUtils.isEmpty(s.getAlbummid())) {
                song.setSongCover(AppConstants.url("http://y.gtimg.cn/music/photo_new/T002R300x300M000") + s.getAlbummid() + ".jpg");
                song.setAlbumCover(AppConstants.url("http://y.gtimg.cn/music/photo_new/T002R300x300M000") + s.getAlbummid() + ".jpg");
            }

            song.setDuration(s.getInterval());
            song.setAlbumId(String.valueOf(s.getAlbumid()));
            song.setAlbumName(s.getAlbumname());
            // Only the first singer is used. A null or empty singer list leaves all three artist
            // fields unset.
            if (s.getSinger() != null && s.getSinger().size() > 0) {
                song.setAlbumArtist(s.getSinger().get(0).getName());
                song.setArtist(s.getSinger().get(0).getName());
                song.setArtistId(String.valueOf(s.getSinger().get(0).getId()));
            }

            // A direct song URL sets only the play URL and leaves the download URL unset. The mid
            // fallback fills both with the same formatted string, and with neither present, both
            // stay unset.
            if (!TextUtils.isEmpty(s.getSongurl())) {
                song.setSongUrl(s.getSongurl());
            } else if (!TextUtils.isEmpty(s.getSongmid())) {
                // No direct URL: build the stream URL from the song mid
                song.setSongUrl(String.format(AppConstants.url("http://dl.stream.qqmusic.qq.com/C200%s.m4a?vkey=YOUR_VKEY&guid=5150825366&fromtag=1"), s.getSongmid()));
                song.setDownloadUrl(String.format(AppConstants.url("http://dl.stream.qqmusic.qq.com/C200%s.m4a?vkey=YOUR_VKEY&guid=5150825366&fromtag=1"), s.getSongmid()));
            }

            songInfos.add(song);
        }

        return songInfos;
    }

    public static List<SongInfo> fromSRModels(List<SRModel> models) {
        List<SongInfo> songInfos = new ArrayList<>(models.size());
        for (SRModel m : models) {
            SongInfo s = new SongInfo();
            s.setSongId(String.valueOf(m.getId()));
            s.setSongName(m.getTitle());
            s.setSongCover(m.getArtwork_url());
            s.setDuration(m.getDuration());
            // Genre fills both artist fields, and the original format is kept for naming files.
            s.setAlbumArtist(m.getGenre());
            s.setArtist(m.getGenre());
            s.setFormat(m.getOriginal_format());
            // The play URL gets a client_id query appended, while the download URL is copied
            // unchanged.
            s.setSongUrl(m.getStream_url() + "?client_id=YOUR_CLIENT_ID");
            s.setDownloadUrl(m.getDownload_url());

            songInfos.add(s);
        }
        return songInfos;
    }
}
