/*
 * A single shared instance forwards city-index, city-name and background changes to whichever
 * views have registered through the setters. Each view may be absent, and each forwarding call
 * does nothing while its target is null. release clears all three references so the static
 * instance no longer keeps those views alive.
 */
package com.dradenix.mjweather.olympic.view;

public final class WorkspaceProxy {

	private CityIndexControlView cityIndexControlView;

	private CityNameView cityNameView;

	private CityWeatherBgSwitcher cityWeatherBgSwitcher;

	private WorkspaceProxy() {
	}

	public void release() {
		cityIndexControlView = null;
		cityNameView = null;
		cityWeatherBgSwitcher = null;
	}

	public void setCityIndexControlView(CityIndexControlView cityIndexControlView) {
		this.cityIndexControlView = cityIndexControlView;
	}

	public void setCityNameView(CityNameView cityNameView) {
		this.cityNameView = cityNameView;
	}

	public void setCityWeatherBgSwitcher(
			CityWeatherBgSwitcher cityWeatherBgSwitcher) {
		this.cityWeatherBgSwitcher = cityWeatherBgSwitcher;
	}

	private static WorkspaceProxy instance;

	/**
	 * Creates the instance on first use; synchronized so that concurrent first calls get the same
	 * object.
	 */
	public synchronized static WorkspaceProxy getInstance() {
		if (instance == null) {
			instance = new WorkspaceProxy();
		}
		return instance;
	}

	public void changeCityIndex(final int count, final int currentIndex) {
		if (cityIndexControlView != null) {
			cityIndexControlView.setCityIndexControl(count, currentIndex);
		}
	}

	public void setCityName(int index) {
		if (cityNameView != null) {
			cityNameView.setCityName(index);
		}
	}

	public void changeCityBg(final int cityIndex,
			final boolean checkUpdate, final boolean byUser) {
		if (cityWeatherBgSwitcher != null) {
			cityWeatherBgSwitcher.changeCityBg(cityIndex, checkUpdate,
					byUser);
		}
	}
}
