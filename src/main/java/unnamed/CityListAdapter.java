/*
 * Backs a city list view, showing each city as a number and "name - province" and narrowing the
 * rows by a search key. filter() sets filteredCities to either the full list or a new matching
 * subset, and every adapter callback reads that field.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseListAdapter {

  private List<City> allCities;
  private List<City> filteredCities;

  public CityListAdapter(MyActivity activity, List<City> allCities) {
    mActivity = activity;
    this.allCities = allCities;
    this.filteredCities = allCities;
  }

  /**
   * Keeps cities whose province or name contains key as a case-sensitive substring. An empty or
   * null key restores the full list itself rather than a copy. Either way the view is refreshed.
   */
  public void filter(String key) {
    if (TextUtils.isEmpty(key)) {
      filteredCities = allCities;
    } else {
      List<City> temp = new ArrayList<City>();

      for (City city : allCities) {
        if (city.province.contains(key) || city.name.contains(key)) {
          temp.add(city);
        }
      }

      filteredCities = temp;
    }

    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    if (filteredCities != null) {
      return filteredCities.size();
    }

    return 0;
  }

  @Override
  public Object getItem(int position) {
    if (filteredCities != null) {
      return filteredCities.get(position);
    }

    return "";
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CityHolder holder;

    if (convertView == null) {
      convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_city_select, parent, false);

      holder = new CityHolder();

      holder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
      holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);

      convertView.setTag(holder);
    } else {
      holder = (CityHolder) convertView.getTag();
    }

    City city = filteredCities.get(position);
    // Shows the city's own index plus one, not the row position, so numbering follows the full
    // list after filtering: the first filtered row of a city with index 11 reads 12.
    holder.indexText.setText(Integer.toString(city.index + 1));
    holder.nameText.setText(city.name + " - " + city.province);

    return convertView;
  }

  static class CityHolder {
    TextView indexText;
    TextView nameText;

    private CityHolder() {
    }
  }

}
