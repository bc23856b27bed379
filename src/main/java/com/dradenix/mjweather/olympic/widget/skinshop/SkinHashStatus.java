/*
 * Keeps an int status per string key in a HashMap: AddItem inserts only keys not yet present and
 * SetItemStatus changes only existing ones, each returning false when it does nothing.
 */
package com.dradenix.mjweather.olympic.widget.skinshop;

import java.util.HashMap;

public class SkinHashStatus {
	
	private HashMap<String, Integer> mHashMap;
	
	public SkinHashStatus() {
		mHashMap = new HashMap<String, Integer>();
	}
	
	public boolean AddItem(String inKey, int inStatus) {
		boolean ret = false;
		
		if (!mHashMap.containsKey(inKey)) {
			mHashMap.put(inKey, inStatus);
			ret = true;
		}
		
		return ret;
	}
	
	public boolean SetItemStatus(String inKey, int inStatus) {
		boolean ret = true;
		
		if (mHashMap.containsKey(inKey)) {
			mHashMap.put(inKey, inStatus);
		}
		else {
			ret = false;
		}
		
		return ret;
	}
	
	public int GetItemStatus(String inKey) {
		// A key that was never added reads as -1 instead of throwing.
		int outStatus = -1;
		
		if (mHashMap.containsKey(inKey)) {
			outStatus = mHashMap.get(inKey);
		}
		
		return outStatus;
	}
}
