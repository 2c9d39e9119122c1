/*
 * Builds the app's modal dialogs: fan-only icon prompts, a follow-cancel confirm, a report dialog,
 * a tappable list, course purchase and share sheets, and a text input sheet. The report dialog has
 * toggle options, a free-text reason and an optional single-choice row. Two moderation flows reuse
 * it with fixed duration labels, turn the 1-based choice it reports into a day count, and submit a
 * complaint through RelationRepository inside TimedExecutor while a loading message is up. The
 * ban, disable, buy and share builders call show() themselves; the others return the dialog to the
 * caller.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;
import com.qk.qingka.module.course.CourseShareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static builders; most methods look up views by id in a fixed layout and
 * attach anonymous click listeners that capture the dialog and the method's arguments.
 */
public class DialogHelper {

    public static Dialog showCancelFollowDialog(Activity ctx, View.OnClickListener listener) {
        // The vibrate call, with a duration argument of 500, runs when the dialog is built, before
        // it is returned and whether or not the caller shows it.
        SystemUtils.vibrate(ctx, 500L);
        PromptDialog dialog = new PromptDialog(ctx, true, null, "取消关注将失去铁杆粉丝的特权", "再想想",
                "仍要取消关注", listener, true);
        return dialog;
    }

    public static Dialog showReportDialog(Activity ctx, String userName, OnResultListener listener) {
        // Passing null reasons hides the type row, so the listener of this variant always receives
        // type 0.
        return showReportOptionsDialog(ctx, userName, null, listener);
    }

    public static Dialog showNotHostFanDialog(Activity ctx, String btnText, View.OnClickListener listener) {
        // Shares its pattern with the three other fan icon prompts below, differing only in the
        // message text: build the icon prompt, then bold the title and set its top margin to 88
        // dp.
        IconPromptDialog dialog = new IconPromptDialog(ctx, true, true, R.drawable.ic_dhfan_dialog, btnText, "您还不是主播的铁杆粉丝，\n无法完成签到哦~"
                , null, "成为TA的铁杆粉丝", listener, true);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.getPaint().setFakeBoldText(true);
        // The cast requires tv_title to sit inside a RelativeLayout; the margin is written into
        // the view's existing LayoutParams object.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        lp.topMargin = ScreenInfo.dpToPx(88);
        return dialog;
    }

