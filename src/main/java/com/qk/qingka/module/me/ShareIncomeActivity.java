/*
 * Shows share earnings. loadInBackground fetches the ShareIncome summary and, only when that
 * succeeds, the first page of red packets; bindData then fills the totals, rate, masked Alipay
 * account, income records and packet list. RedPacketAdapter calls back into onValueChanged when a
 * packet is taken. The claim runs off the UI thread, and a success calls refresh, which repeats
 * the whole load. income holds the last bound summary and stays null until the first bind, which
 * onClickApply checks before starting IncomeApplyActivity.
 */
package com.qk.qingka.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.Alipay;
import unnamed.OnValueChangedListener;
import unnamed.RedPacket;
import unnamed.RedPacketAdapter;
import unnamed.ShareIncome;
import unnamed.ShareIncomeAdapter;
import unnamed.ShowManager;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;

/**
 * 分享收益：累计、可提现（分），兑换比例，收益明细，分享得到的红包（领取后计入收益）。提现走
 * IncomeApplyActivity，带上绑定的支付宝账号。
 */
public class ShareIncomeActivity extends MyActivity implements OnValueChangedListener {
    /**
     * Shared ShowManager instance; every network read and the claim go through it.
     */
    private ShowManager dataManager = ShowManager.getInstance();
    private TextView totalText;
    private TextView currentText;
    private TextView rateText;
    private TextView accountText;
    private ListView listView;
    private ShareIncomeAdapter adapter;
    private ShareIncome income;
    private TextView packetNumText;
    private RedPacketAdapter packetAdapter;
    private List<RedPacket> packets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_share_income);
    }

    @Override
    protected void initViews() {
        showTitleOnly("分享收益");
        totalText = (TextView) findViewById(R.id.tv_total);
        currentText = (TextView) findViewById(R.id.tv_current);
        rateText = (TextView) findViewById(R.id.tv_rate);
        accountText = (TextView) findViewById(R.id.tv_account);
        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new ShareIncomeAdapter(activity);
        listView.setAdapter(adapter);
        packetNumText = (TextView) findViewById(R.id.tv_red_packet_num);
        // Passing this as the listener routes the adapter's "take" actions to onValueChanged.
        packetAdapter = new RedPacketAdapter(activity, this);
        ((ListView) findViewById(R.id.lv_red_packet)).setAdapter(packetAdapter);
    }

    @Override
    protected void initData() {
        // refresh starts the background load, whose result arrives in bindData.
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        ShareIncome info = dataManager.fetchRedPacketInfo();
        if (info != null) {
            // Packets are fetched only after a non-null summary, so a failed summary leaves the
            // previous packet list in place.
            packets = dataManager.loadRedPackets(0);
        }
        return info;
    }

    @Override
    protected void bindData(Object data) {
        income = (ShareIncome) data;
        closeLoading(null);
        // total and current are amounts in fen; formatFen turns them into the yuan text for these
        // labels.
        totalText.setText("累计收益：" + SystemUtils.formatFen(income.total, false, false) + "元");
        currentText.setText("可提现：" + SystemUtils.formatFen(income.current, false, false) + "元");
        rateText.setText("兑换比例：" + income.rate);
        // With no bound Alipay account, the label keeps the text from the layout.
        if (!TextUtils.isEmpty(income.zfbAct)) {
            accountText.setText("支付宝：" + Alipay.maskAccount(income.zfbAct));
        }
        // A null records list keeps the rows already shown rather than clearing them.
        if (income.records != null) {
            adapter.setRecords(income.records);
            adapter.notifyDataSetChanged();
        }
        packetNumText.setText(income.redPacketNum + "个红包未领取");
        if (packets != null) {
            packetAdapter.setPackets(packets);
            packetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * RedPacketAdapter reports a red packet to take (its row, value 0). Once taken, the Me tab's
     * count (ShowManager.redPacketNum) is read again and the page reloads.
     */
    @Override
    public void onValueChanged(int position, int value) {
        final RedPacket packet = packets.get(position);
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Sets the packet's state to 1. The count is re-read only after a successful
                // update, so the Me tab's number follows the claim.
                final boolean ok = dataManager.updateState((int) packet.id, 1);
                if (ok) {
                    dataManager.fetchRedPacketNum();
                }
                // hideLoading runs on every outcome; only a success reloads the page.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (ok) {
                            refresh(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same extras as IncomeActivity.onClickApply: the bound account, its name and the withdrawable
     * amount in fen.
     */
    public void onClickApply(View v) {
        // Before the first bind there is no account or amount to pass, so the tap is ignored.
        if (income == null) {
            return;
        }
        startActivity(new Intent(this, IncomeApplyActivity.class)
                .putExtra("account", income.zfbAct)
                .putExtra("name", income.zfbName)
                .putExtra("total", income.current));
    }
}
