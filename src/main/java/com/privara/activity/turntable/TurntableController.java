/*
 * Drives an eight-slot prize wheel by highlighting one slot at a time. A java.util.Timer runs
 * TickTask every 100 ms on its own thread, and TickTask waits phase idle ticks before calling
 * advance. advance moves currentIndex and posts a message to the Handler, which changes slot
 * selection on the thread that built this controller. start spins with no target. stopAt or
 * setTargetSlot set a target, after which advance counts four laps, slows after the third, steps
 * on to the target and posts the stop message that calls the listener.
 */
package com.privara.activity.turntable;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.model2.Task;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TurntableController
 * <pre>
 * 转盘控制
 * </pre>
 */
class TurntableController {

	private final ImageView prizeIcon1;
	private final ImageView prizeIcon2;
	private final ImageView prizeIcon3;
	private final ImageView prizeIcon4;
	private final ImageView prizeIcon5;
	private final ImageView prizeIcon6;
	private final ImageView prizeIcon7;
	private final ImageView prizeIcon8;

	private final TextView prizeName1;
	private final TextView prizeName2;
	private final TextView prizeName3;
	private final TextView prizeName4;
	private final TextView prizeName5;
	private final TextView prizeName6;
	private final TextView prizeName7;
	private final TextView prizeName8;

	private final RelativeLayout prizeSlot1;
	private final RelativeLayout prizeSlot2;
	private final RelativeLayout prizeSlot3;
	private final RelativeLayout prizeSlot4;
	private final RelativeLayout prizeSlot5;
	private final RelativeLayout prizeSlot6;
	private final RelativeLayout prizeSlot7;
	private final RelativeLayout prizeSlot8;

	/**
	 * Read by TickTask on the timer thread. Once false, the timer keeps firing but only re-posts
	 * highlight messages.
	 */
	private boolean spinning = false;
	/**
	 * Highlighted slot, 0..7, wrapping from 7 back to 0.
	 */
	private int currentIndex = 0;
	/**
	 * -1 means a free spin with no destination.
	 */
	private int targetIndex = -1;
	/**
	 * Counts each time stepIndex wraps from 7 to 0.
	 */
	private int lapCount = 0;
	/**
	 * Set equal to currentIndex when a target is given, and incremented on the same advance calls,
	 * so the two stay equal. Its wraps drive lapCount.
	 */
	private int stepIndex = 0;
	/**
	 * Idle ticks before each move: 0 moves every 100 ms, 2 every 300 ms, 3 every 400 ms.
	 */
	private int phase = 0;
	private int tickCount = 0;
	private static final int FULL_ROUNDS = 4;

	private Timer timer;
	private OnSpinFinishListener listener;
	private final int msgTick = 1;
	private final int msgStop = 2;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public TurntableController(View root) {
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageLoaderHelper.stubImageRadiusOptions(
				R.drawable.ic_game_default, 10);
		prizeIcon1 = (ImageView) root.findViewById(R.id.lucky_turntable_iv1);
		prizeIcon2 = (ImageView) root.findViewById(R.id.lucky_turntable_iv2);
		prizeIcon3 = (ImageView) root.findViewById(R.id.lucky_turntable_iv3);
		prizeIcon4 = (ImageView) root.findViewById(R.id.lucky_turntable_iv4);
		prizeIcon5 = (ImageView) root.findViewById(R.id.lucky_turntable_iv5);
		prizeIcon6 = (ImageView) root.findViewById(R.id.lucky_turntable_iv6);
		prizeIcon7 = (ImageView) root.findViewById(R.id.lucky_turntable_iv7);
		prizeIcon8 = (ImageView) root.findViewById(R.id.lucky_turntable_iv8);

		prizeName1 = (TextView) root.findViewById(R.id.lucky_turntable_tv1);
		prizeName2 = (TextView) root.findViewById(R.id.lucky_turntable_tv2);
		prizeName3 = (TextView) root.findViewById(R.id.lucky_turntable_tv3);
		prizeName4 = (TextView) root.findViewById(R.id.lucky_turntable_tv4);
		prizeName5 = (TextView) root.findViewById(R.id.lucky_turntable_tv5);
		prizeName6 = (TextView) root.findViewById(R.id.lucky_turntable_tv6);
		prizeName7 = (TextView) root.findViewById(R.id.lucky_turntable_tv7);
		prizeName8 = (TextView) root.findViewById(R.id.lucky_turntable_tv8);

		prizeSlot1 = (RelativeLayout) root.findViewById(R.id.rl_lucky1);
		prizeSlot2 = (RelativeLayout) root.findViewById(R.id.rl_lucky2);
		prizeSlot3 = (RelativeLayout) root.findViewById(R.id.rl_lucky3);
		prizeSlot4 = (RelativeLayout) root.findViewById(R.id.rl_lucky4);
		prizeSlot5 = (RelativeLayout) root.findViewById(R.id.rl_lucky5);
		prizeSlot6 = (RelativeLayout) root.findViewById(R.id.rl_lucky6);
		prizeSlot7 = (RelativeLayout) root.findViewById(R.id.rl_lucky7);
		prizeSlot8 = (RelativeLayout) root.findViewById(R.id.rl_lucky8);
	}

