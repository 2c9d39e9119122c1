/*
 * Runs a two-tab search screen backed by the RecommendManager instance: tab 0 searches users by
 * number or nickname, tab 1 searches programs, and searchType holds the current tab. Typing
 * fetches suggestions on a TimedExecutor worker, and showSuggestions drops them if the text or tab
 * changed in the meantime. cleanup starts a search, guarded by the searching flag, records the
 * keyword in a history list saved through AppSettings, and shows a result page or an empty prompt.
 * onLoadMore pages further results using the saved keyword. Code that sets the input text itself
 * raises ignoreTextChange around setText, so the text watcher does not start a suggestion fetch
 * for it.
 */
package com.qk.qingka.module.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigator;
import unnamed.AppSettings;
import unnamed.RecommendManager;
import unnamed.SearchKeywordAdapter;
import unnamed.SearchProgramAdapter;
import unnamed.SearchUserAdapter;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.UserSummary;

/**
 * @ClassName: SearchActivity
 * @Description: 搜索页
 */
public class SearchActivity extends MyActivity implements XListView.OnXListViewListener {

    private EditText searchInput;
    private TextView leftTab;
    private View leftLine;
    private TextView rightTab;
    private View rightLine;
    private View keywordPanel;
    private View hotPanel;
    private TextView[] hotWordViews;
    private View historyView;
    private LinearLayout historyContainer;
    private View resultView;
    private XListView resultList;
    private TextView promptText;
    private View promptView;
    private ListView suggestList;
    /**
     * 1 means the program tab and any other value means the user tab; background results compare
     * their captured type against it to spot a tab change.
     */
    private int searchType;
    /**
     * Set by cleanup from the input, then reused by onLoadMore so later pages use the same query
     * even if the input changed.
     */
    private String keyword;
    private RecommendManager searchManager;
    /**
     * Stays false until recommendations have loaded once; until then refreshHotWords draws
     * nothing.
     */
    private boolean hotLoaded;
    private SearchUserAdapter userAdapter;
    private SearchProgramAdapter programAdapter;
    private SearchKeywordAdapter suggestAdapter;
    private List<String> historyList;
    /**
     * True while a search runs on the worker; cleanup ignores calls made during that time.
     */
    private boolean searching;
    /**
     * Raised just before code sets the input text; the text watcher then skips one suggestion
     * fetch and lowers it again.
     */
    private boolean ignoreTextChange;

