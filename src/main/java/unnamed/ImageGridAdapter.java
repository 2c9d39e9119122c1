/*
 * Lays out images as a three-column grid in which each list row holds up to three square
 * thumbnails. setImages supplies the list, getCount turns it into a row count, and getView fills a
 * row's slots from consecutive images starting at row times three. Tapping a thumbnail returns its
 * url to the calling activity as the result and finishes that activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

public class ImageGridAdapter extends BaseListAdapter {

  /**
   * Public, and also set through setImages, which does not refresh the view; callers notify the
   * adapter themselves.
   */
  public List<ImageItem> images;

  private int itemSize;

  public ImageGridAdapter(MyActivity activity) {
    mActivity = activity;

    // Cell side is the screen width less 4 dp, split in three: 1080 px wide with 4 dp equal to 12
    // px gives (1080 - 12) / 3 = 356 px.
    itemSize = (ScreenInfo.screenWidth - ScreenInfo.dpToPx(4)) / 3;
  }

  /**
   * Hands the tapped image's url back under the "url" extra with RESULT_OK and closes the
   * activity.
   */
  private void selectImage(int position) {
    Intent data = new Intent();
    data.putExtra("url", images.get(position).url);

    mActivity.setResult(Activity.RESULT_OK, data);
    mActivity.finish();
  }

  public void setImages(List<ImageItem> images) {
    this.images = images;
  }

  @Override
  public int getCount() {
    if (images != null) {
      int count = images.size();
      // Rounds up so a partial last row still shows: 7 images give 2 full rows plus 1, so 3 rows.
      if (count % 3 > 0) {
        return count / 3 + 1;
      } else {
        return count / 3;
      }
    }

    return 0;
  }

  @Override
  public Object getItem(int position) {
    if (images != null) {
      return images.get(position);
    }

    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    GridHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_image_select, parent, false);

      holder = new GridHolder();

      holder.container = convertView.findViewById(R.id.v_image);
      // Setting the container height to itemSize at inflation makes the cells square; recycled
      // rows keep that height.
      holder.container.getLayoutParams().height = itemSize;
      holder.image1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_1);
      holder.image2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_2);
      holder.image3 = (SimpleDraweeView) convertView.findViewById(R.id.iv_3);
      convertView.setTag(holder);
    } else {
      holder = (GridHolder) convertView.getTag();
    }

    // Row p starts at image 3p. The first slot always has an image because getCount counts only
    // rows that hold at least one.
    final int firstIndex = position * 3;
    ImageUtils.loadFileDraweeImage(holder.image1, images.get(firstIndex).url, itemSize, itemSize);
    holder.image1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectImage(firstIndex);
      }
    });

    final int secondIndex = firstIndex + 1;
    if (secondIndex < images.size()) {
      ImageUtils.loadFileDraweeImage(holder.image2, images.get(secondIndex).url, itemSize, itemSize);
      holder.image2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectImage(secondIndex);
        }
      });
      holder.image2.setEnabled(true);
      holder.image2.setVisibility(View.VISIBLE);
    } else {
      holder.image2.setEnabled(false);
      holder.image2.setVisibility(View.INVISIBLE);
      holder.image2.setImageBitmap(null);
    }

    final int thirdIndex = firstIndex + 2;
    if (thirdIndex < images.size()) {
      ImageUtils.loadFileDraweeImage(holder.image3, images.get(thirdIndex).url, itemSize, itemSize);
      holder.image3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          selectImage(thirdIndex);
        }
      });
      holder.image3.setEnabled(true);
      holder.image3.setVisibility(View.VISIBLE);
    } else {
      holder.image3.setEnabled(false);
      holder.image3.setVisibility(View.INVISIBLE);
      holder.image3.setImageBitmap(null);
    }

    return convertView;
  }

  static class GridHolder {
    View container;
    SimpleDraweeView image1;
    SimpleDraweeView image2;
    SimpleDraweeView image3;

    private GridHolder() {
    }
  }

}
