/*
 * Holds one day's counters in three enum-keyed maps and the date key they belong to. Page and
 * feature counters are incremented, while switcher values are overwritten. Nothing here is
 * synchronized; StatsUtil makes its updates while holding its lock.
 */
package com.dradenix.mjweather.olympic.util.stats;

import java.util.HashMap;

class StatsData {
	/**
	 * Set by StatsUtil to the "yyyy/MM/dd" key under which this entry is stored.
	 */
	private String time            = null;
	private HashMap<StatsConstants.StatsSwitcher, Integer> StatsSwitcherdatas = new HashMap<StatsConstants.StatsSwitcher, Integer>();
	private HashMap<StatsConstants.StatsPPV, Integer> StatsPPVdatas = new HashMap<StatsConstants.StatsPPV, Integer>();
	private HashMap<StatsConstants.StatsFPV, Integer> StatsFPVdatas = new HashMap<StatsConstants.StatsFPV, Integer>();
	
	public StatsData() {
		initDatas();
	}
	
	/**
	 * Every constant gets a zero entry up front, because the getters and updaters call intValue()
	 * on the map result and would throw on a missing key.
	 */
	private void initDatas() {
		for (StatsConstants.StatsFPV type : StatsConstants.StatsFPV.values()) {
			StatsFPVdatas.put(type, new Integer(0));
		}

		for (StatsConstants.StatsPPV type : StatsConstants.StatsPPV.values()) {
			StatsPPVdatas.put(type, new Integer(0));
		}

		for (StatsConstants.StatsSwitcher type : StatsConstants.StatsSwitcher
				.values()) {
			StatsSwitcherdatas.put(type, new Integer(0));
		}
	}
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public int getStatsPPVdata(StatsConstants.StatsPPV type) {
		return StatsPPVdatas.get(type).intValue();
	}
	
	public void updatePPVValue(StatsConstants.StatsPPV type) {
		updatePPVValue(type, 1);
	}
	
	public void updatePPVValue(StatsConstants.StatsPPV type, final int i) {
		// Adds i to the current count; for example, a count of 3 updated with i = 2 becomes 5.
		StatsPPVdatas.put(type, StatsPPVdatas.get(type).intValue() + i);
	}
	
	public int getStatsFPVdata(StatsConstants.StatsFPV type) {
		return StatsFPVdatas.get(type).intValue();
	}
	
	public void updateFPVValue(StatsConstants.StatsFPV type) {
		updateFPVValue(type, 1);
	}
	
	public void updateFPVValue(StatsConstants.StatsFPV type, final int i) {
		StatsFPVdatas.put(type, StatsFPVdatas.get(type).intValue() + i);
	}

	public int getStatsSwitcherdata(StatsConstants.StatsSwitcher type) {
		return StatsSwitcherdatas.get(type).intValue();
	}

	public void updateSwitherValue(StatsConstants.StatsSwitcher type, final int value) {
		// Replaces the stored value rather than adding to it; StatsUtil passes 1 for on and 0 for
		// off.
		StatsSwitcherdatas.put(type, Integer.valueOf(value));
	}
}
