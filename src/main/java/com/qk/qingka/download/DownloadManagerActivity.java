/*
 * Shows downloads on two swipeable pages: page 0 lists finished downloads through an adapter, and
 * page 1 holds one hand-built row per unfinished download inside a LinearLayout. initViews builds
 * the pager and finds the views. initData then loads the records, splits them into completedTasks
 * and unfinishedTasks and builds the rows, tagging each row with its download id so later code can
 * find it. While the activity is resumed, a local broadcast receiver updates rows from progress
 * intents and moves finished ones to page 0. The delete, cancel, select-all and bottom-delete
 * handlers form an edit mode that locks the pager, lets items be selected and deletes the selected
 * downloads.
 */
package com.qk.qingka.download;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.view.CustonViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigator;
import unnamed.DownloadDao;
import unnamed.DownloadFinishAdapter;
import unnamed.DownloadHelper;
import unnamed.DownloadInfo;
import unnamed.DownloadTypes;
import unnamed.LogUtils;
import unnamed.MessageSettings;
import unnamed.StorageUtils;
import unnamed.SystemUtils;
import unnamed.ViewPagerAdapter;

public class DownloadManagerActivity extends MyActivity {

    private View deleteButton;
    private View cancelButton;
    private View bottomBar;
    /**
     * Tab views in page order, index 0 for finished and 1 for unfinished. The tab whose index
     * matches the current page is the disabled one.
     */
    private List < View > menuViews;
    /**
     * Holds page 1's rows. Its children and unfinishedTasks are kept in step, and each child is
     * tagged with the matching download id.
     */
    private LinearLayout listLayout;
    private CustonViewPager viewPager;
    private View completedPage;
    private    View unfinishedPage;

