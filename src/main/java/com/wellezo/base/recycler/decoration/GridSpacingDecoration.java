/*
 * Gives item offsets for a three-column grid whose position 0 is a full-width first row with no
 * spacing.
 */
package com.wellezo.base.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	private int leftSpacing;
	private int rightSpacing;
	private int spacing;

	public GridSpacingDecoration(int spacing) {
		this.spacing = spacing;
		// Splits the gaps so every column gets the same total side spacing. With spacing 30, right
		// is 40 - 30 = 10 and left is 20, so the edge columns take 30 + 10 and the middle one 20 +
		// 20.
		rightSpacing = spacing * 4 / 3 - spacing;
		leftSpacing = spacing - rightSpacing;
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int pos = parent.getChildAdapterPosition(view);
		if (pos == 0) {
			// 第一行
			outRect.set(0, 0, 0, 0);
		} else {
			// Skips the first row so position 1 starts the left column. NO_POSITION (-1) becomes
			// -2, whose remainder -2 falls to the default with no offsets.
			pos -= 1;
			switch (pos % 3) {
				case 0:
					//左耳朵
					outRect.set(spacing, spacing, rightSpacing, spacing / 2);
					break;
				case 1:
					//中间
					outRect.set(leftSpacing, spacing, leftSpacing, spacing / 2);
					break;
				case 2:
					//右耳朵
					outRect.set(rightSpacing, spacing, spacing, spacing / 2);
					break;
				default:
					outRect.set(0, 0, 0, 0);
					break;
			}
		}
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
	}
}
