/*
 * Shows a number that counts up from zero to a goal in about twenty steps. The setters parse the
 * text, set goal and step, then post a message; the handler redraws every 25 ms and reposts itself
 * until the goal is reached. Decimal and integer counts keep separate state and message codes.
 */
package com.privara.libs.utils.promoter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 自定义数字动画增长
 * 
 */
public class NumberRaiseText extends TextView {
	private static final int PERTIME = 25; // ms

	private static final int DOUBLE_REFRESH = 1;
	private static final int INT_REFRESH = 2;
	private static final int NO_DOUBLE_REFRESH = 3;
	private static final int NO_INT_REFRESH = 4;
	private double mRate;
	private int mIntRate;
	private double mGalValue;// final value
	private int mIntGalValue;
	private double mCurValue;// current value
	private int mIntCurValue;

	private final DecimalFormat fnum = new DecimalFormat("0.00");
	private final DecimalFormat fnumInt = new DecimalFormat("0");

	
	public NumberRaiseText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The no-argument Handler uses the Looper of the thread creating the view, so setText runs on
	 * that thread.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOUBLE_REFRESH:
				// The value is drawn before stepping, so 0.00 shows first; once it reaches or
				// passes the goal, the exact goal is drawn and posting stops, hiding any
				// overshoot.
				if (mCurValue < mGalValue) {
					setText(fnum.format(mCurValue));
					mCurValue += mRate;
					mHandler.sendEmptyMessageDelayed(DOUBLE_REFRESH, PERTIME);
				} else {
					setText(fnum.format(mGalValue));
				}
				break;
			case INT_REFRESH:
				if (mIntCurValue < mIntGalValue) {
					setText(fnumInt.format(mIntCurValue));
					mIntCurValue += mIntRate;
					mHandler.sendEmptyMessageDelayed(INT_REFRESH, PERTIME);
				} else {
					setText(fnumInt.format(mIntGalValue));
				}
				break;
			case NO_DOUBLE_REFRESH:
				setText(fnum.format(mCurValue));
				break;
			case NO_INT_REFRESH:
				setText(fnumInt.format(mIntCurValue));
				break;
			}
		}
	};

	/**
	 * 
	 * @param value
	 *            decimal number as a string
	 */
	public void setDoubleValue(String value) {
		double galVal = Double.parseDouble(value);
		// Drops a pending frame so a new goal restarts from zero rather than running two loops.
		mHandler.removeMessages(DOUBLE_REFRESH);
		if (galVal>0) {
			mCurValue = 0;
			mGalValue = galVal;
			mRate = mGalValue / 20;
			BigDecimal b = new BigDecimal(mRate);
			// Goal 7 gives 0.35; goal 0.05 gives 0.0025, which rounds to 0.00 and is lifted to
			// 0.01 below.
			mRate = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();//保留2位小数，并四舍五入
			if (mRate <= 0) {
				mRate = 0.01; // small values would otherwise round to a zero step
			}
			mHandler.sendEmptyMessage(DOUBLE_REFRESH);
		} else {
			mCurValue = 0;
			mHandler.sendEmptyMessage(NO_DOUBLE_REFRESH);
		}
	}

	public void setIntValue(String value) {
		int galVal = Integer.parseInt(value);
		mHandler.removeMessages(INT_REFRESH);
		if (galVal>0) {
			mIntCurValue = 0;
			mIntGalValue = galVal;
			// Integer division: goal 1000 steps by 50; goal 15 gives 0, raised to 1, so fifteen
			// frames.
			mIntRate = mIntGalValue / 20;
			if (mIntRate <= 0) {
				mIntRate = 1; // values below 20 would otherwise give a zero step
			}
			mHandler.sendEmptyMessage(INT_REFRESH);
		} else {
			mIntCurValue = 0;
			mHandler.sendEmptyMessage(NO_INT_REFRESH);
		}
	}

}
