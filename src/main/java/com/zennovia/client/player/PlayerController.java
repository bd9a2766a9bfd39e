package com.zennovia.client.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.PlayInfo;
import com.zennovia.client.model.TingInfo;

import java.util.ArrayList;

/**
 * The old player chain's controller (ZennoviaPlayerService, PlayActivity, TimerActivity, QuietActivity),
 * built on the current player: the list, position and mode are PlayList's, playback and the sleep timer
 * are PlayerService's, reached through its actions. PlayerService's state broadcasts come back to the
 * listener while a list set here is playing.
 */
public class PlayerController implements PlayList.PlayModeListener {

    private static PlayerController instance;

    private final Context context;
    private PlayerListener playerListener;
    private ArrayList<PlayInfo> playInfoList;
    /**
     * Set by a play command given here, cleared by setActive(false); PlayerService's broadcasts are
     * passed to the listener only while it is set.
     */
    private boolean active;
    /**
     * A play broadcast after a start is the start; later ones resume after a pause.
     */
    private boolean started;
    private int timerTime;
    private boolean timerEnabled;

    public static synchronized PlayerController getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerController(context.getApplicationContext());
        }
        return instance;
    }

    private PlayerController(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerService.BROADCAST_STATE_START);
        filter.addAction(PlayerService.BROADCAST_STATE_PLAY);
        filter.addAction(PlayerService.BROADCAST_STATE_PAUSE);
        filter.addAction(PlayerService.BROADCAST_PROGRESS);
        context.registerReceiver(new StateReceiver(), filter);
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The current item when it comes from the list set here, else null.
     */
    public PlayInfo getCurrentPlayInfo() {
        TingInfo current = PlayList.getInstance().getCurrent();
        return current instanceof PlayInfo ? (PlayInfo) current : null;
    }

    public void setPlayList(ArrayList<PlayInfo> playInfoList) {
        this.playInfoList = playInfoList;
        PlayList.getInstance().setList(playInfoList == null ? null : new ArrayList<TingInfo>(playInfoList));
        if (playerListener != null) {
            playerListener.onPlayListChanged(getCurrentPlayInfo(), playInfoList, PlayList.getInstance().getIndex());
        }
    }

    public void playAt(int position) {
        if (playInfoList == null || position < 0 || position >= playInfoList.size()) {
            return;
        }
        PlayList.getInstance().playAt(position);
        send(PlayerService.ACTION_PLAYER_START);
    }

    public boolean isPlaying() {
        PlayerService service = GlobalApp.mApp.getPlayerService();
        return service != null && service.isPlaying();
    }

    public void toggle() {
        PlayerService service = GlobalApp.mApp.getPlayerService();
        if (service != null) {
            active = true;
            service.playerToggle();
        } else if (PlayList.getInstance().getCurrent() != null) {
            send(PlayerService.ACTION_PLAYER_START);
        }
    }

    public void pause() {
        if (isPlaying()) {
            GlobalApp.mApp.getPlayerService().playerToggle();
        }
    }

    public void resume() {
        if (GlobalApp.mApp.getPlayerService() != null && !isPlaying()) {
            GlobalApp.mApp.getPlayerService().playerToggle();
        }
    }

    public void next() {
        if (PlayList.getInstance().getList() != null && !PlayList.getInstance().getList().isEmpty()) {
            send(PlayerService.ACTION_PLAYER_NEXT);
        }
    }

    public void previous() {
        if (PlayList.getInstance().getList() != null && !PlayList.getInstance().getList().isEmpty()) {
            send(PlayerService.ACTION_PLAYER_PREV);
        }
    }

    /**
     * progress is a fraction of the length.
     */
    public void seekTo(float progress) {
        if (GlobalApp.mApp.getPlayerService() != null) {
            GlobalApp.mApp.getPlayerService().skip(progress);
        }
    }

    public void stop() {
        context.stopService(new Intent(context, PlayerService.class));
    }

    /**
     * Steps PlayList's mode; the listener hears the new mode through changeMode.
     */
    public void switchPlayMode() {
        PlayList playList = PlayList.getInstance();
        PlayList.PlayModeListener previous = playList.getListener();
        playList.setListener(this);
        playList.setMode(playList.getMode() + 1);
        playList.setListener(previous);
    }

    @Override
    public void changeMode(String name, int mode) {
        if (playerListener != null) {
            playerListener.onPlayModeChanged(mode, name);
        }
    }

    /**
     * On while PlayerService's sleep timer runs; reading it also sets the switch state that
     * setTimerTime follows, so a timer that ran out is off again.
     */
    public boolean isTimerEnabled() {
        timerEnabled = runningTimer() > 0;
        return timerEnabled;
    }

    /**
     * The running sleep timer's length in milliseconds, else the one last chosen here.
     */
    public int getTimerTime() {
        return runningTimer() > 0 ? (int) runningTimer() : timerTime;
    }

    /**
     * Starts the sleep timer with this length while the switch is on, unless it already runs with it.
     */
    public void setTimerTime(int time) {
        timerTime = time;
        if (timerEnabled && runningTimer() != time) {
            sendTiming(time);
        }
    }

    /**
     * On starts the timer with the length last chosen, off cancels it.
     */
    public void setTimerEnabled(boolean enabled) {
        timerEnabled = enabled;
        if (enabled && runningTimer() <= 0 && timerTime > 0) {
            sendTiming(timerTime);
        } else if (!enabled && runningTimer() > 0) {
            sendTiming(0);
        }
    }

    private long runningTimer() {
        PlayerService service = GlobalApp.mApp.getPlayerService();
        return service == null ? 0 : service.getTiming();
    }

    private void sendTiming(long time) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(PlayerService.ACTION_PLAYER_TIMING);
        intent.putExtra(PlayerService.EXTRA_TIMING, time);
        context.startService(intent);
    }

    private void send(String action) {
        active = true;
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!active || playerListener == null || getCurrentPlayInfo() == null) {
                return;
            }
            String action = intent.getAction();
            if (PlayerService.BROADCAST_STATE_START.equals(action)) {
                started = true;
                playerListener.onPlayInfoChanged(getCurrentPlayInfo(), playInfoList, PlayList.getInstance().getIndex());
            } else if (PlayerService.BROADCAST_STATE_PLAY.equals(action)) {
                if (started) {
                    started = false;
                    playerListener.onPlayStart();
                } else {
                    playerListener.onPlayRestarted();
                }
            } else if (PlayerService.BROADCAST_STATE_PAUSE.equals(action)) {
                playerListener.onPlayPaused();
            } else if (PlayerService.BROADCAST_PROGRESS.equals(action) && GlobalApp.mApp.getPlayerService() != null) {
                playerListener.onPlayProgress(GlobalApp.mApp.getPlayerService().getCurrentProgress(),
                        GlobalApp.mApp.getPlayerService().getCurrentTime());
            }
        }
    }
}
