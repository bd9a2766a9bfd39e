/*
 * Holds one shared play queue of TingInfo items, with a position in it and a current item, and
 * steps through the queue according to a play mode. playAt is the one step that picks the current
 * item; playNext and playPrevious work out an index from the mode and pass it to playAt. The
 * playing flag records whether playAt landed on an item with the same tingid as the one already
 * current. setMode reports the new mode to an optional PlayModeListener.
 */
package com.zennovia.client.player;

import com.zennovia.client.model.TingInfo;

import java.util.List;

public class PlayList {
	
	private static PlayList instance;
	
	static {
		instance = new PlayList();
	}
	
	private List<TingInfo> list;
	
	private int index = -1;

	private TingInfo current;

	private PlayModeListener listener;
	
	private PlayList() {
		
	}
	
	public static PlayList getInstance() {
		return instance;
	}

	public List<TingInfo> getList() {
		return list;
	}

	public void setList(List<TingInfo> list) {
		this.list = list;
	}

	public int getIndex() {
		return index;
	}

	public void playAt(int index) {
		if (current != null) {
			// True only when the target has the previous current item's tingid; an index at or
			// past the end is looked up as 0, like the wrap below.
			if (current.getTingid().equals(list.get(index >= list.size() ? 0 : index).getTingid())) {
				setPlaying(true);
			} else {
				setPlaying(false);
			}

		} else {
			setPlaying(false);
		}
		this.index = index;
		int i = index;
		if (index >= list.size()) {
			i = 0;
		}
		setCurrent(list.get(i));
	}

	public TingInfo getCurrent() {
		return current;
	}

	public void setCurrent(TingInfo current) {
		this.current = current;
	}

	public boolean isPlaying() {
		return playing;
	}

	private void setPlaying(boolean playing) {
		this.playing = playing;
	}

	private boolean playing;
	private int mode;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		// Values above 1 fall back to 0; negative values are stored unchanged and no listener call
		// is made.
		if (mode > 1) {
			mode = 0;
		}
		this.mode = mode;
		if (listener != null) {
			switch (mode) {
			case 0:
				listener.changeMode("顺序播放", 0);
				break;
			case 1:
				listener.changeMode("单曲循环", 2);
				break;
			default:
				break;
			}
		}
	}

	public PlayModeListener getListener() {
		return listener;
	}

	public void setListener(PlayModeListener listener) {
		this.listener = listener;

	}

	public void playNext() {
		switch (getMode()) {
		case 0:
			if (getList().size() == 1) {
				index = 0;
				// Clearing current first makes playAt report not playing, even though the same
				// item is picked again.
				current = null;
				playAt(index);
			} else {
				index++;
				if (index >= list.size()) {
					index = 0;
				}
				playAt(index);
			}
			break;
		case 1:
			current = null;
			playAt(index);
			break;

		default:
			break;
		}
	}

	public void playPrevious() {
		switch (getMode()) {
		case 0:
			index--;
			if (index < 0) {
				index = list.size() - 1;
			}
			playAt(index);
			break;
		case 1:
			current = null;
			playAt(index);
			break;

		default:
			break;
		}
	}

	public interface PlayModeListener {
		public void changeMode(String name, int drawable);
	}

}
