// Stand-in for the missing parts of the selvanix music SDK, which no registry serves: only the members this app and the SDK files in the tree call.
// The player manager: plays the current song of a ListSongSource with android.media.MediaPlayer,
// moves on as the play mode says, and can save each played song to a folder (auto-download).
package com.selvanix.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.selvanix.sdk.entities.BaseSong;
import com.selvanix.sdk.entities.ListSongSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class d implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    /** A played song was saved to the auto-download folder. */
    public interface a {
        void onAutoDownloadComplete(BaseSong song, String filePath);
    }

    public interface b {
        void onCompletion(d player, int nextPos);
    }

    public interface c {
        void onError(d player, int playPos, int errCode);
    }

    public interface d_2 {
        void onPrepared();
    }

    public interface e {
        void onSongChanged(BaseSong song, int playPos);
    }

    /** errCode when the song's link can't be opened. */
    public static final int ERROR_SOURCE = -1;

    private MediaPlayer mediaPlayer;
    private ListSongSource source;
    private PlayMode playMode = PlayMode.LOOP_LIST;
    private boolean prepared;
    private boolean autoPlayNext = true;
    private boolean autoDownload;
    private String autoDownloadFilePath;
    private int bufferPercent;
    private a autoDownloadCompleteListener;
    private b completionListener;
    private c errorListener;
    private d_2 preparedListener;
    private e songChangedListener;

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    /** Takes the list and plays its current song. */
    public void setAudioSource(ListSongSource source) {
        this.source = source;
        playCurrent();
    }

    private void playCurrent() {
        prepared = false;
        bufferPercent = 0;
        mediaPlayer.reset();
        BaseSong song = source == null ? null : source.getCurrentSong();
        if (song == null) {
            return;
        }
        if (songChangedListener != null) {
            songChangedListener.onSongChanged(song, source.getPlayPos());
        }
        try {
            mediaPlayer.setDataSource(song.getListenFile());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException ex) {
            if (errorListener != null) {
                errorListener.onError(this, source.getPlayPos(), ERROR_SOURCE);
            }
        }
    }

    private int step(int by) {
        int size = source.size();
        return size == 0 ? 0 : ((source.getPlayPos() + by) % size + size) % size;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
        if (autoDownload && autoDownloadFilePath != null) {
            download(source.getCurrentSong());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int next = playMode == PlayMode.LOOP_SINGLE ? source.getPlayPos() : step(1);
        if (completionListener != null) {
            completionListener.onCompletion(this, next);
        }
        if (playMode == PlayMode.LOOP_SINGLE) {
            mp.seekTo(0);
            mp.start();
        } else if (autoPlayNext) {
            source.setPlayPos(next);
            playCurrent();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        if (errorListener != null) {
            errorListener.onError(this, source == null ? 0 : source.getPlayPos(), what);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    public int getBufferPosition() {
        return getDuration() * bufferPercent / 100;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    public void play() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void playNext() {
        source.setPlayPos(step(1));
        playCurrent();
    }

    public void playPrev() {
        source.setPlayPos(step(-1));
        playCurrent();
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    /** The folder songs are saved to, as "<song id>.mp3". */
    public void setAutoDownloadFilePath(String filePath) {
        autoDownloadFilePath = filePath;
    }

    public void setAutoPlayNext(boolean autoPlayNext) {
        this.autoPlayNext = autoPlayNext;
    }

    public void setOnAutoDownloadCompleteListener(a listener) {
        autoDownloadCompleteListener = listener;
    }

    public void setOnCompletionListener(b listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(c listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(d_2 listener) {
        preparedListener = listener;
    }

    public void setOnSongChangedListener(e listener) {
        songChangedListener = listener;
    }

    private void download(final BaseSong song) {
        final File file = new File(autoDownloadFilePath, song.getSongId() + ".mp3");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(song.getListenFile()).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException ex) {
                    file.delete();
                    return;
                }
                if (autoDownloadCompleteListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            autoDownloadCompleteListener.onAutoDownloadComplete(song, file.getPath());
                        }
                    });
                }
            }
        }).start();
    }
}
