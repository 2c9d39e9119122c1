/*
 * Lists shop items with their point prices and lets the user exchange one after a confirmation
 * dialog. initData calls refresh(null), and bindData expects the list that loadInBackground gets
 * from repository.loadShopItems. bindData stores that list in items, shows the points line and
 * fills a plain text list with one row per item. A click confirms through PromptDialog, runs
 * repository.exchange with the current user id through TimedExecutor, and on success redraws the
 * points from UserSession.sessionCount.
 */
package com.qk.qingka.module.exchange;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.PromptDialog;
import unnamed.PointsRepository;
import unnamed.ShopItem;
import unnamed.TimedExecutor;
import unnamed.UserSession;

/**
 * 积分商城：列出可兑换的商品和当前积分（UserSession.sessionCount），点商品确认后兑换。
 */
public class PointsShopActivity extends MyActivity {
    private PointsRepository repository = PointsRepository.getInstance();
    private TextView pointsText;
    private ListView listView;
    /**
     * Set in bindData; the click listener indexes it by row position, so the rows and items must
     * stay in the same order.
     */
    private List<ShopItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_points_shop);
    }

    @Override
    protected void initViews() {
        showTitleOnly("积分兑换");
        pointsText = (TextView) findViewById(R.id.tv_points);
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight to items because bindData builds exactly one row per
                // item, in list order.
                confirmExchange(items.get(position));
            }
        });
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return repository.loadShopItems();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        // The cast assumes data is the List<ShopItem> from loadShopItems; the loop below needs it
        // non-null.
        items = (List<ShopItem>) data;
        closeLoading(null);
        showPoints();
        List<String> rows = new ArrayList<String>();
        for (ShopItem item : items) {
            // For example, an item "Pen" priced 50 gives "Pen  50" plus the points suffix, then a
            // newline and the description.
            rows.add(item.name + "  " + item.price + "积分\n" + item.description);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void showPoints() {
        // Reads UserSession.sessionCount at call time, so the line shows a new value only if that
        // field has been updated.
        pointsText.setText("我的积分：" + UserSession.sessionCount);
    }

    private void confirmExchange(final ShopItem item) {
        new PromptDialog(this, true, null, "确认用" + item.price + "积分兑换" + item.name + "？",
                "取消", "兑换", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog is shown before the exchange call and hidden in the posted
                // callback whatever the result.
                showLoadingDialog();
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; only the boolean result is carried back to the
                        // view code.
                        final boolean ok = repository.exchange(UserSession.getUserId(), item.id, null);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // A failed exchange only hides the dialog; the points line is left
                                // as it was.
                                if (ok) {
                                    showPoints();
                                }
                            }
                        });
                    }
                });
            }
        }, true).show();
    }
}