    /**
     * Report dialog that is returned unshown. The result string is each ticked option label
     * followed by '#', then the typed text with '#' removed. For example, ticking options 1 and 3
     * and typing a#b gives label1#label3#ab. When reasons is non-empty, a single-choice row shows
     * up to its first three entries, and entries past the third are ignored.
     */
    public static Dialog showReportOptionsDialog(Activity ctx, String userName, List<String> reasons,
                                                 OnResultListener listener) {
        final CustomDialog dialog = new CustomDialog(ctx, true, R.layout.dialog_prompt_comment_report);
        // The userName is wrapped into the title text; when it is null or empty the layout's own
        // title stays.
        if (!TextUtils.isEmpty(userName)) {
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
            tvTitle.setText("您" + userName + "的原因：");
        }

        final View vSelect1 = dialog.findViewById(R.id.v_select_1);
        final View vSelect2 = dialog.findViewById(R.id.v_select_2);
        final View vSelect3 = dialog.findViewById(R.id.v_select_3);
        final TextView tvSelect1 = (TextView) dialog.findViewById(R.id.tv_select_1);
        final TextView tvSelect2 = (TextView) dialog.findViewById(R.id.tv_select_2);
        final TextView tvSelect3 = (TextView) dialog.findViewById(R.id.tv_select_3);
        // The three option rows toggle independently, so any combination, including none, can be
        // ticked.
        vSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vSelect1.setSelected(!vSelect1.isSelected());
            }
        });
        vSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vSelect2.setSelected(!vSelect2.isSelected());
            }
        });
        vSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vSelect3.setSelected(!vSelect3.isSelected());
            }
        });

        final EditText etReason = (EditText) dialog.findViewById(R.id.et_reason);

        // Cancel closes without calling the listener.
        dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        final View vType = dialog.findViewById(R.id.v_type);
        final View vType1 = dialog.findViewById(R.id.v_type_1);
        final View vType2 = dialog.findViewById(R.id.v_type_2);
        final View vType3 = dialog.findViewById(R.id.v_type_3);
        final TextView tvType1 = (TextView) dialog.findViewById(R.id.tv_type_1);
        final TextView tvType2 = (TextView) dialog.findViewById(R.id.tv_type_2);
        final TextView tvType3 = (TextView) dialog.findViewById(R.id.tv_type_3);
        // The type row is shown only for a non-empty list, and its visibility later decides
        // whether the ok handler reports a type at all.
        if (reasons != null && reasons.size() > 0) {
            vType.setVisibility(View.VISIBLE);

            // The type rows act as radio buttons: each click selects its own row and clears the
            // other two, so at most one is ever selected.
            vType1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vType1.setSelected(true);
                    vType2.setSelected(false);
                    vType3.setSelected(false);
                }
            });
            // Preselecting the first row means a visible type row always has one selection, so the
            // reported type is at least 1.
            vType1.setSelected(true);
            tvType1.setText(reasons.get(0));

            if (reasons.size() >= 2) {
                vType2.setVisibility(View.VISIBLE);
                vType2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vType1.setSelected(false);
                        vType2.setSelected(true);
                        vType3.setSelected(false);
                    }
                });
                tvType2.setText(reasons.get(1));
            } else {
                // Hidden rows get no click listener and are never selected, so the reported type
                // never exceeds reasons.size(). With two reasons, for example, it is 1 or 2.
                vType2.setVisibility(View.GONE);
            }

            if (reasons.size() >= 3) {
                vType3.setVisibility(View.VISIBLE);
                vType3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vType1.setSelected(false);
                        vType2.setSelected(false);
                        vType3.setSelected(true);
                    }
                });
                tvType3.setText(reasons.get(2));
            } else {
                vType3.setVisibility(View.GONE);
            }
        } else {
            vType.setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built on each ok click from the current state of the views, so nothing carries
                // over between clicks.
                StringBuffer sb = new StringBuffer();
                if (vSelect1.isSelected()) {
                    sb.append(tvSelect1.getText().toString() + "#");
                }
                if (vSelect2.isSelected()) {
                    sb.append(tvSelect2.getText().toString() + "#");
                }
                if (vSelect3.isSelected()) {
                    sb.append(tvSelect3.getText() + "#");
                }
                // Stripping '#' from typed text keeps '#' only as the terminator after ticked
                // labels.
                if (etReason.length() > 0) {
                    sb.append(etReason.getText().toString().replace("#", ""));
                }
                String value = sb.toString();
                // Nothing ticked and nothing typed, or only '#' characters typed, leaves the
                // string empty; the dialog then stays open and shows a toast instead of calling
                // the listener.
                if (TextUtils.isEmpty(value)) {
                    ToastUtils.show("请填写原因");
                    return;
                }
                // The dialog is cancelled before the listener is called.
                dialog.cancel();

                // 1-based index of the selected type option, 0 when none is shown
                int type = 0;
                // The type is read only while the type row is visible, so a dialog built without
                // reasons reports 0 even though the hidden rows exist in the layout.
                if (vType.getVisibility() == View.VISIBLE) {
                    if (vType1.isSelected()) {
                        type = 1;
                    } else if (vType2.isSelected()) {
                        type = 2;
                    } else if (vType3.isSelected()) {
                        type = 3;
                    }
                }
                listener.onResult(value, type);
            }
        });
        return dialog;
    }

    /**
     * Vertical list with one tappable row per item, returned unshown. Tapping row i reports (key,
     * i) to the listener and then closes the dialog, where key is passed through unchanged. An
     * empty list yields a dialog with no rows.
     */
    public static Dialog showListDialog(Activity ctx, boolean cancellable, int key, List<String> items,
                                        OnValueChangedListener listener) {
        final CustomDialog dialog = new CustomDialog(ctx, cancellable, R.layout.dialog_list);

        LinearLayout vList = (LinearLayout) dialog.findViewById(R.id.v_list);
        int count = items.size();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        for (int i = 0; i < count; i++) {
            // Each row is inflated from its own layout with no parent and then added to v_list.
            View v = inflater.inflate(R.layout.item_dialog_list, null);
            TextView tvContent = (TextView) v.findViewById(R.id.tv_content);
            tvContent.setText(items.get(i));
            // The divider is hidden on the last row only, so a one-item list shows no divider.
            if (i == count - 1) {
                v.findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            vList.addView(v);
            // The loop index is copied into a final local so the anonymous listener can capture
            // this row's position.
            final int value = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onValueChanged(key, value);
                    dialog.cancel();
                }
            });
        }

        return dialog;
    }

    /**
     * Reuses the report dialog with three duration labels. The label is passed as userName, so it
     * becomes part of the title, and the optional toggles and typed text become the complaint
     * reason.
     */
    public static void showBanLiveDialog(final MyActivity activity, final long uid, final int type) {
        List<String> list = new ArrayList<>();
        list.add("7天");
        list.add("15天");
        list.add("永久");
        final Dialog dialog = showReportOptionsDialog(activity, "禁止直播", list, new OnResultListener() {
            @Override
            public void onResult(final String reason, int index) {
                int days = 0;
                // The type row always has three entries here, so index is 1 to 3: 1 maps to 7
                // days, 2 to 15, and 3 to -1. Any other value would leave days at 0.
                switch (index) {
                    case 1:
                        days = 7;
                        break;
                    case 2:
                        days = 15;
                        break;
                    case 3:
                        // permanent
                        days = -1;
                        break;
                }

                // The loading message is shown before the task is queued and is cancelled inside
                // the task, whether or not the submit succeeds.
                activity.showLoadingMessage("正在禁止直播...");
                final int finalDays = days;
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        // Passes uid, the caller's type, the fixed code 5, the reason, the day
                        // count and 0L in the last position, where the disable flow passes its
                        // targetId.
                        boolean success = RelationRepository.getInstance().submitComplaint(uid, type, 5, reason, finalDays, 0L);
                        if (success) {
                            ToastUtils.show("禁止直播成功");
                        }
                        activity.cancelLoading();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the ban dialog, with its own labels and code 4, plus a targetId and an optional
     * listener that runs after a successful submit.
     */
    public static void showDisableAccountDialog(final MyActivity activity, final long uid, final int type,
                                                final long targetId, final View.OnClickListener listener) {
        List<String> list = new ArrayList<>();
        list.add("3天");
        list.add("7天");
        list.add("15天");
        final Dialog dialog = showReportOptionsDialog(activity, "禁用账号", list, new OnResultListener() {
            @Override
            public void onResult(final String reason, int index) {
                int days = 0;
                // Index 1 maps to 3 days, 2 to 7, and 3 to 15, matching the order of the labels
                // added above.
                switch (index) {
                    case 1:
                        days = 3;
                        break;
                    case 2:
                        days = 7;
                        break;
                    case 3:
                        days = 15;
                        break;
                }

                activity.showLoadingMessage("正在禁用账号...");
                final int finalDays = days;
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final boolean success = RelationRepository.getInstance().submitComplaint(uid, type, 4, reason, finalDays, targetId);
                        // Result handling is posted with runOnUiThread, so the toast, the listener
                        // call and cancelLoading run on the main thread. The listener receives a
                        // null View, so it must not rely on its argument.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    ToastUtils.show("禁用账号成功");
                                    if (listener != null) {
                                        listener.onClick(null);
                                    }
                                }
                                activity.cancelLoading();
                            }
                        });
                    }
                });
            }
        });
        dialog.show();
    }


    /**
     * Full-screen purchase sheet that shows itself. Both pay buttons cancel the sheet and then
     * call PayManager.pay with the same arguments except the second one. Prices are integers
     * formatted by SystemUtils.formatFen.
     */
    public static void showCourseBuyDialog(final MyActivity activity, final long courseId, String courseName, int oldPrice,
                                           final int price, final PayCallback callback) {
        // ProgramPlayer's startOffset is set to courseId as soon as the sheet is built, even if
        // the user then cancels.
        ProgramPlayer.getInstance().startOffset = courseId;
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_course_buy);
        Window dialogWindow = dialog.getWindow();
        // Stretching the window to MATCH_PARENT in both directions makes the layout, including its
        // v_out area, span the screen.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        ((TextView) dialog.findViewById(R.id.tv_price)).setText(SystemUtils.formatFen(price, true, false));
        // The old price and its line view are shown only when oldPrice is positive and differs
        // from price. For example, oldPrice 1990 with price 990 shows both, while oldPrice 0, or
        // oldPrice equal to price, hides them.
        if (oldPrice > 0 && oldPrice != price) {
            ((TextView) dialog.findViewById(R.id.tv_price_old)).setText("原价" + SystemUtils.formatFen(oldPrice, true, false));
            dialog.findViewById(R.id.v_price_old_line).setVisibility(View.VISIBLE);
        } else {
            dialog.findViewById(R.id.tv_price_old).setVisibility(View.GONE);
            dialog.findViewById(R.id.v_price_old_line).setVisibility(View.GONE);
        }
        // An empty or null course name falls back to a fixed label, which is passed as both name
        // arguments of pay().
        final String payName = TextUtils.isEmpty(courseName) ? "购买课程" : courseName;

        View vZfb = dialog.findViewById(R.id.v_zfb);
        // Passes 1 as the second argument, where the v_wxzf handler passes 2, together with the
        // current user id, 1, courseId, the name twice and the price.
        vZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                PayManager.getInstance().pay(activity, 1, callback, UserSession.getUserId(), 1, courseId,
                        payName, payName, price);
            }
        });

        View vWx = dialog.findViewById(R.id.v_wxzf);
        vWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                PayManager.getInstance().pay(activity, 2, callback, UserSession.getUserId(), 1, courseId,
                        payName, payName, price);
            }
        });
        dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }


    /**
     * Full-screen share sheet that shows itself. One button opens CourseShareActivity, and two
     * buttons load the cover image and call ShareUtils.share. The share buttons leave the sheet
     * open.
     */
    public static void showCourseShareDialog(final MyActivity activity, final long anchorUid,
                                             final String anchorName, final long courseId, final String courseName,
                                             final String imageUrl, final int price) {
        final CustomDialog dialog = new CustomDialog(activity, true, R.layout.dialog_course_share);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.findViewById(R.id.v_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        TextView tvPrompt = (TextView) dialog.findViewById(R.id.tv_prompt);
        tvPrompt.getPaint().setFakeBoldText(true);
        // A positive price adds an earning amount, formatted by formatFen with different flags
        // from the purchase sheet, to the prompt; zero or less uses a fixed line.
        if (price > 0) {
            tvPrompt.setText("立即分享！赚" + SystemUtils.formatFen(price, false, true) + "元");
        } else {
            tvPrompt.setText("立即分享给身边的朋友吧！");
        }

        // Starts CourseShareActivity with the course and anchor details as extras, including the
        // price.
        dialog.findViewById(R.id.v_create_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CourseShareActivity.class);
                intent.putExtra("course_id", courseId);
                intent.putExtra("anchor_uid", anchorUid);
                intent.putExtra("course_name", courseName);
                intent.putExtra("anchor_name", anchorName);
                intent.putExtra("price", price);
                activity.startActivity(intent);
            }
        });

        // One title string is built once and used by both share buttons.
        final String title = "听课程领红包 | " + courseName;
        // The two share handlers are the same except for the final boolean passed to
        // ShareUtils.share, which is true here and false in the next handler. Each shows a wait
        // alert, then loads the small version of the cover image inside TimedExecutor and calls
        // ProfileViewHelper.refreshActivity. It then switches to the UI thread to build the link
        // and share.
        dialog.findViewById(R.id.v_wechat_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileViewHelper.showAlert(activity, null, "请稍候...");
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bmp = ImageUtils.loadBitmapFromUrl(AppNavigator.toSmallImageUrl(imageUrl));
                        ProfileViewHelper.refreshActivity(activity);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // CourseLoader's cursor is set to courseId on the UI thread just
                                // before sharing.
                                CourseLoader.getInstance().cursor = courseId;
                                // The link is the share page with srcuid set to the Base64 of the
                                // user id's decimal digits, cid set to courseId and st=0. With
                                // standard Base64, user id 42 gives srcuid NDI=.
                                String targetUrl = ServerApi.buildDocUrl("wap/course/share.htm") + "?srcuid=" +
                                        Base64Utils.encode(Long.toString(UserSession.getUserId()).getBytes()) + "&cid=" + courseId + "&st=0";

                                ShareUtils.share(activity, 10, new ShareCallback() {
                                    @Override
                                    public void onShareResult(int platform, int errorCode) {
                                        // Only errorCode 1 opens the follow-up prompt, and other
                                        // codes are ignored. The local name dialog shadows the
                                        // sheet's dialog variable inside this callback.
                                        if (errorCode == 1) {
                                            PromptDialog dialog = new PromptDialog(activity, true, "分享成功", "任何人通过您的分享购买此课程" +
                                                    "，您都将获得一个现金红包，可在APP内“分享收益”中查看领取", "知道了");
                                            dialog.show();
                                        }
                                    }
                                }, targetUrl, bmp, title, "既能学习，又能领红包；声悦电台精品课程，轻松传递你想要的知识！", true);
                            }
                        });
                    }
                });
            }
        });

        // Mirror of the handler above; only the last share argument differs.
        dialog.findViewById(R.id.v_wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileViewHelper.showAlert(activity, null, "请稍候...");
                TimedExecutor.executeTimed(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bmp = ImageUtils.loadBitmapFromUrl(AppNavigator.toSmallImageUrl(imageUrl));
                        ProfileViewHelper.refreshActivity(activity);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CourseLoader.getInstance().cursor = courseId;
                                String targetUrl = ServerApi.buildDocUrl("wap/course/share.htm") + "?srcuid=" +
                                        Base64Utils.encode(Long.toString(UserSession.getUserId()).getBytes()) + "&cid=" + courseId + "&st=0";

                                ShareUtils.share(activity, 10, new ShareCallback() {
                                    @Override
                                    public void onShareResult(int platform, int errorCode) {
                                        if (errorCode == 1) {
                                            PromptDialog dialog = new PromptDialog(activity, true, "分享成功", "任何人通过您的分享购买此课程" +
                                                    "，您都将获得一个现金红包，可在APP内“分享收益”中查看领取", "知道了");
                                            dialog.show();
                                        }
                                    }
                                }, targetUrl, bmp, title, "既能学习，又能领红包；声悦电台精品课程，轻松传递你想要的知识！", false);
                            }
                        });
                    }
                });
            }
        });

        // The cancel button and the v_out tap close the sheet the same way.
        dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        dialog.show();
    }


    /**
     * Fan icon prompt for claiming a reward; it has the same bold title and 88 dp top margin as
     * the check-in variant.
     */
    public static Dialog showNotReceiveRewardDialog(Activity ctx, String btnText, View.OnClickListener listener) {
        IconPromptDialog dialog = new IconPromptDialog(ctx, true, true, R.drawable.ic_dhfan_dialog, btnText, "您还不是主播的铁杆粉丝，\n无法领取奖励哦~"
                , null, "成为TA的铁杆粉丝", listener, true);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        lp.topMargin = ScreenInfo.dpToPx(88);
        return dialog;
    }


    /**
     * Fan icon prompt shown when free listening is blocked; it follows the same construction and
     * title adjustments.
     */
    public static Dialog showFanRequiredForListenDialog(Activity ctx, String btnText, View.OnClickListener listener) {
        IconPromptDialog dialog = new IconPromptDialog(ctx, true, true, R.drawable.ic_dhfan_dialog, btnText, "应主播要求不能免费收听，\n支持主播，成为他的铁杆粉丝\n即可畅享专属节目与特权"
                , null, "成为TA的铁杆粉丝", listener, true);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        lp.topMargin = ScreenInfo.dpToPx(88);
        return dialog;
    }


    /**
     * Fan icon prompt shown when free download is blocked; it follows the same construction and
     * title adjustments.
     */
    public static Dialog showFanRequiredForDownloadDialog(Activity ctx, String btnText, View.OnClickListener listener) {
        IconPromptDialog dialog = new IconPromptDialog(ctx, true, true, R.drawable.ic_dhfan_dialog, btnText, "应主播要求不能免费下载，\n支持主播，成为他的铁杆粉丝\n即可畅享专属节目与特权"
                , null, "成为TA的铁杆粉丝", listener, true);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        lp.topMargin = ScreenInfo.dpToPx(88);
        return dialog;
    }
    /**
     * Input sheet: a title, one text field and confirm/cancel. Confirm passes the typed text to the
     * listener and closes the sheet. It is returned unshown.
     */
    public static Dialog showInputDialog(Activity ctx, String title, final TextInputListener listener) {
        final CustomDialog dialog = new CustomDialog(ctx, true, R.layout.dialog_input_sheet);
        // The two flags are passed to CustomDialog's bottom-window setup before any view lookup.
        dialog.setBottomWindow(false, true);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        final EditText etContent = (EditText) dialog.findViewById(R.id.et_content);
        dialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The sheet closes before the listener runs, and a null listener just closes it. Unlike
        // the report dialog, empty text is not rejected; it reaches the listener as an empty
        // string.
        dialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (listener != null) {
                    listener.onInput(etContent.getText().toString());
                }
            }
        });
        return dialog;
    }
}
