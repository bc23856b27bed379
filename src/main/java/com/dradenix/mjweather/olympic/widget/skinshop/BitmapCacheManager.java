/*
 * Keeps a fixed pool of fifteen slots, each pairing a data index with a bitmap, so bitmaps can be
 * looked up by index and freed. Slots are filled into the first free one, searched by linear scan,
 * and emptied by recycling their bitmaps either all at once or when their index falls outside a
 * shown range. An index of -1 marks a free slot.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapCacheManager {
	private static final int MAX_BITMAP_CACHE_SIZE = 15; // Max bitmap cache
	@SuppressWarnings("unused")
	private static final String TAG = "BitmapCacheManager";

	private ArrayList<BitmapCacheItem> mCacheList = null;

	public BitmapCacheManager() {
		mCacheList = new ArrayList<BitmapCacheItem>();
		
		for (int i = 0; i < MAX_BITMAP_CACHE_SIZE; i++) {
			BitmapCacheItem oneItem = new BitmapCacheItem();
			mCacheList.add(oneItem);
		}
		
	}
	
	public void ClearArrayList() {
		for (int i = 0; i < MAX_BITMAP_CACHE_SIZE; i++) {
			if (mCacheList.get(i).getBitmap() != null) {
				if (!mCacheList.get(i).getBitmap().isRecycled()) {
					mCacheList.get(i).getBitmap().recycle();
				}
			}
			
			// Resets every slot to free, including slots that held no bitmap.
			mCacheList.get(i).setBitmap(-1, null);
		}
	}
	
	public void ClearByShowArea(int inStart, int inEnd) {
		// An end below 1 skips pruning, so nothing is freed.
		if (inEnd >= 1) {
			for (int i = 0; i < MAX_BITMAP_CACHE_SIZE; i++) {
				mCacheList.get(i).clearByShowArea(inStart, inEnd);
			}
		}
	}

	/**
	 * inIndex: data index
	 */
	public Bitmap FindItemBitmap(int inIndex) {

		Bitmap bitmap = null;

		for (int i = 0; i < MAX_BITMAP_CACHE_SIZE; i++) {
			BitmapCacheItem oneItem = mCacheList.get(i);
			int index = oneItem.getIndex();

			// The first matching slot wins if an index was stored twice; null when none matches.
			if (index == inIndex) {
				bitmap = oneItem.getBitmap();
				break;
			}
		}

		return bitmap;
	}
	
	
	public void FillOneBitmapInfo(int inIndex, Bitmap inImage) {
		for (int i = 0; i < MAX_BITMAP_CACHE_SIZE; i++) {
			BitmapCacheItem oneItem = mCacheList.get(i);
			// When all fifteen slots are taken the bitmap is not cached, so pruning must free
			// slots first.
			if (oneItem.isEmpty() == true) {
				oneItem.setBitmap(inIndex, inImage);
				break;
			}
		}
	}
	


	private static class BitmapCacheItem {

		private int mIndex = -1;
		private Bitmap mBitmap = null;

		public void setBitmap(int inIndex, Bitmap inImage) {
			this.mIndex = inIndex;
			this.mBitmap = inImage;
		}

		public int getIndex() {
			return this.mIndex;
		}

		public Bitmap getBitmap() {
			return this.mBitmap;
		}

		public boolean isEmpty() {
			if (this.mIndex == -1)
				return true;
			else
				return false;
		}
		
		public void clearByShowArea(int inStart, int inEnd) {
			if (this.mIndex != -1) {
				// Bounds are inclusive: with range 3..10, slots holding 2 or 11 are recycled and
				// freed.
				if ((this.mIndex < inStart) || (this.mIndex > inEnd)) {
					if (this.mBitmap!=null) {
						if (!this.mBitmap.isRecycled()) {
							this.mBitmap.recycle();
						}
					}
					
					this.mIndex = -1;
					this.mBitmap = null;
				}
			}
		}

	}

}
