/*
 * Keeps the current download state and maps it to hooks that subclasses supply. setState stores a
 * state and runs its display hook; states without a case run nothing. performAction picks the user
 * action from the stored state, runs its action hook, then moves on through setState.
 */
package com.privara.tools.download;

abstract class DownloadStateHandler {
	private DownloadState state;

	public DownloadState getState() {
		return state;
	}

	void setState(DownloadState state) {
		this.state = state;
		// The state is stored before its hook runs, so getState inside a hook already returns the
		// new value.
		switch (state) {
		case NONDOWNLOAD:
			onNonDownload();
			break;
		case DOWNLOADED:
			onDownloaded();
			break;
		case DOWNLOADING:
			onDownloading();
			break;
		case INSTALLED:
			onInstalled();
			break;
		case ONLINE:
			onOnline();
			break;
		case PAUSE:
			onPause();
			break;
		case PAUSED_ERR:
			onPausedError();
			break;
		default:
			break;
		}
	}

	protected abstract void onNonDownload();

	protected abstract void onOnline();

	protected abstract void onDownloading();

	protected abstract void onPause();

	protected abstract void onPausedError();

	protected abstract void onDownloaded();

	protected abstract void onInstalled();

	void performAction(DownloadState action) {
		// The stored state is switched on, and the argument is not read. setState must have run
		// first, since a switch on a null enum throws NullPointerException. DOWNLOADED and
		// INSTALLED run their hook without changing state.
		switch (state) {
		case ONLINE:
			onStartDownload();
			setState(DownloadState.DOWNLOADING);
			break;
		case DOWNLOADING:
			onPauseDownload();
			setState(DownloadState.PAUSE);
			break;
		case PAUSE:
		case PAUSED_ERR:
			onResumeDownload();
			setState(DownloadState.DOWNLOADING);
			break;
		case DOWNLOADED:
			onInstall();
			break;
		case INSTALLED:
			onLaunch();
			break;
		default:
			break;
		}
	}

	protected abstract void onLaunch();

	protected abstract void onInstall();

	protected abstract void onStartDownload();

	protected abstract void onResumeDownload();

	protected abstract void onPauseDownload();
}
