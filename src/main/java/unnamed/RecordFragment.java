/*
 * Hosts the conversation list: RecordRepository supplies ConversationRecord entries that
 * RecordAdapter draws, and this fragment handles taps, long taps and change notices. A tap opens a
 * chat or a screen chosen by the record's uid. A long tap on any row but the first opens a
 * two-item dialog whose result comes back through onValueChanged to pin, unpin or delete. onNotify
 * from LiveMessageHandler and onResume both reload the records, and onFinish, reached through
 * MainActivity.tabFragments, scrolls to the top. initData must run before initListeners, because
 * initListeners attaches the adapter to the listView that initData looks up.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.module.chat.ChatActivity;
import com.qk.qingka.module.record.RecordCommentActivity;
import com.qk.qingka.module.record.RecordContactActivity;
import com.qk.qingka.module.record.RecordPraiseActivity;
import com.qk.qingka.msg.blackcard.BlackcardMsgActivity;
import com.qk.qingka.msg.center.CenterMsgActivity;
import com.qk.qingka.msg.dhfan.DHFanMsgActivity;
import com.qk.qingka.msg.football.FootballMsgActivity;
import com.qk.qingka.msg.hi.HiMsgActivity;
import com.qk.qingka.msg.radio.RadioMsgActivity;
import com.qk.qingka.msg.wallet.WalletMsgActivity;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends BaseFragment implements OnValueChangedListener, OnFinishListener, MessageListener {
    private RecordAdapter adapter;
    /**
     * Shared singleton, so records changed elsewhere appear here at the next reload.
     */
    private RecordRepository dataManager = RecordRepository.getInstance();
    private ListView listView;
    private List<String> popupItems;

    /**
     * id indexes the records from getRecords(false). Type 0 flips the record's top flag, type 1
     * removes it by uid and calls notifyCallListener(3), and any other type only redraws.
     */
    @Override
    public void onValueChanged(int id, int type) {
        ConversationRecord record = this.dataManager.getRecords(false).get(id);
        switch (type) {
            case 0:
                if (record.top) {
                    this.dataManager.updateRecordTop(record, false);
                    break;
                }
                this.dataManager.updateRecordTop(record, true);
                break;
            case 1:
                this.dataManager.removeRecord(record.uid);
                LiveMessageHandler.getInstance().notifyCallListener(3);
                break;
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onNotify(int type, String tab) {
        // Posted to mHandler so the adapter is changed on the handler's thread, whichever thread
        // sent the notice.
        this.mHandler.post(new Runnable() {
            public void run() {
                RecordFragment.this.adapter.setItems(RecordFragment.this.dataManager.getRecords(false));
                RecordFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {
        this.mRootView.findViewById(R.id.v_read).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppLog.logMessage("click_record_hlwd");
                // The redraw and refreshRedPoint(3) follow, so this list and the red point of tab 3
                // both show the cleared counts.
                RecordFragment.this.dataManager.clearNum(-1);
                RecordFragment.this.adapter.notifyDataSetChanged();
                MainActivity.refreshRedPoint(3);
            }
        });
        this.listView = (ListView) this.mRootView.findViewById(R.id.lv_record);
        // Reused across long taps; only item 0 is rewritten on each tap, from record.top, so the
        // label matches the record's current state.
        this.popupItems = new ArrayList();
        this.popupItems.add("置顶");
        this.popupItems.add("删除");
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, which RecordAdapter draws with the built-in icon, gets no menu, so
                // it cannot be pinned or deleted here. Returning true consumes the long tap in
                // both cases, so no normal click follows it.
                if (position > 0) {
                    ConversationRecord record = (ConversationRecord) RecordFragment.this.adapter.getItem(position);
                    RecordFragment.this.popupItems.set(0, record.top ? "取消置顶" : "置顶");
                    DialogHelper.showListDialog(RecordFragment.this.mActivity, true, position, RecordFragment.this.popupItems, RecordFragment.this).show();
                }
                return true;
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    ConversationRecord record = (ConversationRecord) RecordFragment.this.adapter.getItem(position);
                    LogUtils.info(RecordFragment.this.mTag, "onClick:" + record.toString());
                    // idType 0, or uid 10000 with any idType, opens ChatActivity with type, uid,
                    // name and head as extras. The other listed uids each map to one screen, and
                    // an unlisted uid with a nonzero idType does nothing.
                    if (record.idType == 0 || record.uid == 10000) {
                        Intent intent = new Intent(RecordFragment.this.mActivity, ChatActivity.class);
                        intent.putExtra("type", record.idType);
                        intent.putExtra("uid", record.uid);
                        intent.putExtra("name", record.name);
                        intent.putExtra("head", record.iconUrl);
                        RecordFragment.this.startActivity(intent);
                    } else if (record.uid == 10001) {
                        RecordFragment.this.startActivity(HiMsgActivity.class);
                    } else if (record.uid == 10003) {
                        RecordFragment.this.startActivity(WalletMsgActivity.class);
                    } else if (record.uid == 10005) {
                        RecordFragment.this.startActivity(CenterMsgActivity.class);
                    } else if (record.uid == 10006) {
                        RecordFragment.this.startActivity(RecordContactActivity.class);
                    } else if (record.uid == 10007) {
                        RecordFragment.this.startActivity(RadioMsgActivity.class);
                    } else if (record.uid == 10008) {
                        RecordFragment.this.startActivity(RecordPraiseActivity.class);
                    } else if (record.uid == 10009) {
                        RecordFragment.this.startActivity(RecordCommentActivity.class);
                    } else if (record.uid == 10010) {
                        RecordFragment.this.startActivity(DHFanMsgActivity.class);
                    } else if (record.uid == 10012) {
                        RecordFragment.this.startActivity(BlackcardMsgActivity.class);
                    } else if (record.uid == 10013) {
                        RecordFragment.this.startActivity(FootballMsgActivity.class);
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        this.adapter = new RecordAdapter(this.mActivity);
        // Registers as the unread listener and fills tab slot 3 of MainActivity.tabFragments, which
        // a second tap on the tab scrolls to the top through onFinish.
        this.adapter.setItems(this.dataManager.getRecords(true));
        this.listView.setAdapter(this.adapter);
        LiveMessageHandler.getInstance().unreadListener = this;
        MainActivity.tabFragments[3] = this;
    }

    @Override
    public void onFinish() {
        // Returns listView to its first row.
        ProfileViewHelper.scrollListToTop(this.listView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.fragment_record);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from getRecords(true) each time the fragment resumes.
        this.adapter.setItems(this.dataManager.getRecords(true));
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Cleared so LiveMessageHandler stops sending notices to this fragment once its view is
        // destroyed; only initListeners sets it again.
        LiveMessageHandler.getInstance().unreadListener = null;
        super.onDestroyView();
    }
}