    /**
     * Finished downloads in display order. The receiver inserts newly finished ones at index 0.
     */
    private List < DownloadInfo > completedTasks;
    private List < DownloadInfo > unfinishedTasks;
    private ListView completedListView;
    private DownloadFinishAdapter completedAdapter;
    private TextView bottomText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_download_manager);
    }


    @Override
    protected void initViews() {
        showTitleOnly("下载管理");

        deleteButton =  findViewById(R.id.v_delete);
        cancelButton =  findViewById(R.id.v_cancel);

        menuViews = new ArrayList < View > ();
        menuViews.add(findViewById(R.id.v_menu_0));
        menuViews.add(findViewById(R.id.v_menu_1));

        viewPager = (CustonViewPager) findViewById(R.id.viewpager);
        List < View > pagerViews = new ArrayList < View > ();
        completedPage = getLayoutInflater().inflate(R.layout.page_download_manager_0, null);

        unfinishedPage = getLayoutInflater().inflate(R.layout.page_download_manager_1, null);

        pagerViews.add(completedPage);
        pagerViews.add(unfinishedPage);
        viewPager.setAdapter(new ViewPagerAdapter(pagerViews));

        // Only onPageScrollStateChanged and onPageSelected have bodies. The first maps 0/1 onto
        // isOnSecondPage, and onPageSelected re-enables the tabs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
                switch (arg0) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        isOnSecondPage = false;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isOnSecondPage = true;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                for (int i = 0; i < menuViews.size(); i++) {
                    menuViews.get(i).setEnabled(i != arg0);
                }

            }
        });

        listLayout = (LinearLayout) unfinishedPage.findViewById(R.id.v_list);
        completedListView = (ListView) completedPage.findViewById(R.id.lv_list);
        bottomText  = (TextView)findViewById(R.id.tv_bottom);

        bottomBar = findViewById(R.id.v_bottom);
        // The bottom bar is visible only in edit mode, and onClickMenu0 and onClickMenu1 test its
        // visibility to tell whether edit mode is on.
        bottomBar.setVisibility(View.GONE);
    }


    /**
     * Writes the total and available bytes of the external storage directory into the footer. It
     * is called on resume and after anything that adds or deletes a finished file.
     */
    private void cleanup(){
        long availableBytes = StorageUtils.getAvailableBytes(AppNavigator.getExternalDir());
        long totalBytes = StorageUtils.getTotalBytes(AppNavigator.getExternalDir());
        bottomText.setText("共" + SystemUtils.formatFileSize(totalBytes) + "/可用" + SystemUtils.formatFileSize(availableBytes));
    }

    @Override
    protected void initData() {
        // Page 0 starts selected, and onPageSelected fires only on a change, so page 0's tab has
        // to be disabled here by hand.
        menuViews.get(0).setEnabled(false);

        List < DownloadInfo > downloadInfos = new ArrayList < DownloadInfo > ();
        // Records from both queries are merged into one list before being split by state.
        downloadInfos.addAll(DownloadDao.getDownloadInfos(1));
        downloadInfos.addAll(DownloadDao.getDownloadInfos(2));

        completedTasks = new ArrayList < DownloadInfo > ();
        unfinishedTasks = new ArrayList < DownloadInfo > ();

        for (DownloadInfo downloadInfo : downloadInfos) {
            LogUtils.info(className, downloadInfo.toString());
            // state 3: download finished
            if (downloadInfo.state == 3) {
                // A finished record whose file check fails is deleted and not shown, so page 0
                // lists only downloads that DownloadHelper still reports as downloaded.
                if (!DownloadHelper.isDownloaded(downloadInfo.id, downloadInfo.url)) {
                    DownloadHelper.deleteDownload(downloadInfo.id, downloadInfo.url);
                    continue;
                } else {
                    completedTasks.add(downloadInfo);
                    LogUtils.info(className, "load right:" + downloadInfo.toString());
                }
            } else {
                // The stored byte count is replaced with the figure DownloadHelper reports, so
                // each row starts from that value.
                downloadInfo.downloadedSize = DownloadHelper.getDownloadedSize(downloadInfo.id, downloadInfo.url);
                unfinishedTasks.add(downloadInfo);
                LogUtils.info(className, "load left:" + downloadInfo.toString());
            }

        }

        if (completedTasks.size() == 0) {
            showError(completedPage, 0, "还没有下载任何节目");
        }

        completedAdapter = new DownloadFinishAdapter(activity);
        completedListView.setAdapter(completedAdapter);
        completedAdapter.setItems(completedTasks);

        for (final DownloadInfo downloadInfo: unfinishedTasks) {
            // State 2 is treated as paused, and such a row gets the start icon, the grey progress
            // drawable and grey text. Any other unfinished state gets the pause icon and the
            // orange look.
            final boolean isPaused = downloadInfo.state == 2;

            View contentView = getLayoutInflater().inflate(R.layout.activity_download_manager, null);
            // The freshly inflated layout serves only as the root for layout params. Because
            // attachToRoot is false, the row is not added to that root; it is attached to
            // listLayout further down.
            View itemView = getLayoutInflater().inflate(R.layout.item_download, (ViewGroup) contentView, false);

            final ImageView selectView = (ImageView) itemView.findViewById(R.id.iv_select);
            selectView.setVisibility(View.GONE);
            itemView.findViewById(R.id.v_state).setBackgroundResource(isPaused ? R.drawable.ic_download_start : R.drawable.ic_download_pause);
            itemView.findViewById(R.id.v_course_tag).setVisibility(downloadInfo.type == DownloadTypes.COURSE ? View.VISIBLE : View.GONE);
            TextView tv1 = (TextView) itemView.findViewById(R.id.tv_name);
            tv1.setText(downloadInfo.name);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pb_download);

            Drawable progressDrawable = isPaused ? getResources().getDrawable(R.drawable.bg_download_progressbar_n) : getResources().getDrawable(R.drawable.bg_download_progressbar_s);

            // The new drawable takes the old one's bounds, so swapping it in keeps the bar's
            // drawing area unchanged.
            progressDrawable.setBounds(progressBar.getProgressDrawable().getBounds());
            progressBar.setProgressDrawable(progressDrawable);
            LogUtils.info(className, (int)(downloadInfo.downloadedSize / 1024) + " - " + (int)(downloadInfo.totalSize / 1024));

            // ProgressBar takes int values, so sizes are scaled to KB before the cast. Example:
            // 52,428,800 total bytes and 10,485,760 downloaded give max 51200 and progress 10240,
            // and the label reads 10.0M/50.0M.
            progressBar.setMax((int)(downloadInfo.totalSize / 1024));
            progressBar.setProgress((int)(downloadInfo.downloadedSize / 1024));
            TextView tv2 = (TextView) itemView.findViewById(R.id.tv_size);
            tv2.setTextColor(isPaused ? 0xff999999 : 0xffff9000);
            tv2.setText(String.format("%.1f", downloadInfo.downloadedSize / 1024.0 / 1024.0) + "M/" + String.format("%.1f", downloadInfo.totalSize / 1024.0 / 1024.0) + "M");

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap only toggles selection. Otherwise a paused row (state 2)
                    // resumes and any other state pauses.
                    if (downloadInfo.editable) {
                        downloadInfo.selected = !downloadInfo.selected;
                        selectView.setImageResource(downloadInfo.selected ? R.drawable.ic_download_delete_s : R.drawable.ic_download_delete_n);
                    } else if (downloadInfo.state == 2) {
                        if (SystemUtils.checkNetwork(activity, true)) {
                            // Resumes at once when the network-download switch is off or Wi-Fi is
                            // connected. With the switch on and no Wi-Fi, a dialog asks first, and
                            // only its right button resumes. Nothing happens if checkNetwork
                            // fails.
                            if (!MessageSettings.isNetworkDownloadSwitch() ||
                                    (MessageSettings.isNetworkDownloadSwitch() && SystemUtils.isWifiConnected(activity))) {
                                DownloadHelper.resumeDownload(activity, downloadInfo);
                            } else {
                                final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                                dialog.getWindow().setContentView(R.layout.dialog_network_download_prompt);
                                dialog.setCancelable(true);
                                dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        DownloadHelper.resumeDownload(activity, downloadInfo);
                                    }
                                });
                                dialog.show();
                            }
                        }


                    } else {
                        DownloadHelper.pauseDownload(downloadInfo);
                    }
                }
            });
            // The id tag is the key the receiver and onClickBottomDelete pass to findViewWithTag.
            // The tag and the lookup both box the same long, so Long equality matches them.
            itemView.setTag(downloadInfo.id);
            listLayout.addView(itemView);
        }
        // Rows are counted after the loop, so the empty message appears only when there are no
        // unfinished downloads at all.
        if (listLayout.getChildCount() == 0) {
            showError(unfinishedPage, 0, "木有正在下载的节目");
        }
    }


    /**
     * Applies progress broadcasts to page 1. It returns early unless the intent has an action, a
     * supported TYPE and a positive ID, and it acts only after initData has built unfinishedTasks
     * and listLayout exists.
     */
    class DownloadReceiver extends BroadcastReceiver {

        private DownloadReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || unfinishedTasks == null || listLayout == null ||
                    TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            int type = intent.getIntExtra("TYPE", 0);
            if (!DownloadTypes.isSupported(type)) {
                return;
            }
            long itemId = intent.getLongExtra("ID", 0);
            if (itemId <= 0) {
                return;
            }
            // Only the first task with the matching id is handled. The break at the end of the
            // loop body exits the for-each, so iteration never continues after case 3 removes the
            // task from the list.
            for (DownloadInfo downloadInfo: unfinishedTasks) {
                if (downloadInfo == null || downloadInfo.id != itemId) {
                    continue;
                }

                View itemView = listLayout.findViewWithTag(downloadInfo.id);
                if (itemView == null) {
                    return;
                }

                ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pb_download);

                // A missing STATE gives -1, which reaches the default branch, so only state and
                // speed are stored.
                int state = intent.getIntExtra("STATE", -1);
                long size = intent.getLongExtra("SIZE", 0);
                long totalSize = intent.getLongExtra("TOTAL", 1);

                long currentBandwidth = intent.getLongExtra("SPEED", 0);

                // State and speed are stored before the switch for every value. Even an unhandled
                // state therefore replaces the task's state, which the row's click handler reads
                // later.
                downloadInfo.state = state;
                downloadInfo.speed = currentBandwidth;
                switch (state) {
                    // Running: sizes are taken from the intent. Speed shows in whole KB from 1024
                    // B/s up and in bytes below that; for example 2560 shows 2K/S and 800 shows
                    // 800B/S.
                    case 1:
                        downloadInfo.downloadedSize = size;
                        downloadInfo.totalSize = totalSize;
                        itemView.findViewById(R.id.v_state).setBackgroundResource(R.drawable.ic_download_pause);
                        Drawable progressDrawable = context.getResources().getDrawable(R.drawable.bg_download_progressbar_s);
                        progressDrawable.setBounds(progressBar.getProgressDrawable().getBounds());
                        progressBar.setProgressDrawable(progressDrawable);
                        progressBar.setMax((int)(downloadInfo.totalSize / 1024));
                        progressBar.setProgress((int)(downloadInfo.downloadedSize / 1024));
                        TextView tv1 = (TextView) itemView.findViewById(R.id.tv_size);
                        tv1.setTextColor(0xffff9000);
                        tv1.setText(String.format("%.1f", downloadInfo.downloadedSize / 1024.0 / 1024.0) + "M/" + String.format("%.1f", downloadInfo.totalSize / 1024.0 / 1024.0) + "M");
                        TextView tv2 = (TextView) itemView.findViewById(R.id.tv_speed);
                        tv2.setText((downloadInfo.speed >= 1024) ? (downloadInfo.speed / 1024 + "K/S") : (downloadInfo.speed + "B/S"));
                        break;
                    // SIZE and TOTAL are not read here, so the bar keeps the stored sizes while
                    // showing the running look and zero speed.
                    case 0:
                        itemView.findViewById(R.id.v_state).setBackgroundResource(R.drawable.ic_download_pause);
                        Drawable progressDrawable1 = context.getResources().getDrawable(R.drawable.bg_download_progressbar_s);
                        progressDrawable1.setBounds(progressBar.getProgressDrawable().getBounds());
                        progressBar.setProgressDrawable(progressDrawable1);
                        progressBar.setMax((int)(downloadInfo.totalSize / 1024));
                        progressBar.setProgress((int)(downloadInfo.downloadedSize / 1024));
                        TextView tv3 = (TextView) itemView.findViewById(R.id.tv_size);
                        tv3.setTextColor(0xffff9000);
                        tv3.setText(String.format("%.1f", downloadInfo.downloadedSize / 1024.0 / 1024.0) + "M/" + String.format("%.1f", downloadInfo.totalSize / 1024.0 / 1024.0) + "M");
                        TextView tv4 = (TextView) itemView.findViewById(R.id.tv_speed);
                        tv4.setText("0B/S");
                        break;
                    // Paused: stores the sizes, switches to the start icon and grey look, and
                    // clears the speed text.
                    case 2:
                        downloadInfo.downloadedSize = size;
                        downloadInfo.totalSize = totalSize;
                        itemView.findViewById(R.id.v_state).setBackgroundResource(R.drawable.ic_download_start);
                        Drawable progressDrawable2 = context.getResources().getDrawable(R.drawable.bg_download_progressbar_n);
                        progressDrawable2.setBounds(progressBar.getProgressDrawable().getBounds());
                        progressBar.setProgressDrawable(progressDrawable2);
                        progressBar.setMax((int)(downloadInfo.totalSize / 1024));
                        progressBar.setProgress((int)(downloadInfo.downloadedSize / 1024));
                        TextView tv5 = (TextView) itemView.findViewById(R.id.tv_size);
                        tv5.setTextColor(0xff999999);
                        tv5.setText(String.format("%.1f", downloadInfo.downloadedSize / 1024.0 / 1024.0) + "M/" + String.format("%.1f", downloadInfo.totalSize / 1024.0 / 1024.0) + "M");
                        TextView tv6 = (TextView) itemView.findViewById(R.id.tv_speed);
                        tv6.setText("");

                        break;
                    // Finished: the task moves to the head of page 0 and its row and list entry
                    // are removed. It is marked non-editable only when page 0 is the current page;
                    // otherwise it keeps its editable flag.
                    case 3:
                        downloadInfo.selected = false;
                        if (viewPager.getCurrentItem() == 0) {
                            downloadInfo.editable = false;
                        }
                        completedTasks.add(0, downloadInfo);
                        completedAdapter.notifyDataSetChanged();

                        // If this was the last row, the empty message appears on page 1.
                        // closeLoading is then called on page 0, which now has at least one item,
                        // and the storage footer is refreshed for the new file.
                        listLayout.removeView(itemView);
                        unfinishedTasks.remove(downloadInfo);
                        if (listLayout.getChildCount() == 0) {
                            showError(unfinishedPage, 0, "木有正在下载的节目");
                        }
                        closeLoading(completedPage);

                        cleanup();
                        break;
                    default:
                        break;
                }
                break;
            }
        }
    }

    /**
     * Set by the pager listener: true while a drag is in progress and false once scrolling is
     * idle. onClickDelete ignores taps while it is true.
     */
    private boolean isOnSecondPage;

    /**
     * Both tab handlers do nothing in edit mode, so the page cannot change while items are
     * selected.
     */
    public void onClickMenu0(View view) {
        if (bottomBar.getVisibility() == View.VISIBLE) {
            return;
        }
        viewPager.setCurrentItem(0);
    }

    public void onClickMenu1(View view) {
        if (bottomBar.getVisibility() == View.VISIBLE) {
            return;
        }
        viewPager.setCurrentItem(1);
    }

    /**
     * Enters edit mode for the current page only, making each task editable with its selection
     * cleared. Page 0 redraws through its adapter, while page 1's rows get their unselected marks
     * set by hand. The delete button swaps for cancel, the bottom bar appears and swiping is
     * locked.
     */
    public void onClickDelete(View view) {

        if (isOnSecondPage)
           return;
        if (viewPager.getCurrentItem() == 0) {
            for (DownloadInfo downloadInfo: completedTasks) {
                downloadInfo.editable = true;
                downloadInfo.selected = false;
            }
            completedAdapter.notifyDataSetChanged();
        } else {
            for (DownloadInfo downloadInfo: unfinishedTasks) {
                downloadInfo.editable = true;
                downloadInfo.selected = false;
            }
            for (int i = 0; i < listLayout.getChildCount(); i++) {
                View itemView = listLayout.getChildAt(i);
                ImageView selectView = (ImageView) itemView.findViewById(R.id.iv_select);
                selectView.setImageResource(R.drawable.ic_download_delete_n);
                selectView.setVisibility(View.VISIBLE);
            }
        }
        deleteButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        viewPager.setCanSlide(false);
    }

    /**
     * Leaves edit mode for the current page. Task selections stay set but are cleared again the
     * next time edit mode starts. The view argument is not read, so onClickBottomDelete calls this
     * with null.
     */
    public void onClickCancel(View view) {
        if (viewPager.getCurrentItem() == 0) {
            for (DownloadInfo downloadInfo: completedTasks) {
                downloadInfo.editable = false;
            }
            completedAdapter.notifyDataSetChanged();
        } else {
            for (DownloadInfo downloadInfo: unfinishedTasks) {
                downloadInfo.editable = false;
            }
            for (int i = 0; i < listLayout.getChildCount(); i++) {
                View itemView = listLayout.getChildAt(i);
                itemView.findViewById(R.id.iv_select).setVisibility(View.GONE);
            }
        }
        deleteButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        viewPager.setCanSlide(true);
    }

    /**
     * Marks every task on the current page as selected. Page 1's row icons are updated directly
     * because those rows are not backed by an adapter.
     */
    public void onClickBottomAll(View view) {
        if (viewPager.getCurrentItem() == 0) {
            for (DownloadInfo downloadInfo: completedTasks) {
                downloadInfo.selected = true;
            }
            completedAdapter.notifyDataSetChanged();
        } else {
            for (DownloadInfo downloadInfo: unfinishedTasks) {
                downloadInfo.selected = true;
            }

            for (int i = 0; i < listLayout.getChildCount(); i++) {
                View itemView = listLayout.getChildAt(i);
                ImageView selectView = (ImageView) itemView.findViewById(R.id.iv_select);
                selectView.setImageResource(R.drawable.ic_download_delete_s);
            }
        }
    }

    /**
     * Deletes the selected downloads on the current page. Both loops run from the end so remove(i)
     * never skips an entry, and page 1 also removes each row by its id tag. Afterwards edit mode
     * is closed and the storage footer is refreshed.
     */
    public void onClickBottomDelete(View view) {
        if (viewPager.getCurrentItem() == 0) {
            for (int i = completedTasks.size() - 1; i >= 0; i--) {
                DownloadInfo downloadInfo = completedTasks.get(i);
                if (downloadInfo.selected) {
                    DownloadHelper.deleteDownload(downloadInfo.id, downloadInfo.url);
                    completedTasks.remove(i);
                }
            }
            completedAdapter.notifyDataSetChanged();

            if (completedTasks.size() == 0) {
                showError(completedPage, 0, "还没有下载任何节目");
            }
        } else {
            for (int i = unfinishedTasks.size() - 1; i >= 0; i--) {
                DownloadInfo downloadInfo = unfinishedTasks.get(i);
                if (downloadInfo.selected) {
                    DownloadHelper.deleteDownload(downloadInfo.id, downloadInfo.url);
                    unfinishedTasks.remove(i);
                    listLayout.removeView(listLayout.findViewWithTag(downloadInfo.id));
                }
            }

            if (listLayout.getChildCount() == 0) {
                showError(unfinishedPage, 0, "木有正在下载的节目");
            }
        }
        onClickCancel(null);
        cleanup();
    }

    /**
     * Resumes every unfinished task under the same rule as a single row: it stops if checkNetwork
     * fails, and it asks first when the network-download switch is on and Wi-Fi is off.
     */
    public void onClickAllStart(View view) {
        if (!SystemUtils.checkNetwork(activity, true)) {
            return;
        }
        if (MessageSettings.isNetworkDownloadSwitch() && !SystemUtils.isWifiConnected(activity)) {
            final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.getWindow().setContentView(R.layout.dialog_network_download_prompt);
            dialog.setCancelable(true);
            dialog.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    for (DownloadInfo downloadInfo: unfinishedTasks) {
                        DownloadHelper.resumeDownload(activity, downloadInfo);
                    }
                }
            });
            dialog.show();
        } else {
            for (DownloadInfo downloadInfo: unfinishedTasks) {
                DownloadHelper.resumeDownload(activity, downloadInfo);
            }
        }
    }

    /**
     * Rows are not changed here; they change only when the receiver gets the matching broadcasts.
     */
    public void onClickAllPause(View view) {
        for (DownloadInfo downloadInfo: unfinishedTasks) {
            DownloadHelper.pauseDownload(downloadInfo);
        }
    }

    /**
     * The receiver is created once, registered for the action com.qk.download on each resume and
     * unregistered in onPause, so rows follow broadcasts only while the activity is in front.
     * Registration errors are printed and otherwise ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (downloadReceiver == null)
           downloadReceiver = new DownloadReceiver();
        try {
            LocalBroadcastManager.getInstance(activity).registerReceiver(downloadReceiver, new IntentFilter("com.qk.download"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        cleanup();
    }
    private  DownloadReceiver downloadReceiver;
    @Override
    protected void onPause() {
        if (downloadReceiver != null)
        {
            try {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }
}
