/*
 * Reports a game download status to the server on a new thread for each call, sending gid, pid,
 * the current user id and the status as request parameters. Exceptions are only printed, so the
 * caller gets no result or error back.
 */
package com.privara.tools;

import com.privara.libs.http.HRequest;
import com.privara.module.user.UserCenter;

public class GameDownloadReporter {

	public final static int STATUS_FIRST = 0;
	public final static int STATUS_SECOND = 1;

	public static void reportDownloadStatus(int gid, int pid, int status) {
		new DownloadStatusThread(gid, pid, status).start();
	}

	static class DownloadStatusThread extends Thread {
		private int status = 0;
		private final int gid, pid;

		public DownloadStatusThread(int gid, int pid, int status) {
			this.gid = gid;
			this.pid = pid;
			this.status = status;
		}

		@Override
		public void run() {
			try {
				// The user id is read when the thread runs, not when reportDownloadStatus is
				// called.
				HRequest.create("gamedownload").addParam("gid", gid).addParam("pid", pid)
						.addParam("uid", UserCenter.getCurrentUid()).addParam("status", status).send();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
