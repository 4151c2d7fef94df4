/*
 * Draws a vertical letter index on an ImageButton and uses touches on it to jump a ListView to a
 * section. A touch's y position is mapped onto the adapter's SectionIndexer sections, and the list
 * scrolls to that section's first row. The section letter is shown in a floating view that
 * setFastscrollPosition adds to the WindowManager. setList, setAdapter and setFastscrollPosition
 * must be called before the first touch. An observer on the adapter hides the bar when the data is
 * invalidated and shows it again on change.
 */
package com.dd369.doying.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.doying.R;

public class QuickAlphabeticBar extends ImageButton {
	private ListView mList;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	/**
	 * Vertical spacing between labels, set in onLayout as the view height divided by the 28
	 * labels.
	 */
	private float mInterval;
	private Paint mPaint;
	private Point mPosition;
	private CursorAdapter mAdapter;
	private boolean mDataChanged;
	private View mFastscrollPosition;
	public float mPositionx;
	public float mPositiony;
	public float mParamsx;
	public float mParamsy;
	
	/**
	 * These 28 labels are only drawn; touches map to the adapter's sections, whose count may
	 * differ.
	 */
	private static final String[] characters = { "#", "A", "B", "C", "D", "E", "F", "G",
		"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
		"U", "V", "W", "X", "Y", "Z", "*" };

	private Character mAlpha;
	/**
	 * 隐藏固定显示view
	 */
	public void destroyFastscrollPosition() {
		// mWindowManager is assigned only in setFastscrollPosition, so calling this first throws
		// NullPointerException. Removing a view that is not attached makes WindowManager throw
		// IllegalArgumentException.
		mWindowManager.removeView(mFastscrollPosition);
	}
	
	/**
	 * 显示固定位置,存在了就不创建,不存在就创建
	 */
	public void setFastscrollPosition() {
		Context ctx=this.getContext();
		if (null == mFastscrollPosition) {
			// Created once and reused on later calls, hidden until a touch shows a letter.
			mFastscrollPosition = inflate(ctx, R.layout.item_scrolltext, null);
			TextView letterIn=(TextView)mFastscrollPosition.findViewById(R.id.pcc_address);
			letterIn.setText(null);
			mFastscrollPosition.setVisibility(View.GONE);
		}
		mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if (mParams == null) {
			mParams = new WindowManager.LayoutParams();
			mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;		
			mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			
			int displayHeight = mWindowManager.getDefaultDisplay().getHeight();
			int displayWidht = mWindowManager.getDefaultDisplay().getWidth();
			
			mParams.gravity=Gravity.LEFT | Gravity.TOP ;
			// On a 1080x1920 display the overlay's top-left corner lands at (480, 900), 60 px left
			// of and above the centre.
			mParams.x = (displayWidht /2) - 60; 
			mParams.y = (displayHeight /2) - 60;
			mParamsx = 0;
			mParamsy = 0;
			// FLAG_NOT_FOCUSABLE leaves key input with the window underneath; FLAG_KEEP_SCREEN_ON
			// keeps the display on while the overlay is attached.
			mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			mParams.format = PixelFormat.TRANSLUCENT;
			mParams.windowAnimations = 0; 
		}
		if (mFastscrollPosition.getParent() != null) {
			if (mFastscrollPosition.getParent() != mWindowManager) {
				mWindowManager.updateViewLayout(mFastscrollPosition, mParams);
			} else {
				mWindowManager.addView(mFastscrollPosition, mParams);
			}
		} else {
			mWindowManager.addView(mFastscrollPosition, mParams);
		}
	}

	void init(Context context) {
		mPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTypeface(Typeface.SANS_SERIF);
		mPaint.setTextSize(30);
		mPaint.setColor(context.getResources().getColor(R.color.black));
		mPaint.setAntiAlias(true);
		mPosition = new Point();
	}

	public QuickAlphabeticBar(Context context) {
		super(context);
		init(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	

	public void setList(ListView list) {
		mList = list;
	}

	/**
	 * Unregisters from the previous adapter so its changes stop reaching this bar; passing null
	 * simply detaches.
	 */
	public void setAdapter(CursorAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;

		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);

		}
	}

	public CursorAdapter getAdapter() {
		return mAdapter;
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Example: a 560 px tall bar gives an interval of 20, a text size of 16 and baselines from
		// 20 down to 560.
		mInterval = (float) (bottom - top) / characters.length;
		mPositionx = (right - left) / 2;
		mPositiony = mInterval;
		mPaint.setTextSize((float) (mInterval * 0.8));// 设置字体大小
	};

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < characters.length; i++) {	
				canvas.drawText(characters[i], mPositionx, mPositiony + i * mInterval, mPaint);
		}
	};


	public boolean onTouchEvent(MotionEvent event) {
		if (mList != null) {
			final int act = event.getAction();
			final int height = getHeight();
			final float y = event.getY();
			// The adapter must implement SectionIndexer, or this cast throws ClassCastException;
			// mFastscrollPosition is used below without a check.
			final SectionIndexer mIndexer = (SectionIndexer) mAdapter;
			if (mIndexer != null && mIndexer.getSections() != null) {
				// Example: with 27 sections and a 540 px tall bar, a touch at y=270 gives 0.5*27 =
				// 13.5, truncated to section 13. The clamps catch drags above or below the bar.
				int sectionIndex = (int) ((y / height) * mIndexer.getSections().length);
				if (sectionIndex < 0)
					sectionIndex = 0;
				if (sectionIndex >= mIndexer.getSections().length)
					sectionIndex = mIndexer.getSections().length - 1;

				final int pos = mIndexer.getPositionForSection(sectionIndex);

				// Places the section's first row flush with the top of the list.
				mList.setSelectionFromTop(pos, 0);
				if (act == MotionEvent.ACTION_DOWN
						|| act == MotionEvent.ACTION_MOVE) {
					// The indexer's sections must be Character objects, or this cast throws
					// ClassCastException.
					mAlpha = (Character) mIndexer.getSections()[sectionIndex];
					TextView letterIn=(TextView)mFastscrollPosition.findViewById(R.id.pcc_address);
					letterIn.setText(mAlpha.toString());
					
					
					mFastscrollPosition.setVisibility(View.VISIBLE);
				} else {
					// Release or cancel clears and hides the overlay letter.
					mAlpha = null;
					TextView letterIn=(TextView)mFastscrollPosition.findViewById(R.id.pcc_address);
					letterIn.setText(null);
					mFastscrollPosition.setVisibility(View.GONE);
				}
			
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Invalidation hides the bar and, when the adapter has stable ids, stashes the bar's own saved
	 * state. The next change restores that state once and shows the bar again.
	 */
	class AdapterDataSetObserver extends DataSetObserver {
		private Parcelable mInstanceState = null;

		public void onChanged() {
			mDataChanged = true;

			// Restore stashed instance state if the adapter has stable IDs
			if (getAdapter().hasStableIds() && mInstanceState != null) {
				onRestoreInstanceState(mInstanceState);
				mInstanceState = null;
			}

			setVisibility(View.VISIBLE);
			requestLayout();
		}

		public void onInvalidated() {
			mDataChanged = true;

			// Only stash our instance state if we have stable IDs
			if (getAdapter().hasStableIds()) {
				mInstanceState = onSaveInstanceState();
			}

			// hide the bar
			setVisibility(View.GONE);
			requestLayout();
		}

		/**
		 * Clears the saved instance state.
		 */
		public void clearSavedState() {
			mInstanceState = null;
		}
	}

	private AdapterDataSetObserver mDataSetObserver;
}
