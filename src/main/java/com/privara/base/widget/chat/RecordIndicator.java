/*
 * Operations a voice-recording indicator offers: show, hide, volume, cancel hint.
 */
package com.privara.base.widget.chat;

interface RecordIndicator {

	public void show();

	public void setVolume(int volume);

	public void dismiss();

	public void showCancelHint();

	public void hideCancelHint();

}
