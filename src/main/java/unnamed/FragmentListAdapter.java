package unnamed;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Serves fragments by position from the given list, which is held by reference.
 */
public class FragmentListAdapter extends ds {
    List<BaseFragment> mFragments;

    public FragmentListAdapter(dp fm, List<BaseFragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        return mFragments.get(position);
    }

    @Override
    public int b() {
        return mFragments.size();
    }
}
