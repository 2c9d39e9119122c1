/*
 * Shows the back-and-forth replies of one comment. The comment id from the extras is fetched in
 * the background with RecordRepository.getComments, and the list goes straight to the adapter.
 */
package com.qk.qingka.module.record;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.List;

import unnamed.RecordCommentUserAdapter;
import unnamed.RecordRepository;
import unnamed.ReplyItem;

/**
 * @ClassName: RecordCommentUserActivity
 * @Description: 一条评论的往来回复，RecordCommentAdapter 以 "id" 传入该评论的 id。
 */
public class RecordCommentUserActivity extends MyActivity {

    private long id;
    private RecordCommentUserAdapter adapter;

    @Override
    protected boolean checkIntent(Intent intent) {
        // A missing id reads as 0 and is still accepted.
        id = intent.getLongExtra("id", 0);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_record_comment_user);
    }

    @Override
    protected void initViews() {
        showTitleOnly("评论");
        ListView listView = (ListView) findViewById(R.id.lv_comment);
        adapter = new RecordCommentUserAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        return RecordRepository.getInstance().getComments(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        // There is no empty state; whatever list comes back is bound as it is.
        adapter.setItems((List<ReplyItem>) data);
        adapter.notifyDataSetChanged();
        closeLoading(null);
    }
}
