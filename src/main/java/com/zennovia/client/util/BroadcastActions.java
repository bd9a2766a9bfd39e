package com.zennovia.client.util;

/**
 * Actions and extras of the song-state broadcasts. The values are those the Xiami player service
 * (player/XiamiPlayerService) sends; the second name of a pair is the spelling of older screens.
 */
public class BroadcastActions {

    public static final String ACTION_SONG_PLAYING = "xiami_broadcast_state_start";
    public static final String SONG_START_ACTION = ACTION_SONG_PLAYING;

    public static final String ACTION_SONG_STOPPED = "xiami_broadcast_state_stop";
    public static final String PLAY_STOP_ACTION = ACTION_SONG_STOPPED;

    public static final String SONG_PAUSE_ACTION = "xiami_broadcast_state_pause";

    public static final String PLAY_PROGRESS_ACTION = "xiami_broadcast_progress";

    // The song's details changed; EXTRA_SONG carries the OnlineSong
    public static final String ACTION_SONG_CHANGE = "xiami_broadcast_song";
    public static final String SONG_GET_ACTION = ACTION_SONG_CHANGE;

    public static final String EXTRA_SONG_ID = "xiami_extra_song_id";
    public static final String SONG_ID_EXTRA = EXTRA_SONG_ID;

    public static final String EXTRA_SONG = "xiami_extra_song";
    public static final String SONG_KEY = EXTRA_SONG;

    public static final String SONG_PROGRESS_EXTRA = "xiami_extra_song_current_progress";
    public static final String SONG_TIME_EXTRA = "xiami_extra_song_current_time";
}
