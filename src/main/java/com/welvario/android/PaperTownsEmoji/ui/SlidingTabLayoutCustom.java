/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. setCustomTabView, and
 * setCustomFont if one is wanted, must come before setViewPager, which inflates one tab per
 * adapter page and takes over the pager's page-change listener. InternalViewPagerListener moves
 * TabStrip's selection and this view's scroll on each pager event, then forwards the event to the
 * listener given through setOnPageChangeListener. TabStrip draws the indicator and dividers
 * itself, using the colour arrays that the two colour setters replace.
 */
package com.welvario.android.PaperTownsEmoji.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page, titled with the page title in the custom font, the
 * selected tab underlined and dividers between tabs. A tap on a tab selects its page.
 */
public class SlidingTabLayoutCustom extends HorizontalScrollView {
	/**
	 * The only child of this scroll view; tabs are added to it rather than to this view.
	 */
	private final TabStrip tabStrip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
	private Typeface customFont;
	private int tabViewLayoutId;
	private int tabViewTextViewId;

	public SlidingTabLayoutCustom(Context context) {
		this(context, null);
	}

	public SlidingTabLayoutCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill-viewport stretches the strip to the full width when the tabs together are narrower
		// than the view.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomFont(Typeface font) {
		customFont = font;
	}

	/**
	 * Each tab is inflated from layoutResId, and its title goes into the TextView textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	/**
	 * Colours are used in turn, with divider i taking colors[i % length]; at least one colour must
	 * be given.
	 */
	public void setDividerColors(int... colors) {
		tabStrip.dividerColors = colors;
		tabStrip.invalidate();
	}

	/**
	 * The indicator under tab p takes colors[p % length], so a single colour serves every tab.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.indicatorColors = colors;
		tabStrip.invalidate();
	}

	/**
	 * The listener hears the pager's events, selections from a tab tap included.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		viewPagerPageChangeListener = listener;
	}

	/**
	 * Builds one tab for each page of the pager's adapter.
	 */
	public void setViewPager(ViewPager pager, Context context) {
		// Removes the old tabs, so calling this again rebuilds the row instead of adding to it.
		tabStrip.removeAllViews();
		viewPager = pager;
		// Replaces any listener already on the pager; other code hears pager events only through
		// setOnPageChangeListener.
		pager.setOnPageChangeListener(new InternalViewPagerListener());
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// tabViewLayoutId and tabViewTextViewId must already be set by setCustomTabView, since
			// this inflates and searches with them.
			View tabView = LayoutInflater.from(context).inflate(tabViewLayoutId, tabStrip, false);
			TextView tabTitle = (TextView) tabView.findViewById(tabViewTextViewId);
			tabTitle.setText(adapter.getPageTitle(i));
			if (customFont != null) {
				tabTitle.setTypeface(customFont);
			}
			// A final copy, so each click handler keeps its own page index.
			final int position = i;
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tabView);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left and positionOffset is the fraction scrolled toward
			// the next page; for example, 0.5 means halfway from page 1 to page 2.
			tabStrip.setSelection(position, positionOffset);
			View tab = tabStrip.getChildAt(position);
			if (tab != null) {
				// Scrolls so the tab's left edge, moved by the same fraction of its width, sits at
				// the view's left edge: a 200-px tab at left 400 with offset 0.5 scrolls to 500.
				smoothScrollTo(tab.getLeft() + Math.round(positionOffset * tab.getWidth()), 0);
			}
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A zero offset puts the indicator wholly under the chosen tab.
			tabStrip.setSelection(position, 0f);
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/**
	 * The row of tabs, drawing the selection indicator under the selected tab (sliding toward the
	 * next one while the pager scrolls) and a divider after each tab but the last.
	 */
	private static class TabStrip extends LinearLayout {
		private final Paint paint = new Paint();
		private final int indicatorHeight;
		private final int dividerWidth;
		int[] indicatorColors = {0xFF33B5E5};
		int[] dividerColors = {0x20000000};
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; without this line the indicator and dividers
			// would not be drawn.
			setWillNotDraw(false);
			float density = getResources().getDisplayMetrics().density;
			// The indicator is 3 dp tall, so at density 2.0 it is 6 px; the divider is 1 dp wide
			// but never under 1 px.
			indicatorHeight = Math.round(3 * density);
			dividerWidth = Math.max(1, Math.round(density));
		}

		void setSelection(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			int count = getChildCount();
			// Skips the indicator when the selection points past the tabs, as happens before
			// setViewPager has added any.
			if (selectedPosition < count) {
				View selected = getChildAt(selectedPosition);
				float left = selected.getLeft();
				float right = selected.getRight();
				// Slides toward the next tab: with lefts at 0 and 200 and an offset of 0.25,
				// drawing starts at 50. The last tab has no next tab, so its indicator stays put.
				if (selectionOffset > 0f && selectedPosition < count - 1) {
					View next = getChildAt(selectedPosition + 1);
					left += selectionOffset * (next.getLeft() - left);
					right += selectionOffset * (next.getRight() - right);
				}
				paint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
				canvas.drawRect(left, height - indicatorHeight, right, height, paint);
			}
			for (int i = 0; i < count - 1; i++) {
				int right = getChildAt(i).getRight();
				paint.setColor(dividerColors[i % dividerColors.length]);
				// Each divider spans the middle half of the strip's height, from one quarter down
				// to three quarters.
				canvas.drawRect(right, height / 4, right + dividerWidth, height * 3 / 4, paint);
			}
		}
	}
}
