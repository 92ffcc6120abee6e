/*
 * A stored playback record for one movie: which episode was reached, the position in it and its
 * length. Lookups go by movie id. findOrCreateByMovieId returns an unsaved record when none
 * exists, and getAll lists the most recently updated records first.
 */
package com.jalvelia.excalibur.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "play_record")
public class PlayRecord extends BaseModel {

    // ----------------------------------------
    // 成员定义
    // ----------------------------------------
    /**
     * 影片 ID。
     */
    @Column(name = "movie_id")
    public int movieId;

    /**
     * 影片类型。
     */
    @Column(name = "type")
    public int type;

    /**
     * 影片名称。
     */
    @Column(name = "name")
    public String name;

    /**
     * 影片来源。
     */
    @Column(name = "source")
    public String source;

    /**
     * 影片总集数。
     */
    @Column(name = "total_episode")
    public int totalEpisode;

    /**
     * 当前集数。
     */
    @Column(name = "episode")
    public int episode;

    /**
     * 播放位置。
     */
    @Column(name = "position")
    public int position;

    @Column(name = "duration")
    public int duration;

    // ----------------------------------------
    // 构造方法
    // ----------------------------------------
    public PlayRecord() {
    }

    // ----------------------------------------
    // 方法
    // ----------------------------------------
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        sb.append("name=").append(name);
        sb.append(" movieId=").append(movieId);
        sb.append(" type=").append(type);
        sb.append(" source=").append(source);
        sb.append(" totalEpisode=").append(totalEpisode);
        sb.append(" episode=").append(episode);
        sb.append(" position=").append(position);
        sb.append(" duration=").append(duration);
        sb.append(']');
        return sb.toString();
    }

    // 是否已播放完毕。
    public final boolean isFinished() {
        // A duration of 0 or less never counts as finished. With duration 5000, position 4999 is
        // not finished and 5000 is.
        return duration > 0 && position >= duration;
    }

    // ----------------------------------------
    // STATIC
    // ----------------------------------------
    public static List<PlayRecord> getAll() {
        // Sorted newest first by update_at, which in this code only the constructor and
        // saveWithTimestamp set.
        return new Select().from(PlayRecord.class).orderBy("update_at DESC").execute();
    }

    /**
     * 找到播放记录。
     */
    public static PlayRecord findOrCreateByMovieId(int movieId) {
        PlayRecord record = findByMovieId(movieId);
        // The new record has no id yet, so isNew returns true until the caller saves it. Every
        // other field keeps its zero or null default.
        if (record == null) {
            record = new PlayRecord();
            record.movieId = movieId;
        }
        return record;
    }

    public static PlayRecord findByMovieId(int movieId) {
        // executeSingle yields one matching row, or null when there is none. If several rows share
        // a movie id, only one of them is returned.
        return new Select().from(PlayRecord.class).where("movie_id = ?", movieId).executeSingle();
    }
}
