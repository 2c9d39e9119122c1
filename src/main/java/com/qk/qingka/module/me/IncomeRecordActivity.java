/*
 * Paged list of withdrawal records built on PagedListActivity, backed by ShowManager.orderRecords.
 * loadOrderRecords(false) fetches the first page, loadOrderRecords(true) appends the next, and the
 * adapter is always handed that shared list.
 */
package com.qk.qingka.module.me;

import android.widget.BaseAdapter;

import com.qk.qingka.R;

import java.util.List;

import unnamed.IncomeRecordAdapter;
import unnamed.IncomeRecordItem;

/**
 * 提现记录（分页，按最后一条的时间往后取）。
 */
public class IncomeRecordActivity extends PagedListActivity<IncomeRecordItem> {
    private IncomeRecordAdapter adapter;

    public IncomeRecordActivity() {
        super(R.layout.activity_income_record, "提现记录", "还没有提现记录");
    }

    @Override
    protected BaseAdapter createAdapter() {
        adapter = new IncomeRecordAdapter(activity);
        return adapter;
    }

    @Override
    protected Object loadInBackground() {
        // Null signals a failed first load. The rows themselves are read later through getRows.
        return dataManager.loadOrderRecords(false) ? dataManager.orderRecords : null;
    }

    @Override
    protected int loadNextPage() {
        // Counted before loading so growth can be detected. For example, 10 rows that stay 10 give
        // PAGE_EMPTY and turn off load-more, while 10 growing to 30 gives PAGE_ADDED.
        int count = dataManager.orderRecords.size();
        if (!dataManager.loadOrderRecords(true)) {
            return PAGE_FAILED;
        }
        return count == dataManager.orderRecords.size() ? PAGE_EMPTY : PAGE_ADDED;
    }

    @Override
    protected List<IncomeRecordItem> getRows() {
        return dataManager.orderRecords;
    }

    @Override
    protected void setAdapterRows(List<IncomeRecordItem> rows) {
        adapter.setItems(rows);
    }
}
