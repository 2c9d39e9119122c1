/*
 * Pager adapter over a caller's list of views. Each view is added to the pager when its page is
 * created and removed when the page is destroyed.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Each page's key object is the view itself, so isViewFromObject matches by identity.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		mViews = views;
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
    	// A view can back only one live page at a time, because addView rejects a child that
    	// already has a parent.
    	container.addView(mViews.get(position), 0);
    	return mViews.get(position);
    }

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// Removes by position and ignores object, which for this adapter is that same view.
    	container.removeView(mViews.get(position));
    }

	@Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }
    
}
