// Small replacement for the unserved library android-auto-scroll-view-pager (cn.trinea): a ViewPager
// that moves one page every interval while started, wrapping round at either end.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The library's pager also has stopAutoScroll and by default pauses while touched; this one has no
 * stop call and keeps stepping under a finger.
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval = 1500;
	private int direction = RIGHT;
	private boolean borderAnimation = true;
	private boolean autoScroll;

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				int next = getCurrentItem() + (direction == RIGHT ? 1 : -1);
				if (next < 0 || next >= count) {
					// Wrap round; borderAnimation says whether the jump back is animated.
					setCurrentItem(next < 0 ? count - 1 : 0, borderAnimation);
				} else {
					setCurrentItem(next, true);
				}
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		autoScroll = true;
		handler.removeCallbacks(step);
		handler.postDelayed(step, interval);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			handler.removeCallbacks(step);
			handler.postDelayed(step, interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stop stepping while off screen, so a gone page neither moves nor is kept alive.
		handler.removeCallbacks(step);
		super.onDetachedFromWindow();
	}
}
