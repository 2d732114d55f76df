/*
 * Lays out a content view with a head view above it and a bottom view below it, and slides both
 * edge views out of sight as progress goes from 0 to 1. Vertical drags seen in dispatchTouchEvent
 * raise progress in proportion to the tallest edge view, and on release a StretchTask is posted to
 * carry the motion on. onMeasure shrinks the height left for content by each visible edge view's
 * remaining share, onLayout offsets the edge views by the same fraction, and each progress change
 * requests a new layout.
 */
package com.privara.floatview.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class StretchContainer extends ViewGroup {
	View headView=null;
	View bottomView=null;
	private View contentView=null;
	float progress=0.0f; //0为合拢 1为展开
	/**
	 * Largest head or bottom height measured so far; handleTouch divides drag distance by it and
	 * dispatchTouchEvent skips touch handling while it is 0.
	 */
	private int maxChildHeight=0;
	private int closeDelay = 1500;
	float closeStep=0.1f;
	private boolean enabled=true;
	private StretchTask stretchTask=null;
	private float lastX=-1;
	private float lastY=-1;
	private boolean stretching=false;
	boolean touching=false;
	OnClosedListener closedListener=null;
	public StretchContainer(Context context) {
		super(context);
		initStretchTask();
	}
	
	public StretchContainer(Context context,AttributeSet attrs) {
		super(context,attrs);
		initStretchTask();
	}
	
	private void initStretchTask(){
		stretchTask=new StretchTask(this);		
	}
	
	private void setStretchProgress(float percent){
		if(progress!=percent){
			progress=percent;
			// A new layout is needed only when there is an edge view to move.
			if(!(null==headView&&bottomView==null)){
				requestLayout();
			}
		}	
	}
	
	public void collapse(){
		setStretchProgress(0f);
	}

	public void setViews(View mContentView,View head,View bottom){
		// Children are added content first, so head and bottom are drawn over it; maxChildHeight
		// is reset so it reflects only the new edge views.
		removeAllViews();
		maxChildHeight=0;
		contentView=mContentView;
		headView=head;
		bottomView=bottom;
		if(contentView!=null){
			addView(contentView);
		}
		if(headView!=null){
			addView(headView);
		}
		if(bottomView!=null){
			addView(bottomView);
		}
		
		requestLayout();
	}
	
	public boolean handleTouch( MotionEvent ev ){
		// Once fully open, down and move events are ignored, so dragging cannot push past 1; an up
		// event is still handled.
		if(1.0f==progress && (MotionEvent.ACTION_DOWN == ev.getAction() || MotionEvent.ACTION_MOVE == ev.getAction()) ){//展开状态再展开
			return false ;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				removeCallbacks(stretchTask);
				lastX=ev.getX();
				lastY=ev.getY();
				stretching=false;
				touching=true;
				break;
	
			case MotionEvent.ACTION_MOVE:
				float x=ev.getX();
				float y=ev.getY();
				float dx= Math.abs(x-lastX);
				float dy= Math.abs(y-lastY);
				//这点不足以判断是上下滑动
				if(dy<dx*2){
					stretching=false;
				}else{
					float stretched=progress+dy*1f/maxChildHeight;
					setStretchProgress((stretched>1f) ? 1f : stretched);
					stretching=true;
				}
				lastX=x;
				lastY=y;
				touching=true;
				break;
	
			case MotionEvent.ACTION_UP:
				touching=false;
				// A partly open container posts stretchTask after 25 ms; a fully open one first
				// calls startClose with closeDelay. At 0 nothing is scheduled.
				if(progress>0&&progress<1f){
					postDelayed(stretchTask, 25L);
				}else if(progress==1f) {
					stretchTask.startClose(closeDelay);
					postDelayed(stretchTask, 25L);
				}
				
				stretching=false;
				break;
		}
		
		return stretching;
	}
	
	public void expand() {
		setStretchProgress(1.0f);
	}
	
	public void hideHeadView() {
		if(null!=headView){
			headView.setVisibility(View.GONE);
		}
	}
	
	public void showHeadView(){
		if(null!=headView){
			headView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(enabled&&maxChildHeight!=0){
			// The return value of handleTouch is ignored and the event always reaches the
			// children.
			handleTouch(ev);
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	public void hideBottomView() {
		if(null!=bottomView){
			bottomView.setVisibility(View.GONE);
		}
	}
	
	public void showBottomView(){
		if(null!=bottomView){
			bottomView.setVisibility(View.VISIBLE);
		}
	}
	
	
	public int getCloseDelay() {
		return closeDelay;
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int paddingTop=getPaddingTop();
		int paddingBottom =getPaddingBottom();
		
		l+=getPaddingLeft();
		r-=getPaddingRight();
		t+=paddingTop;
		b-=paddingBottom;
		
		if(null!=headView){
			int childHeight=headView.getMeasuredHeight();
			// The head moves up by progress times its height: head 80, progress 0.5 and t 0 give
			// top -40 and bottom 40, and content starts at 40.
			int top = t -(int) (childHeight * progress);
			int bottom =top + childHeight;
			headView.layout(l, top, r, bottom);
			
			t=bottom;
		}

		if(null!=bottomView){
			int childHeight=bottomView.getMeasuredHeight();
			// The bottom view moves down by the same fraction, and the content ends at its new
			// top.
			int bottom = b + (int)(childHeight * progress);
			int top =bottom -childHeight ;
			bottomView.layout(l, top, r, bottom);
			
			b=top;
		}
		
		if(contentView!=null){
			contentView.layout(l, t, r, b);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentHeightSpec=heightMeasureSpec;
		int mode=MeasureSpec.getMode(heightMeasureSpec);
		int size=MeasureSpec.getSize(heightMeasureSpec);
		if(mode==MeasureSpec.UNSPECIFIED ){
			Log.e("StretchContainer", "onMeasure :it must not size-unspecific And MeasureMode:"+mode+"  size:"+size);
		}
		
		int childWidthSpec=getChildMeasureSpec(widthMeasureSpec, getPaddingLeft()+getPaddingRight(), LayoutParams.MATCH_PARENT);
		
		
		int childHeight=0;
		if(headView!=null&&headView.getVisibility()!=View.GONE){
			int childHeightSpec;
			LayoutParams params=headView.getLayoutParams();
			if(params==null){
				childHeightSpec=getChildMeasureSpec(heightMeasureSpec, getPaddingTop()+getPaddingBottom(), LayoutParams.WRAP_CONTENT);
			}else{
				childHeightSpec=getChildMeasureSpec(heightMeasureSpec, getPaddingTop()+getPaddingBottom(), params.height);
			}
			headView.measure(childWidthSpec, childHeightSpec);
			childHeight=headView.getMeasuredHeight();
			
			// The compound assignment truncates the float result to int; a head of 80 at progress
			// 0 removes 80 from the height left for later children, and at progress 1 removes
			// nothing.
			size-=childHeight*(1-progress);
			heightMeasureSpec=MeasureSpec.makeMeasureSpec(size, mode);
			
			if(maxChildHeight<childHeight){
				maxChildHeight=childHeight;
			}
		}
		
		// Measured with the already reduced spec, so its height limit excludes the head's share.
		if(bottomView!=null&&bottomView.getVisibility()!=View.GONE){
			int childHeightSpec;
			LayoutParams params=bottomView.getLayoutParams();
			if(params==null){
				childHeightSpec=getChildMeasureSpec(heightMeasureSpec, getPaddingTop()+getPaddingBottom(), LayoutParams.WRAP_CONTENT);
			}else{
				 childHeightSpec=getChildMeasureSpec(heightMeasureSpec, getPaddingTop()+getPaddingBottom(), params.height);
			}	
			bottomView.measure(childWidthSpec, childHeightSpec);
			childHeight=bottomView.getMeasuredHeight();
			
			size-=childHeight*(1-progress);
			heightMeasureSpec=MeasureSpec.makeMeasureSpec(size, mode);
			
			if(maxChildHeight<childHeight){
				maxChildHeight=childHeight;
			}
		}
		
		if(contentView!=null){
			int childHeightMeasureSpec=getChildMeasureSpec(heightMeasureSpec, 
					getPaddingTop()+getPaddingBottom(), LayoutParams.MATCH_PARENT);
			contentView.measure(childWidthSpec, childHeightMeasureSpec);
		}
			
		setMeasuredDimension(widthMeasureSpec, parentHeightSpec);
	}
	


	public void setBottomView(View mBottomView){
		// Nothing changes when both the old and new view are null; otherwise the old view is
		// removed before the new one is added.
		if(mBottomView!=null||null!=bottomView){
			if(null!=bottomView){
				removeView(bottomView);
			}
			bottomView=mBottomView;
			if(bottomView!=null){
				addView(bottomView);
			}
			requestLayout();
		}
	}

	public void setCloseDelay(int closeDelay) {
		this.closeDelay = closeDelay;
	}

	public void setCloseTimeInMills(int mills){
		// The 25 matches the 25 ms post delay in handleTouch; 500 ms gives a step of 0.05.
		closeStep=25.0f/mills; 
	}
	
	public void setEnable(boolean enable){
		enabled=enable;
	}
	

	
	public void setHeadView(View mHeadView) {
		if(mHeadView!=null || headView!=null){
			if(headView!=null){
				removeView(headView);
			}
			headView=mHeadView;
			if(headView!=null){
				addView(headView);
			}
			requestLayout();
		}
	}
	
	public void setOnClosedListener(OnClosedListener listener) {
		closedListener=listener;
	}

	public void setmContentView(View mContentView) {
		if(mContentView!=null||contentView!=null){
			if(contentView!=null){
				removeView(contentView);
			}
			contentView=mContentView;
			if(contentView!=null){
				addView(contentView);
			}
			
			requestLayout();
		}
	}
}