	/**
	 * Bound to the Looper of the thread that creates the controller, so slot views change on that
	 * thread. Messages carry no index; the fields are read when a message is handled.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgTick:
				highlightSlot(currentIndex);
				break;
			case msgStop:
				// The target slot is highlighted before the listener runs, so the listener sees
				// the final state.
				highlightSlot(targetIndex);
				if (listener != null) {
					listener.onSpinFinished(targetIndex);
				}
				break;
			}
		}
	};

	/**
	 * Any index outside 0..7 only clears every highlight.
	 */
	private void highlightSlot(int index) {
		clearHighlights();
		switch (index) {
		case 0:
			prizeSlot1.setSelected(true);
			break;
		case 1:
			prizeSlot2.setSelected(true);
			break;
		case 2:
			prizeSlot3.setSelected(true);
			break;
		case 3:
			prizeSlot4.setSelected(true);
			break;
		case 4:
			prizeSlot5.setSelected(true);
			break;
		case 5:
			prizeSlot6.setSelected(true);
			break;
		case 6:
			prizeSlot7.setSelected(true);
			break;
		case 7:
			prizeSlot8.setSelected(true);
			break;
		}
	}

	private synchronized void advance() {
		currentIndex++;
		if (currentIndex > 7) {
			currentIndex = 0;
		}

		if (targetIndex >= 0) {
			if (lapCount < FULL_ROUNDS) {
				stepIndex++;
				if (stepIndex > 7) {
					stepIndex = 0;
					lapCount++;
					// Reaching the third lap switches from 100 ms to 300 ms steps.
					if (3 == lapCount) {
						phase = 2;
					}
				}
				handler.obtainMessage(msgTick).sendToTarget();
			} else if (FULL_ROUNDS == lapCount) {
				phase = 3;
				// Target 0 stops on the first advance after the fourth lap. currentIndex has just
				// moved to 1 and is forced back to 0.
				if (targetIndex == 0) {
					currentIndex = 0;
					spinning = false;
					handler.obtainMessage(msgStop).sendToTarget();
				} else {
					// Example with target 5: the wheel steps through 1, 2, 3 and 4 at 400 ms each.
					// When stepIndex reaches 5 it clears spinning and posts the stop.
					stepIndex++;
					if (stepIndex == targetIndex) {
						spinning = false;
						handler.obtainMessage(msgStop).sendToTarget();
					} else {
						handler.obtainMessage(msgTick).sendToTarget();
					}
				}
			}
		} else {
			// With no target, the wheel keeps circling and only posts highlight ticks.
			handler.obtainMessage(msgTick).sendToTarget();
		}
	}

	/**
	 * Cancels any earlier timer so that only one TickTask runs. currentIndex is kept, so a new
	 * spin resumes from the last slot.
	 */
	public void start() {
		clearHighlights();
		spinning = true;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		phase = 2;
		tickCount = 0;
		targetIndex = -1;
		lapCount = 0;
		timer.schedule(new TickTask(), 0, 100);
	}

