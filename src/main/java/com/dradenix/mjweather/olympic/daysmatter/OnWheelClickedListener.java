package com.dradenix.mjweather.olympic.daysmatter;

  /**
   * Interface for listening wheel clicks event
   */
  public interface OnWheelClickedListener {
		/**
		 * Callback method to be invoked when current item clicked
		* @param wheel the wheel view whose state has changed
		* @param itemIndex the index of clicked item
		 */
	  void onItemClicked(WheelView wheel, int itemIndex);
	}