    public SearchActivity() {
        this.searchManager = RecommendManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_search);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        // With no "type" extra the screen opens on the user tab (0).
        this.searchType = intent.getIntExtra("type", 0);
        return true;
    }

    @Override
    protected void initViews() {
        showTitleOnly(null);
        this.searchInput = (EditText) findViewById(R.id.et_keyword);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action or the Enter key runs the search; anything else is left to
                // default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                SearchActivity.this.cleanup();
                return true;
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptied text resets the screen through onClickClean; null is passed so that
                // method does not set the text again and restart the watcher.
                if (TextUtils.isEmpty(s)) {
                    SearchActivity.this.onClickClean(null);
                    return;
                } else if (SearchActivity.this.ignoreTextChange) {
                    // setText calls the watcher synchronously, so this branch runs while the
                    // caller's setText is still in progress.
                    SearchActivity.this.ignoreTextChange = false;
                    return;
                } else {
                    SearchActivity.this.suggestList.setVisibility(View.VISIBLE);
                    // The suggestion list is emptied at once, so old suggestions do not stay up
                    // while the new fetch runs.
                    SearchActivity.this.suggestAdapter.setKeywords(new ArrayList());
                    SearchActivity.this.suggestAdapter.notifyDataSetChanged();
                    final String newText = s.toString();
                    // Text and tab are captured now so showSuggestions can check they still match
                    // when the fetch returns.
                    final int type = SearchActivity.this.searchType;
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            final List<String> keywords = SearchActivity.this.searchManager.loadSearchKeywords(newText, type);
                            SearchActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Suggestions are applied on the UI thread; showSuggestions
                                    // discards them if the input or tab has changed since.
                                    SearchActivity.this.showSuggestions(newText, type, keywords);
                                }
                            });
                        }
                    });
                }
            }
        });
        this.leftTab = (TextView) findViewById(R.id.tv_left);
        this.leftLine = findViewById(R.id.v_left_line);
        this.rightTab = (TextView) findViewById(R.id.tv_right);
        this.rightLine = findViewById(R.id.v_right_line);
        this.keywordPanel = findViewById(R.id.v_keyword);
        this.hotPanel = findViewById(R.id.v_hot);
        // These panels start hidden until there is something to show.
        this.hotPanel.setVisibility(View.GONE);
        // Exactly six hot-word slots; refreshHotWords fills at most this many and hides the rest.
        this.hotWordViews = new TextView[6];
        this.hotWordViews[0] = (TextView) findViewById(R.id.tv_hot_1);
        this.hotWordViews[1] = (TextView) findViewById(R.id.tv_hot_2);
        this.hotWordViews[2] = (TextView) findViewById(R.id.tv_hot_3);
        this.hotWordViews[3] = (TextView) findViewById(R.id.tv_hot_4);
        this.hotWordViews[4] = (TextView) findViewById(R.id.tv_hot_5);
        this.hotWordViews[5] = (TextView) findViewById(R.id.tv_hot_6);
        this.historyView = findViewById(R.id.v_history);
        this.historyView.setVisibility(View.GONE);
        this.historyContainer = (LinearLayout) findViewById(R.id.llyt_history);
        this.resultView = findViewById(R.id.v_result);
        this.resultView.setVisibility(View.GONE);
        this.resultList = (XListView) findViewById(R.id.xlistview);
        // Pull-refresh is never used here; load-more is turned on only after a search returns more
        // than five results.
        this.resultList.setPullRefreshEnable(false);
        this.resultList.setPullLoadEnable(false);
        this.resultList.setXListViewListener(this);
        // Both adapters are created once and swapped into resultList according to the tab of each
        // search.
        this.userAdapter = new SearchUserAdapter(this.activity);
        this.programAdapter = new SearchProgramAdapter(this.activity);
        this.promptView = findViewById(R.id.v_prompt);
        this.promptView.setVisibility(View.GONE);
        this.promptText = (TextView) findViewById(R.id.tv_prompt);
        this.suggestList = (ListView) findViewById(R.id.lv_keyword);
        this.suggestList.setVisibility(View.GONE);
        this.suggestAdapter = new SearchKeywordAdapter(this.activity);
        this.suggestList.setAdapter(this.suggestAdapter);
        this.suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String keyword = (String) SearchActivity.this.suggestAdapter.getItem(position);
                if (!TextUtils.isEmpty(keyword)) {
                    // The flag keeps the programmatic setText from starting a suggestion fetch
                    // before cleanup searches for the chosen keyword.
                    SearchActivity.this.ignoreTextChange = true;
                    SearchActivity.this.searchInput.setText(keyword);
                    SearchActivity.this.ignoreTextChange = false;
                    SearchActivity.this.cleanup();
                }
            }
        });
        // force is true because checkIntent has already set searchType, and without it switchTab
        // would skip the first styling and the call to cleanup.
        switchTab(this.searchType, true);
    }

    @Override
    protected void initData() {
        // History is loaded synchronously; hot words follow only after the background recommend
        // load succeeds.
        loadHistory();
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // Hot words are drawn only if loadRecommend reports success and the activity is
                // not finishing.
                if (SearchActivity.this.searchManager.loadRecommend() && !SearchActivity.this.isFinishing()) {
                    SearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Passing true marks the hot data as loaded, so later calls with
                                // false, such as after clearing the input, can redraw it.
                                SearchActivity.this.refreshHotWords(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    public void onClickLeft(View v) {
        switchTab(0, false);
    }

    public void onClickRight(View v) {
        switchTab(1, false);
    }

    public void onClickSearch(View v) {
        cleanup();
    }

    public void onClickClean(View v) {
        // A click clears the text, and the watcher runs this reset once with null; the clicked
        // call then finishes the same steps.
        if (v != null) {
            this.searchInput.setText("");
        }
        this.suggestList.setVisibility(View.GONE);
        this.resultView.setVisibility(View.GONE);
        this.promptView.setVisibility(View.GONE);
        // The result adapter is removed and load-more turned off, so old results cannot be paged
        // after a reset.
        this.resultList.setAdapter(null);
        this.resultList.setPullLoadEnable(false);
        refreshHotWords(false);
        this.keywordPanel.setVisibility(View.VISIBLE);
        SystemUtils.showKeyboard(this.searchInput);
    }

    public void onClickHistory(View v) {
        if (this.historyList != null) {
            // The history is emptied in memory and in its view, and null is saved through
            // AppSettings.
            this.historyList.clear();
        }
        this.historyContainer.removeAllViews();
        this.historyView.setVisibility(View.GONE);
        AppSettings.setSearchHistory(null);
    }

    private void switchTab(int type, boolean force) {
        // Clicking the tab that is already selected does nothing unless force is set.
        if (this.searchType != type || force) {
            int visibility;
            this.searchType = type;
            TextView textView = this.leftTab;
            // The selected tab is black with its underline visible; the other is gray with its
            // underline gone.
            int color = this.searchType == 1 ? 0xFF999999 : 0xFF000000;
            textView.setTextColor(color);
            View view = this.leftLine;
            if (this.searchType == 1) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            view.setVisibility(visibility);
            textView = this.rightTab;
            color = this.searchType != 1 ? 0xFF999999 : 0xFF000000;
            textView.setTextColor(color);
            view = this.rightLine;
            if (this.searchType != 1) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            view.setVisibility(visibility);
            // The hint follows the tab: program names on tab 1, user number or nickname otherwise.
            this.searchInput.setHint(this.searchType == 1 ? "输入节目名称" : "输入情咖号或昵称");
            // The current text is searched again in the new tab. If a search is still running, the
            // searching flag drops this call, and that search's result handler sees the tab change
            // and searches again.
            cleanup();
        }
    }

    private void loadHistory() {
        this.historyList = AppSettings.getSearchHistory();
        int historyNum = this.historyList.size();
        if (historyNum > 0) {
            this.historyContainer.removeAllViews();
            // Runs from last to first because addHistoryView inserts each row at the top. For [a,
            // b, c], c is added, then b above it, then a, giving a, b, c, so row i matches list
            // index i.
            for (int i = historyNum - 1; i >= 0; i--) {
                addHistoryView(this.historyList.get(i));
            }
            this.historyView.setVisibility(View.VISIBLE);
            return;
        }
        this.historyView.setVisibility(View.GONE);
    }

    private void addHistoryView(final String keyword) {
        // Each row has a delete button and a keyword area; both handlers capture the keyword and
        // the row view.
        final View keywordTextView = View.inflate(this, R.layout.item_search_history, null);
        ((TextView) keywordTextView.findViewById(R.id.tv_keyword)).setText(keyword);
        keywordTextView.findViewById(R.id.v_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the first equal string from the list and this row from the container,
                // then saves the shorter list.
                SearchActivity.this.historyList.remove(keyword);
                SearchActivity.this.historyContainer.removeView(keywordTextView);
                if (SearchActivity.this.historyList.size() == 0) {
                    SearchActivity.this.historyView.setVisibility(View.GONE);
                }
                AppSettings.setSearchHistory(SearchActivity.this.historyList);
            }
        });
        keywordTextView.findViewById(R.id.v_keyword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag pattern as the suggestion click: the text is set without a suggestion
                // fetch, then a search starts.
                SearchActivity.this.ignoreTextChange = true;
                SearchActivity.this.searchInput.setText(keyword);
                SearchActivity.this.ignoreTextChange = false;
                SearchActivity.this.cleanup();
            }
        });
        // Index 0 puts the newest row on top, matching recordHistory, which adds to the front of
        // the list.
        this.historyContainer.addView(keywordTextView, 0);
    }

    private synchronized void showSuggestions(String keyword, int type, List<String> keywords) {
        try {
            // Applied only if the tab and input text still match the request and the result is not
            // empty; otherwise the emptied suggestion list stays.
            if (type == this.searchType && keyword.equals(this.searchInput.getText().toString()) && keywords != null && keywords.size() > 0) {
                this.suggestAdapter.setKeywords(keywords);
                this.suggestAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void refreshHotWords(boolean loadDataBefore) {
        // Only initData passes true, after loadRecommend has succeeded; from then on every call
        // draws.
        if (loadDataBefore) {
            this.hotLoaded = true;
        }
        if (!this.hotLoaded) {
            return;
        }
        final int type = this.searchType;
        // The program tab uses recommendKeywords and the user tab uses recommendUsers; both hold
        // UserSummary items whose name is shown.
        List<UserSummary> list = type == 1 ? this.searchManager.recommendKeywords : this.searchManager.recommendUsers;
        // At most one word per slot: there are six hot-word views.
        int hotNum = Math.min(list.size(), this.hotWordViews.length);
        // With no hot entries for this tab the whole panel is hidden.
        if (hotNum == 0) {
            this.hotPanel.setVisibility(View.GONE);
            return;
        }
        int i;
        for (i = 0; i < hotNum; i++) {
            final UserSummary keyword = list.get(i);
            this.hotWordViews[i].setText(keyword.name);
            this.hotWordViews[i].setVisibility(View.VISIBLE);
            this.hotWordViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the program tab a hot word fills the input and starts a search. On the
                    // user tab the name is saved to history and that user's profile opens by uid
                    // and name.
                    if (type == 1) {
                        SearchActivity.this.ignoreTextChange = true;
                        SearchActivity.this.searchInput.setText(keyword.name);
                        SearchActivity.this.ignoreTextChange = false;
                        SearchActivity.this.cleanup();
                        return;
                    }
                    SearchActivity.this.recordHistory(keyword.name);
                    AppNavigator.openProfileWithName((Context) SearchActivity.this.activity, keyword.uid, keyword.name);
                }
            });
            this.hotWordViews[i].setVisibility(View.VISIBLE);
            this.hotWordViews[i].setEnabled(true);
        }
        // Unused slots are made INVISIBLE and disabled, so they keep their place in the layout
        // and cannot be clicked.
        for (i = hotNum; i < 6; i++) {
            this.hotWordViews[i].setVisibility(View.INVISIBLE);
            this.hotWordViews[i].setEnabled(false);
        }
        // With three or fewer words, slots 4 and 5 are set to GONE instead of INVISIBLE. For
        // hotNum 3, slot 3 stays INVISIBLE and slots 4 and 5 are GONE.
        if (hotNum <= 3) {
            for (i = 4; i < 6; i++) {
                this.hotWordViews[i].setVisibility(View.GONE);
            }
        }
        this.hotPanel.setVisibility(View.VISIBLE);
    }

    private void recordHistory(String keyword) {
        // Linear search for the keyword; index ends equal to the list size if it is not found.
        int index = 0;
        for (String history : this.historyList) {
            if (history.equals(keyword)) {
                break;
            }
            index++;
        }
        if (index < this.historyList.size()) {
            // A keyword already at the top changes nothing and is not saved again.
            if (index == 0) {
                return;
            }
            // An older copy is removed from both list and container at the same index, since rows
            // are kept in list order, and is then re-added at the front.
            this.historyList.remove(index);
            this.historyContainer.removeViewAt(index);
        }
        // New and repeated keywords go to the front; no size limit is applied here.
        this.historyList.add(0, keyword);
        addHistoryView(keyword);
        this.historyView.setVisibility(View.VISIBLE);
        AppSettings.setSearchHistory(this.historyList);
    }

    private synchronized void cleanup() {
        if (!this.searching) {
            // The flag is raised before any other step and is cleared either on the empty-input
            // path or in the UI callback after the search.
            this.searching = true;
            SystemUtils.hideKeyboard(this.activity);
            this.keyword = this.searchInput.getText().toString();
            // Empty input runs no search; the hot words and keyword panel return and the flag is
            // cleared at once.
            if (TextUtils.isEmpty(this.keyword)) {
                refreshHotWords(false);
                this.keywordPanel.setVisibility(View.VISIBLE);
                this.searching = false;
            } else {
                showLoadingMessage("正在搜索中...");
                // The keyword goes into history when the search starts, whatever the result.
                recordHistory(this.keyword);
                final int type = this.searchType;
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // searchPage is reset to 0 before the first page is loaded; onLoadMore
                        // calls loadSearchPage without resetting it.
                        SearchActivity.this.searchManager.searchPage = 0;
                        final boolean hasData = SearchActivity.this.searchManager.loadSearchPage(SearchActivity.this.keyword, type);
                        AppNavigator.runWithMinDuration(this, 500L);
                        SearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is cleared first so the repeat search for a changed tab
                                // is not dropped by the guard in cleanup.
                                SearchActivity.this.searching = false;
                                SearchActivity.this.hideLoading();
                                if (type != SearchActivity.this.searchType) {
                                    // The tab changed while this search ran; search again for the current tab.
                                    SearchActivity.this.cleanup();
                                    return;
                                }
                                boolean canLoadMore = true;
                                SearchActivity.this.suggestList.setVisibility(View.GONE);
                                SearchActivity.this.keywordPanel.setVisibility(View.GONE);
                                SearchActivity.this.resultView.setVisibility(View.VISIBLE);
                                if (hasData) {
                                    SearchActivity.this.promptView.setVisibility(View.GONE);
                                    XListView listView;
                                    if (SearchActivity.this.searchType == 1) {
                                        SearchActivity.this.programAdapter.setPrograms(SearchActivity.this.searchManager.searchPrograms);
                                        SearchActivity.this.resultList.setAdapter(SearchActivity.this.programAdapter);
                                        listView = SearchActivity.this.resultList;
                                        // Load-more is enabled only when more than five results
                                        // came back: 5 results leave it off, 6 turn it on.
                                        if (SearchActivity.this.searchManager.searchPrograms.size() <= 5) {
                                            canLoadMore = false;
                                        }
                                        listView.setPullLoadEnable(canLoadMore);
                                        return;
                                    }
                                    SearchActivity.this.userAdapter.setUsers(SearchActivity.this.searchManager.searchUsers);
                                    SearchActivity.this.resultList.setAdapter(SearchActivity.this.userAdapter);
                                    listView = SearchActivity.this.resultList;
                                    if (SearchActivity.this.searchManager.searchUsers.size() <= 5) {
                                        canLoadMore = false;
                                    }
                                    listView.setPullLoadEnable(canLoadMore);
                                    return;
                                }
                                // When there is no data the adapter is removed and an empty-state
                                // text for the tab is shown.
                                SearchActivity.this.resultList.setAdapter(null);
                                SearchActivity.this.resultList.setPullLoadEnable(false);
                                SearchActivity.this.promptText.setText(SearchActivity.this.searchType == 1 ? "你似乎来到了一片荒芜之地" : "这里一个人都没有");
                                SearchActivity.this.promptView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Left empty because pull-refresh is disabled on resultList.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                // The tab is read when the worker starts; the posted handler compares it with
                // searchType to drop a page that belongs to the old tab.
                final int type = SearchActivity.this.searchType;
                final boolean hasData = SearchActivity.this.searchManager.loadSearchPage(SearchActivity.this.keyword, type);
                AppNavigator.runWithShortDelay(this);
                SearchActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type != SearchActivity.this.searchType) {
                            // The tab changed while this page loaded; the new tab's search fills the list.
                            SearchActivity.this.resultList.stopLoading();
                            return;
                        }
                        // The adapter receives the whole results list from searchManager, and the
                        // new page is shown by notifyDataSetChanged.
                        if (hasData) {
                            if (SearchActivity.this.searchType == 1) {
                                SearchActivity.this.programAdapter.setPrograms(SearchActivity.this.searchManager.searchPrograms);
                                SearchActivity.this.programAdapter.notifyDataSetChanged();
                            } else {
                                SearchActivity.this.userAdapter.setUsers(SearchActivity.this.searchManager.searchUsers);
                                SearchActivity.this.userAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page turns off load-more, so the user cannot keep
                            // requesting pages past the end.
                            ToastUtils.show("无更多内容");
                            SearchActivity.this.resultList.setPullLoadEnable(false);
                        }
                        SearchActivity.this.resultList.stopLoading();
                    }
                });
            }
        });
    }
}
