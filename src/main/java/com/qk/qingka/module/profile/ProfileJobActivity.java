/*
 * Picks an occupation in two steps on one ListView. showTrades lists the first entry of each
 * ProfileTagConstants.occupations row. A tap stores that row index in trade, and showJobs lists
 * the rest of the row. A second tap returns the result and finishes. trade decides both what a tap
 * means and what back does: back returns from the jobs to the trades before it leaves the screen.
 */
package com.qk.qingka.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProfileTagConstants;

/**
 * 选择职业：先选行业，再选该行业下的职业。以 RESULT_OK 带回 "tradeId"（行业，从 1 开始）和 "job"。
 */
public class ProfileJobActivity extends MyActivity {
    private ListView listView;
    // 已选的行业下标，-1 表示还在选行业
    private int trade = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_profile_job);
    }

    @Override
    protected void initViews() {
        showTitleOnly("职业");
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While trade is -1, a tap picks a trade; after that it picks a job. Example:
                // trade 2 and job row 0 return tradeId 3 and occupations[2][1].
                if (trade < 0) {
                    // position here is the trade's row in occupations.
                    trade = position;
                    showJobs();
                } else {
                    // occupations[trade][0] is the trade's own name, so jobs start at 1.
                    setResult(RESULT_OK, new Intent().putExtra("tradeId", trade + 1)
                            .putExtra("job", ProfileTagConstants.occupations[trade][position + 1]));
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        showTrades();
    }

    private void showTrades() {
        List<String> rows = new ArrayList<String>();
        for (String[] jobs : ProfileTagConstants.occupations) {
            rows.add(jobs[0]);
        }
        // Setting a new adapter swaps the whole list between trades and jobs.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void showJobs() {
        List<String> rows = new ArrayList<String>();
        String[] jobs = ProfileTagConstants.occupations[trade];
        // Starts at 1 to skip the trade name at index 0, so list row i maps back to index i + 1.
        for (int i = 1; i < jobs.length; i++) {
            rows.add(jobs[i]);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onBack(boolean backKey) {
        // Back from the job list returns to the trade list.
        if (trade >= 0) {
            // Reset before showTrades, so the next tap is read as a trade choice again.
            trade = -1;
            showTrades();
        } else {
            finish();
        }
    }
}
