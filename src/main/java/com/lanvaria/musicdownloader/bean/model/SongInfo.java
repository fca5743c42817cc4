/*
 * Holds one song's details as plain getter and setter pairs, with nothing checked beyond null. A
 * new instance starts with every text field empty and duration 0, so a song whose source fills
 * only some fields still answers each getter with a String. Values are stored exactly as passed,
 * with no trimming or format check, so a blank string or a number written as text comes back
 * unchanged.
 */
package com.lanvaria.musicdownloader.bean.model;

import com.lanvaria.musicdownloader.bean.BaseModel;

/**
 * One song from any source or from local storage. Written in Java so that the converters and the
 * repository may pass null from their sources: each text setter stores null as "", so every
 * getter returns a non-null String, as the Kotlin callers (isNotBlank()) expect.
 */
public class SongInfo extends BaseModel {
    /**
     * Each text field starts as "" rather than null, the same value orEmpty would store, so the
     * non-null rule also holds for fields no setter has touched.
     */
    private String songId = "";
    private String songName = "";
    private String songCover = "";
    /**
     * duration is a primitive long, so it has no null case and defaults to 0; setDuration stores
     * the value unchanged, so its unit is whatever the caller passes.
     */
    private long duration;
    private String albumId = "";
    private String albumCover = "";
    private String albumName = "";
    private String albumArtist = "";
    private String artist = "";
    private String artistId = "";
    private String songUrl = "";
    private String downloadUrl = "";
    private String publishTime = "";
    private String country = "";
    private String description = "";
    private String format = "";
    private String mimeType = "";
    private String year = "";
    /**
     * year, size and modifiedTime are kept as text, so a caller that needs a number must parse it
     * and also handle the empty default.
     */
    private String size = "";
    private String modifiedTime = "";

    /**
     * Maps null to "" and returns any other value, a blank one included, as it is; every String
     * setter goes through it, so null in means "" out.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getSongId() { return songId; }
    public void setSongId(String songId) { this.songId = orEmpty(songId); }
    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = orEmpty(songName); }
    public String getSongCover() { return songCover; }
    public void setSongCover(String songCover) { this.songCover = orEmpty(songCover); }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getAlbumId() { return albumId; }
    public void setAlbumId(String albumId) { this.albumId = orEmpty(albumId); }
    public String getAlbumCover() { return albumCover; }
    public void setAlbumCover(String albumCover) { this.albumCover = orEmpty(albumCover); }
    public String getAlbumName() { return albumName; }
    public void setAlbumName(String albumName) { this.albumName = orEmpty(albumName); }
    public String getAlbumArtist() { return albumArtist; }
    public void setAlbumArtist(String albumArtist) { this.albumArtist = orEmpty(albumArtist); }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = orEmpty(artist); }
    public String getArtistId() { return artistId; }
    public void setArtistId(String artistId) { this.artistId = orEmpty(artistId); }
    public String getSongUrl() { return songUrl; }
    public void setSongUrl(String songUrl) { this.songUrl = orEmpty(songUrl); }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = orEmpty(downloadUrl); }
    public String getPublishTime() { return publishTime; }
    public void setPublishTime(String publishTime) { this.publishTime = orEmpty(publishTime); }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = orEmpty(country); }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = orEmpty(description); }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = orEmpty(format); }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = orEmpty(mimeType); }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = orEmpty(year); }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = orEmpty(size); }
    public String getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(String modifiedTime) { this.modifiedTime = orEmpty(modifiedTime); }
}
