/*
 * Drives a paged emoji picker built from a ViewPager and a row of page-indicator dots. After
 * construction, init must be called to attach the pager adapter. The pager adapter builds one grid
 * per page, each backed by an EmojiGridAdapter that reads emojis back through getEmoji. A tap on a
 * grid cell comes back to this panel's onItemClick, which passes the cell's string to the
 * listener. The dots are refreshed whenever the selected page changes.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qk.qingka.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanel implements AdapterView.OnItemClickListener {

    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private Context context = null;
    private EmojiPagerAdapter pagerAdapter;
    private OnEmojiSelectedListener listener;

    /**
     * 44 entries. At 20 per page this fills three pages, and the last page holds 4.
     */
    public static final String[] emojis = {
            "\uD83D\uDE04",
            "\uD83D\uDE37",
            "\uD83D\uDE02",
            "\uD83D\uDE1D",
            "\uD83D\uDE32",
            "\uD83D\uDE33",
            "\uD83D\uDE31",
            "\uD83D\uDE14",
            "\uD83D\uDE09",
            "\uD83D\uDE0C",
            "\uD83D\uDE12",
            "\uD83D\uDE2D",
            "\uD83D\uDE22",
            "\uD83D\uDE0F",
            "\uD83D\uDE0E",
            "\uD83D\uDE0B",
            "\uD83D\uDE0D",
            "\uD83D\uDE18",
            "\uD83D\uDE2C",
            "\uD83D\uDE10",
            "\uD83D\uDC7F",
            "\uD83C\uDF1A",
            "\uD83D\uDC4C",
            "\uD83D\uDCAA",
            "\uD83D\uDC4D",
            "\uD83D\uDC4E",
            "\uD83D\uDC4A",
            "\uD83D\uDCA4",
            "\uD83C\uDF7B",
            "\uD83D\uDC9D",
            "\uD83D\uDE4F",
            "\uD83D\uDCB0",
            "\uD83C\uDF88",
            "\uD83C\uDF6D",
            "\uD83C\uDF81",
            "\uD83C\uDF82",
            "\uD83D\uDCA9",
            "\uD83D\uDC40",
            "\uD83D\uDC36",
            "\uD83D\uDE48",
            "\uD83D\uDE49",
            "\uD83C\uDF4C",
            "\uD83D\uDCA3",
            "\uD83D\uDC94",
    };

    /**
     * Finds the pager and the dot row in the activity's own layout, so both views must exist there
     * before the panel is built.
     */
    public EmojiPanel(Activity context, OnEmojiSelectedListener listener) {
        this.context = context;
        this.viewPager = (ViewPager) context.findViewById(R.id.viewpager_emotion);
        this.dotContainer = (LinearLayout) context.findViewById(R.id.v_emotion_dot);
        this.listener = listener;
    }

    /**
     * Same panel for views that live in a dialog (the live room's chat input) rather than in the
     * activity's own layout.
     */
    public EmojiPanel(Activity context, android.app.Dialog dialog, OnEmojiSelectedListener listener) {
        this.context = context;
        this.viewPager = (ViewPager) dialog.findViewById(R.id.viewpager_emotion);
        this.dotContainer = (LinearLayout) dialog.findViewById(R.id.v_emotion_dot);
        this.listener = listener;
    }

    public String getEmoji(int index) {
        // Any out-of-range index gives an empty string rather than an exception. The grid's last
        // page relies on this for its unused cells.
        return index >= 0 && index < emojis.length ? emojis[index] : "";
    }

    /**
     * The adapter is both the pager's adapter and its page-change listener. Its constructor
     * already draws the dots with page 0 selected.
     */
    public void init() {
        pagerAdapter = new EmojiPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    public boolean isEmojiCharacter(char ch) {
        // For a 16-bit char the last range test always holds. The result is therefore true only
        // for control characters other than NUL, tab, LF and CR, for the surrogate range D800 to
        // DFFF, and for FFFE and FFFF. Either half of a surrogate pair returns true, while 'A'
        // returns false.
        return ch != (char) 0 && ch != '\t' && ch != '\n' && ch != '\r' &&
                (ch < ' ' || ch > '\uD7FF') && (ch < '\uE000' || ch > '\uFFFD')
                && (ch < 0x10000 || ch > 0x10FFFF);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This reads the cell through the grid adapter's getItem. Empty strings from unused cells
        // are dropped, but the delete cell's marker string reaches the listener unchanged, so the
        // listener must recognise it.
        String emoji = (String) parent.getItemAtPosition(position);
        if (!TextUtils.isEmpty(emoji) && listener != null) {
            listener.onEmojiSelected(emoji);
        }
    }

    class EmojiPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private AdapterView.OnItemClickListener itemClickListener;
        private LayoutInflater inflater;
        private List<ImageView> dots = new ArrayList<>();

        public EmojiPagerAdapter(AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
            this.inflater = LayoutInflater.from(context);
            updateDots(0);
        }

        /**
         * The loop adds dots only until there is one per page, so repeated calls create no
         * duplicates. Every visible dot is first reset to the normal drawable, then the selected
         * one gets the selected drawable. Because the page count here is fixed at 3, the hiding
         * branch never runs.
         */
        private void updateDots(int selectedIndex) {
            int padding = ScreenInfo.dpToPx(5);
            // Runs inside the adapter's constructor, so dotContainer must already be non-null.
            while (dots.size() < getCount()) {
                ImageView dot = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(padding, padding);
                params.setMargins(padding, 0, padding, 0);
                dot.setLayoutParams(params);
                dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                dots.add(dot);
                dotContainer.addView(dot);
            }
            for (int i = 0; i < dots.size(); ++i) {
                ImageView dot = dots.get(i);
                if (i < getCount()) {
                    dot.setVisibility(View.VISIBLE);
                    dot.setImageResource(R.drawable.shape_emoticon_dot_n);
                } else {
                    dot.setVisibility(View.GONE);
                }

                if (i == selectedIndex) {
                    dot.setImageResource(R.drawable.shape_emoticon_dot_s);
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The grid is inflated without a parent and then added to the container by hand. The
            // same grid object is returned as the page key that isViewFromObject and destroyItem
            // work with.
            GridView gridView = (GridView) inflater.inflate(R.layout.item_chat_emoticon, null);
            // Seven columns hold the 20 emojis plus the delete cell as exactly 3 rows.
            gridView.setNumColumns(7);

            // This must match the 20 in getCount; otherwise pages would overlap or skip emojis.
            int pageSize = 20;

            EmojiGridAdapter emoticonGridAdapter = new EmojiGridAdapter(context, EmojiPanel.this, position, pageSize);
            gridView.setAdapter(emoticonGridAdapter);
            gridView.setOnItemClickListener(itemClickListener);
            container.addView(gridView);

            return gridView;
        }

        @Override
        public void onPageScrollStateChanged(int value) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            int pageSize = 20;
            int count = emojis.length / pageSize;
            // Rounds up: 44 / 20 = 2 and 44 % 20 = 4, so there are 3 pages.
            return emojis.length % pageSize > 0 ? count + 1 : count;
        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }
    }

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(String emoji);
    }
}
