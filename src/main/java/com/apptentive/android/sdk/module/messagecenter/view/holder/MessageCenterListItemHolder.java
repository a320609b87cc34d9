package com.apptentive.android.sdk.module.messagecenter.view.holder;

/**
 * View holder for Message Center list items
 */
public class MessageCenterListItemHolder {
	/**
	 * Cached list position
	 */
	public int position;

	public MessageCenterListItemHolder() {
		// -1 marks the holder as not yet bound to any list row, since valid positions start at 0.
		this.position = -1;
	}
}
