/*
 * Lists users who follow the current user, kept in RecordRepository's shared contacts list. Rows
 * report taps through onValueChanged: a mutual follow opens a chat, anyone else can be followed
 * back, and the row opens the profile. Stored contacts bind first, then a pull-refresh replaces
 * them and load-more appends, both on background tasks bound through the handler.
 */
package com.qk.qingka.module.record;

import android.content.Intent;
import android.os.Bundle;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.chat.ChatActivity;
import com.qk.qingka.view.xlist.XListView;

import unnamed.AppNavigator;
import unnamed.ContactAdapter;
import unnamed.FollowerInfo;
import unnamed.ChatDatabase;
import unnamed.OnValueChangedListener;
import unnamed.RecordRepository;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * @ClassName: RecordContactActivity
 * @Description: 联系人助手（系统账号 10006）：关注了我的人。互相关注的可直接私聊，其余可回关。
 */
public class RecordContactActivity extends MyActivity implements XListView.OnXListViewListener, OnValueChangedListener {

    private XListView contactList;
    private ContactAdapter contactAdapter;
    private RecordRepository contactManager;

    public RecordContactActivity() {
        this.contactManager = RecordRepository.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_record_contact);
    }

    @Override
    protected void initViews() {
        showTitleOnly("联系人助手");
        contactList = (XListView) findViewById(R.id.xlistview);
        contactList.setPullRefreshEnable(true);
        contactList.setPullLoadEnable(false);
        // The activity is passed as the adapter's OnValueChangedListener, so row taps arrive at
        // onValueChanged with the row position.
        contactAdapter = new ContactAdapter(this, this);
        contactList.setAdapter(contactAdapter);
        contactList.setXListViewListener(this);
    }

    @Override
    protected void initData() {
        // The stored contacts show at once; the refresh below replaces them with the server's.
        if (contactManager.loadContacts()) {
            bindContacts();
        }
        contactList.startRefresh();
        // Clears the count kept for system account 10006 once the page opens.
        RecordRepository.getInstance().clearNum(10006L);
    }

    private void bindContacts() {
        try {
            // Paging is on only after a non-empty bind; an empty list shows a toast and turns it
            // off. An exception while binding is printed and the rows stay.
            if (contactManager.contacts.size() == 0) {
                ToastUtils.show("还没有联系人");
                contactList.setPullLoadEnable(false);
                return;
            }
            contactAdapter.setItems(contactManager.contacts);
            contactAdapter.notifyDataSetChanged();
            contactList.setPullLoadEnable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean hasContact = contactManager.refreshContacts();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasContact) {
                            bindContacts();
                        } else {
                            // A refresh with no contacts only stops paging; rows already bound
                            // remain.
                            contactList.setPullLoadEnable(false);
                        }
                        contactList.stopLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onLoadMore() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final boolean hasContact = contactManager.loadMoreContacts();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasContact) {
                            // The whole shared list is rebound after load-more; when nothing more
                            // comes, a toast shows and paging stops until a non-empty bind turns
                            // it on again.
                            contactAdapter.setItems(contactManager.contacts);
                            contactAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show("没有更多记录");
                            contactList.setPullLoadEnable(false);
                        }
                        contactList.stopLoading();
                    }
                });
            }
        });
    }

    /**
     * which 1 is the state icon: chat with a mutual follow, otherwise follow back. which 2 is the
     * row: open the profile.
     */
    @Override
    public void onValueChanged(int position, int which) {
        // The position is checked against the current list, since a refresh or load-more may have
        // replaced the list since the row was drawn.
        if (contactManager.contacts == null || position >= contactManager.contacts.size()) {
            return;
        }
        // Kept final so the follow callback updates this same object.
        final FollowerInfo contact = contactManager.contacts.get(position);
        // Any which other than 1 or 2 is ignored.
        if (which == 1) {
            if (contact.both) {
                startActivity(new Intent(this, ChatActivity.class)
                        .putExtra("uid", contact.userId)
                        .putExtra("name", contact.name)
                        .putExtra("head", contact.avatarUrl));
            } else {
                // On success the contact becomes mutual in memory and in ChatDatabase and the row
                // redraws, so the next tap on the icon opens a chat; no second callback is given.
                AppNavigator.setFollow(this, contact.userId, true, new Runnable() {
                    @Override
                    public void run() {
                        contact.both = true;
                        ChatDatabase.setContactBoth(contact.userId, true);
                        contactAdapter.notifyDataSetChanged();
                    }
                }, null);
            }
        } else if (which == 2) {
            AppNavigator.openProfileWithName(this, contact.userId, contact.name);
        }
    }
}