	public void stopAt(int index) {
		clearHighlights();

		// An out-of-range index reports 9999 to the listener and shows an error toast. It returns
		// before the timer is touched.
		if (index < 0 || index > 7) {
			listener.onSpinFinished(9999);
			ToastUtils.showShort("请求出错，请退出重试");
			return;
		}

		spinning = true;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		phase = 0;
		tickCount = 0;
		lapCount = 0;
		// Lap counting starts from the slot now lit. phase 0 runs the early laps at full speed.
		stepIndex = currentIndex;
		targetIndex = index;
		timer.schedule(new TickTask(), 0, 100);
	}

	public void setListener(OnSpinFinishListener listener) {
		this.listener = listener;
	}

	private class TickTask extends TimerTask {
		@Override
		public void run() {
			if (spinning) {
				// With phase 2, tickCount goes 0→1 and 1→2 on two ticks; the third tick resets it
				// and calls advance.
				if (tickCount < phase) {
					tickCount++;
				} else {
					tickCount = 0;
					advance();
				}
			} else {
				// After a stop each tick re-highlights currentIndex. That now equals the target,
				// so the result stays lit.
				handler.obtainMessage(msgTick).sendToTarget();
			}
		}
	}

	/**
	 * Needs at least eight entries, and entry i fills slot i+1. getText is passed to the image
	 * loader as the image source and getCode becomes the shown name.
	 */
	public void bindPrizes(List<Task> prizeList) {

		imageLoader.displayImage(prizeList.get(0).getText(), prizeIcon1,
				displayOptions);
		imageLoader.displayImage(prizeList.get(1).getText(), prizeIcon2,
				displayOptions);
		imageLoader.displayImage(prizeList.get(2).getText(), prizeIcon3,
				displayOptions);
		imageLoader.displayImage(prizeList.get(3).getText(), prizeIcon4,
				displayOptions);
		imageLoader.displayImage(prizeList.get(4).getText(), prizeIcon5,
				displayOptions);
		imageLoader.displayImage(prizeList.get(5).getText(), prizeIcon6,
				displayOptions);
		imageLoader.displayImage(prizeList.get(6).getText(), prizeIcon7,
				displayOptions);
		imageLoader.displayImage(prizeList.get(7).getText(), prizeIcon8,
				displayOptions);

		prizeName1.setText(prizeList.get(0).getCode());
		prizeName2.setText(prizeList.get(1).getCode());
		prizeName3.setText(prizeList.get(2).getCode());
		prizeName4.setText(prizeList.get(3).getCode());
		prizeName5.setText(prizeList.get(4).getCode());
		prizeName6.setText(prizeList.get(5).getCode());
		prizeName7.setText(prizeList.get(6).getCode());
		prizeName8.setText(prizeList.get(7).getCode());
	}

	/**
	 * Stops the timer without posting a stop message, so the listener is not called and the
	 * current highlight stays.
	 */
	public void cancel() {
		spinning = false;
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Synchronized with advance, so it can retarget a running spin without restarting the timer.
	 * Out-of-range indexes are ignored, and tickCount is not reset.
	 */
	public synchronized void setTargetSlot(int index) {
		if (index >= 0 && index <= 7) {
			lapCount = 0;
			stepIndex = currentIndex;
			targetIndex = index;
			phase = 0;
		}
	}

	public void clearHighlights() {
		prizeSlot1.setSelected(false);
		prizeSlot2.setSelected(false);
		prizeSlot3.setSelected(false);
		prizeSlot4.setSelected(false);
		prizeSlot5.setSelected(false);
		prizeSlot6.setSelected(false);
		prizeSlot7.setSelected(false);
		prizeSlot8.setSelected(false);
	}

	/**
	 * Receives the final slot, 0..7, or 9999 from stopAt's error path.
	 */
	public interface OnSpinFinishListener {
		void onSpinFinished(int index);
	}

}
