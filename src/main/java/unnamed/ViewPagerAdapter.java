package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Each page's key object is the view itself, so a(View, Object) matches by identity.
 */
public class ViewPagerAdapter extends hg {
	private List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		mViews = views;
	}
	
	@Override
    public Object a(ViewGroup container, int position) {
    	// The view is inserted at index 0 and later removed by position from the same list.
    	container.addView(mViews.get(position), 0);
    	return mViews.get(position);
    }

	@Override
    public void a(ViewGroup container, int position, Object object) {
    	container.removeView(mViews.get(position));
    }

	@Override
    public boolean a(View view, Object object) {
        return view == object;
    }

    @Override
    public int b() {
        return mViews.size();
    }
    
}
