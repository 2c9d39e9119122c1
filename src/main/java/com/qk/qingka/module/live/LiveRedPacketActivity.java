package com.qk.qingka.module.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.LiveRoomManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * Sends a red packet in the current live room: total gold, how many packets (at most "max_num")
 * and a title. The packet's id, gold and title go back to the room.
 */
public class LiveRedPacketActivity extends MyActivity {

    private EditText goldEdit;
    private EditText countEdit;
    private EditText titleEdit;
    private int maxNum;

    @Override
    protected boolean checkIntent(Intent intent) {
        maxNum = intent.getIntExtra("max_num", 0);
        return true;
    }

    @Override
    protected void initViews() {
        showTitleOnly("发红包");
        goldEdit = (EditText) findViewById(R.id.et_gold);
        countEdit = (EditText) findViewById(R.id.et_count);
        titleEdit = (EditText) findViewById(R.id.et_title);
    }

    public void onClickSubmit(View view) {
        final int gold = parse(goldEdit.getText().toString());
        final int count = parse(countEdit.getText().toString());
        final String title = TextUtils.isEmpty(titleEdit.getText()) ? "恭喜发财" : titleEdit.getText().toString();
        if (gold <= 0 || count <= 0) {
            ToastUtils.show("请输入金币数和个数");
            return;
        }
        if (maxNum > 0 && count > maxNum) {
            ToastUtils.show("红包个数不能超过" + maxNum);
            return;
        }
        if (gold > UserSession.gold) {
            ToastUtils.show("金币不足");
            return;
        }
        showLoadingDialog();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final int id = LiveRoomManager.getInstance().sendRedPacket(gold, count, title);
                hideLoading();
                if (id > 0) {
                    UserSession.gold -= gold;
                    setResult(RESULT_OK, new Intent().putExtra("id", id).putExtra("gold", gold).putExtra("title", title));
                    finish();
                }
            }
        });
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_live_red_packet);
    }
}
