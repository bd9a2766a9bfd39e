/*
 * Memory cache with a byte-size limit that evicts in insertion order. The parent cache stores the
 * entries, while a synchronized queue mirrors each successful put so removeNext can hand back the
 * oldest bitmap; remove and clear keep that queue in step with the parent.
 */
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FIFOLimitedMemoryCache extends com.nostra13.universalimageloader.cache.memory.LimitedMemoryCache {

	private final List<Bitmap> queue;

	public FIFOLimitedMemoryCache(int sizeLimit) {
		super(sizeLimit);
		queue = Collections.synchronizedList(new LinkedList<Bitmap>());
	}

	@Override
	public boolean put(String key, Bitmap value) {
		// Queued only when the parent accepted the entry, so rejected bitmaps are never chosen for
		// eviction.
		if (super.put(key, value)) {
			queue.add(value);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Bitmap remove(String key) {
		Bitmap value = super.get(key);
		if (value != null) {
			queue.remove(value);
		}
		return super.remove(key);
	}

	@Override
	public void clear() {
		queue.clear();
		super.clear();
	}

	@Override
	protected int getSize(Bitmap value) {
		// A bitmap with 400 bytes per row and 300 rows counts as 120000 bytes toward the limit.
		return value.getRowBytes() * value.getHeight();
	}

	// Evicts the oldest cached bitmap first
	@Override
	protected Bitmap removeNext() {
		return queue.remove(0);
	}

	@Override
	protected Reference<Bitmap> createReference(Bitmap value) {
		return new WeakReference<Bitmap>(value);
	}
}
