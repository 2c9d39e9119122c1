/*
 * Base dialog with the app's dialog theme that fills a common set of views by id: close, icon,
 * title, content, description, left and right buttons. It also offers window presets for
 * bottom-anchored and full-screen use. show and dismiss register and unregister the dialog with
 * its activity when that activity is a MyActivity. Subclasses pass a layout and arguments to the
 * long constructor, which runs setupContent right after setContentView.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

public class CustomDialog extends Dialog {
    private Activity activity;

    /**
     * Shows only the given layout; setupContent can be called later, and it must come after
     * setContentView because it looks views up by id.
     */
    public CustomDialog(Activity context, boolean cancelable, int layoutRes) {
        super(context, R.style.DialogTheme);
        this.activity = context;
        setContentView(layoutRes);
        setCancelable(cancelable);
    }

    public CustomDialog(Activity context, boolean cancelable, int layoutRes, boolean showClose, int iconRes, Object title, Object content, Object des, String leftText, View.OnClickListener leftClick, String rightText, View.OnClickListener rightClick, boolean dismiss) {
        super(context, R.style.DialogTheme);
        this.activity = context;
        setContentView(layoutRes);
        setCancelable(cancelable);
        setupContent(showClose, iconRes, title, content, des, leftText, leftClick, rightText, rightClick, dismiss);
    }

    public void bindCloseButton() {
        try {
            // If the layout has no v_close view, the NullPointerException is caught and printed
            // and the dialog is left unchanged.
            findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWindowAnimations(int resId) {
        getWindow().setWindowAnimations(resId);
    }

    public void bindCloseListener(final View.OnClickListener close, final boolean dismiss) {
        try {
            // With dismiss true the dialog is cancelled first and then the optional listener runs;
            // with false only the listener runs.
            findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    if (dismiss)
                        cancel();
                    if (close != null)
                        close.onClick(paramView);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only v_close and tv_left are null-checked. tv_ok is always used, and iv_icon, tv_title,
     * tv_content and tv_des are used whenever their argument is set, so the layout must contain
     * them in those cases.
     */
    public void setupContent(boolean showClose, int iconRes, Object title, Object content, Object des, String leftText, final View.OnClickListener leftClick, String rightText, final View.OnClickListener rightClick, final boolean dismiss) {
        View close = findViewById(R.id.v_close);
        if (close != null) {
            if (showClose) {
                close.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {
                        cancel();
                    }
                });
                close.setVisibility(View.VISIBLE);
            } else {
                close.setVisibility(View.GONE);
            }
        }
        // A zero or negative iconRes keeps the layout's own icon.
        if (iconRes > 0)
            ((ImageView) findViewById(R.id.iv_icon)).setImageResource(iconRes);
        // Text arguments accept only a SpannableString or a non-empty String; an empty String,
        // null or any other type leaves the layout's text as is.
        if (title != null) {
            Object o = null;
            if (title instanceof SpannableString) {
                o = title;
                ((TextView) findViewById(R.id.tv_title)).setText((SpannableString) o);
            } else if (title instanceof String) {
                String s = (String) title;
                if (s.length() > 0) {
                    o = s;
                    ((TextView) findViewById(R.id.tv_title)).setText((String) o);
                }
            }

        }
        if (content != null) {
            Object o = null;
            if (content instanceof SpannableString) {
                o = content;
                ((TextView) findViewById(R.id.tv_content)).setText((SpannableString) o);
            } else if (content instanceof String) {
                String s = (String) content;
                if (s.length() > 0) {
                    o = s;
                    ((TextView) findViewById(R.id.tv_content)).setText((String) o);
                }
            }
        }
        if (des != null) {
            Object o = null;
            // The description view is made visible only when text is set, so its layout default
            // decides the empty case.
            if (des instanceof SpannableString) {
                o = des;
                TextView des2 = (TextView) findViewById(R.id.tv_des);
                des2.setText((SpannableString) o);
                des2.setVisibility(View.VISIBLE);
            } else if (des instanceof String) {
                String s = (String) des;
                if (s.length() > 0) {
                    o = s;
                    TextView des2 = (TextView) findViewById(R.id.tv_des);
                    des2.setText((String) o);
                    des2.setVisibility(View.VISIBLE);
                }
            }

        }

        TextView tv_left = (TextView) findViewById(R.id.tv_left);
        if (tv_left != null) {
            // An empty leftText hides the left button, so no listener is attached to it.
            if (TextUtils.isEmpty(leftText)) {
                tv_left.setVisibility(View.GONE);
            } else {
                tv_left.setText(leftText);
                tv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dismiss)
                            cancel();
                        if (leftClick != null)
                            leftClick.onClick(v);
                    }
                });
            }
        }

        TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
        // The right button is always shown and falls back to "确定" when rightText is empty.
        tv_ok.setText(TextUtils.isEmpty(rightText) ? "确定" : rightText);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also dismisses the dialog, which runs the overridden dismiss and
                // unregisters it from MyActivity.
                if (dismiss)
                    cancel();
                if (rightClick != null)
                    rightClick.onClick(v);
            }
        });
    }

    public void setBottomWindow(boolean full, boolean anim) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//宽度充满屏幕
        if (full)
            window.setDimAmount(0);//背景不变暗
        if (anim)
            window.setWindowAnimations(R.style.DialogBottomAnim); // 让对话框动画从底部开始
    }

    /**
     * Same as setBottomWindow(true, true): no dimming and the bottom animation.
     */
    public void applyBottomStyle() {
        setBottomWindow(true, true);
    }

    public void setContentGravity(int gravity) {
        try {
            ((TextView) findViewById(R.id.tv_content)).setGravity(gravity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFullScreen() {
        Window dialogWindow = getWindow();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // 全屏dialog
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older versions only get the full-size
        // layout.
        if (Build.VERSION.SDK_INT >= 19)
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 顶部透明
    }

    public void setTransparentFullScreen() {
        Window dialogWindow = getWindow();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); // 全屏dialog
        if (Build.VERSION.SDK_INT >= 19)
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 顶部透明
        dialogWindow.setDimAmount(0);//透明背景
    }

    @Override
    public void dismiss() {
        try {
            // Unregisters before dismissing; any exception from either step is printed and not
            // rethrown.
            if (activity != null && activity instanceof MyActivity) {
                ((MyActivity) activity).removeDialog(this);
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            // Registration happens before super.show, and a failure from show is printed rather
            // than thrown.
            if (activity != null && activity instanceof MyActivity) {
                ((MyActivity) activity).addDialog(this);
            }
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
