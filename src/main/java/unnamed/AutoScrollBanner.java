/*
 * Shows a list of views as an endlessly looping, auto-advancing pager. The adapter reports
 * Integer.MAX_VALUE pages and maps each position to a view by modulo. A page listener recolours
 * the indicators and swaps scroll speeds, and a touch listener tracks drags and reports taps with
 * the real index. A Timer thread advances one page per tick through post, reading the two flags
 * the touch listener writes on the UI thread. Scroll speed comes from a DurationScroller swapped
 * into ViewPager by reflection.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollBanner extends ViewPager {
	/**
	 * Set on press and cleared on release; timer ticks do nothing while it is true.
	 */
	public boolean isDragging;
	/**
	 * Set on each release so the next timer tick is dropped; that tick clears it again.
	 */
	public boolean skipNextScroll;
	private List<View> views;
	private Timer autoScrollTimer;
	private BannerClickListener clickListener;
	private DurationScroller scroller;
	private int draggingDuration, idleDuration;

	/**
	 * views must be non-empty, since positions are reduced modulo its size, and indicators, if
	 * given, needs at least views.size() entries.
	 */
	public AutoScrollBanner(Context context,BannerClickListener clickListener,
			final List<View> views, final View[] indicators,
			final int normalRes, final int selectedRes, final ListView listView) {
		super(context);
		this.clickListener = clickListener;
		this.views = views;
		// The start item set next is a multiple of the size, so the first page shown is index 0,
		// e.g. 3 views start at 3000000; the product overflows int beyond 2147 views.
		setAdapter(new LoopPagerAdapter());
		// start far from zero so the pager can loop in both directions
		setCurrentItem(this.views.size() * 1000000);
		if (indicators != null) {
			for (int i = 0; i < views.size(); ++i) {
				indicators[i].setBackgroundResource(i == 0 ? selectedRes
						: normalRes);
				indicators[i].setVisibility(View.VISIBLE);
			}
			for (int i = views.size(); i < indicators.length; ++i) {
				indicators[i].setVisibility(View.GONE);
			}
		}
		addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// A swipe then settles with the drag duration, while scrolls begun when idle, such as
			// auto-advance, use the idle one; values of zero or less are ignored.
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (idleDuration > 0) {
						setScrollDuration(idleDuration);
					}

					break;

				case ViewPager.SCROLL_STATE_DRAGGING:
					if (draggingDuration > 0) {
						setScrollDuration(draggingDuration);
					}

					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Maps the virtual position to a real index, e.g. 3000004 with 3 views gives 1.
				arg0 = arg0 % AutoScrollBanner.this.views.size();
				if (indicators != null) {
					for (int i = 0, count = indicators.length; i < count; i++) {
						indicators[i].setBackgroundResource(i == arg0 ? selectedRes
								: normalRes);
					}
				}

			}

		});

		setOnTouchListener(new View.OnTouchListener() {
			final float threshold = 10;
			float downX, downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					isDragging = true;
					downX = event.getX();
					downY = event.getY();
					if (listView != null) {
						listView.requestDisallowInterceptTouchEvent(true);
					}
				}
				if (action == MotionEvent.ACTION_UP) {
					isDragging = false;
					skipNextScroll = true;
					float curX = event.getX();
					float curY = event.getY();
					// A release within 10 px of the press on both axes is a tap, e.g. press
					// (100,50) and release (104,53); every path returns false, so the pager still
					// gets the swipe.
					if (downX - curX > threshold || downX - curX < -threshold) {
					} else if (downY - curY > threshold) {
					} else if (downY - curY < -threshold) {
						return false;
					} else {
						if(AutoScrollBanner.this.clickListener!=null){
							AutoScrollBanner.this.clickListener.onBannerClick(AutoScrollBanner.this.getCurPosition());
						}
					}
				}
				return false;
			}
		});

		setScrollDurations(200, 550);
	}

	public void setScrollDurations(int draggingDuration, int idleDuration) {
		this.draggingDuration = draggingDuration;
		this.idleDuration = idleDuration;
		setScrollDuration(idleDuration);
	}

	/**
	 * Cancels any earlier timer so only one schedule runs; ticks run on the Timer thread, hence
	 * the post to the UI thread.
	 */
	private void scheduleAutoScroll(long delay, long period) {
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
		}
		autoScrollTimer = new Timer();
		isDragging = false;
		autoScrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (isDragging)
						return;
					if (skipNextScroll) {
						skipNextScroll = false;
						return;
					}
					post(new Runnable() {

						@Override
						public void run() {
							try {
								setCurrentItem(getCurrentItem() + 1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, delay, period);
	}

	/**
	 * First advance after 3 s, then every 3 s; calling it again restarts the schedule.
	 */
	public void startAutoPlay() {
		scheduleAutoScroll(3000, 3000);
	}

	/**
	 * Does nothing when autoplay is not running. Moving forward then back leaves the same item
	 * selected.
	 */
	public void stopAutoPlay() {
		if(autoScrollTimer != null){
			autoScrollTimer.cancel();
			autoScrollTimer = null;
			
			setCurrentItem(getCurrentItem() + 1);
			setCurrentItem(getCurrentItem() - 1);
		}
	}

	class LoopPagerAdapter extends PagerAdapter {
		private LoopPagerAdapter() {
		}

		/**
		 * destroyItem removes nothing, so a view asked for again is usually still attached;
		 * addView then throws, the exception is ignored and the attached view is returned.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				position = position % views.size();
				container.addView(views.get(position), 0);
			} catch (Exception e) {
			}
			return views.get(position);
		}
		

		@Override
		public void destroyItem(final ViewGroup container, final int position,
                final Object object) {
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Real number of views, unlike the adapter's count.
	 */
	public int getCount() {
		return views.size();
	}

	/**
	 *
	 * @return 获取当前页面的真实下标
	 */
	public int getCurPosition() {
		int pos = getCurrentItem();
		int cnt = views.size();
		pos = pos % cnt;
		return pos;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
		super.onDetachedFromWindow();
	}

	public void setScrollDuration(int duration) {
		try {
			// Only the first call installs the scroller; if the field lookup throws, scroller
			// stays null and the next call tries again.
			if (scroller == null) {
				// replace the pager's own scroller so the duration can be set
				Field field = ViewPager.class.getDeclaredField(SCROLLER_FIELD_NAME);
				field.setAccessible(true);
				scroller = new DurationScroller(this.getContext(),
						new LinearInterpolator());
				scroller.setDuration(duration);
				field.set(AutoScrollBanner.this, scroller);
			} else {
				scroller.setDuration(duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String SCROLLER_FIELD_NAME = "";

	/**
	 * Both startScroll overloads use the stored duration, so ViewPager's own computed durations
	 * are ignored; 300 ms applies until setDuration is called.
	 */
	class DurationScroller extends Scroller {

		private int duration = 300;

		public DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		/**
		 * Scrolls with the configured duration instead of the default one.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, duration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, this.duration);
		}

	}

}
