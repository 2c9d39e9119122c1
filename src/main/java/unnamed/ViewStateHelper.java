/*
 * Static helpers that switch a loading layout between a spinning loading icon, an empty message, a
 * tap-to-retry network error and hidden; they also fill in the title bar. The layout must contain
 * R.id.iv_loading as an ImageView and R.id.tv_loading as a TextView. The running rotation animator
 * is kept in the icon's tag, and every state change first cancels it through
 * resetLoadingAnimation. Since showLoading is the only place an animator starts, at most one keeps
 * spinning per icon.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.qingka.R;

public class ViewStateHelper {

    public static void showLoading(View vLoadingLayout) {
        ImageView vLoadingIcon;
        vLoadingIcon = (ImageView) vLoadingLayout.findViewById(R.id.iv_loading);
        vLoadingIcon.setImageResource(R.drawable.ic_loading);
        vLoadingLayout.findViewById(R.id.tv_loading).setVisibility(View.GONE);
        vLoadingLayout.setVisibility(View.VISIBLE);
        // Clears any retry handler left by showNetError, so a tap during loading does nothing.
        vLoadingLayout.setOnClickListener(null);
        // Cancels the previous spinner before a new one starts; rotation is not reset because the
        // new animator starts from 0 anyway.
        resetLoadingAnimation(vLoadingLayout, false);
        // One full turn every 1000 ms at constant speed, repeated until resetLoadingAnimation
        // cancels it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(vLoadingIcon, "rotation", new float[]{0.0f, 360.0f});
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // Kept in the tag so every later state change can find and cancel it.
        vLoadingIcon.setTag(animator);
    }

    public static void showEmpty(View vLoadingLayout, int iconResId, String message) {
        ImageView vLoadingIcon = (ImageView) vLoadingLayout.findViewById(R.id.iv_loading);
        // Rotation goes back to 0 so the static icon is not left at an angle; the layout's click
        // listener is left as it is.
        resetLoadingAnimation(vLoadingLayout, true);
        // An icon id of 0 or below selects the default nothing drawable, and a null or empty
        // message selects a fixed default text.
        vLoadingIcon.setImageResource(iconResId <= 0 ? R.drawable.ic_loading_nothing : iconResId);
        TextView vTextLoading = (TextView) vLoadingLayout.findViewById(R.id.tv_loading);
        vTextLoading.setText(TextUtils.isEmpty(message) ? "暂无内容" : message);
        vTextLoading.setVisibility(View.VISIBLE);
        vLoadingLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Each part is touched only when its argument is set, and views are only ever made visible
     * here, never hidden.
     */
    public static void setupTitleBar(View vTitleBarView, final TitleBarListener listener, String backContent, String title, Object rightTopContent) {
        if (vTitleBarView == null) {
            if (UpdateManager.isDebug) ToastUtils.show("no view_title");
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            TextView vTitle = (TextView) vTitleBarView.findViewById(R.id.tv_title);
            if (vTitle != null) {
                vTitle.setText(title);
                vTitle.setVisibility(View.VISIBLE);
            }
        }

        // A null backContent leaves the back control alone. An empty string uses the v_back view,
        // and non-empty text goes into tv_back; for example, "" shows v_back while any other text
        // shows tv_back with that text.
        if (backContent != null) {
            View vBack = null;
            if (!TextUtils.isEmpty(backContent)) {
                vBack = (TextView) vTitleBarView.findViewById(R.id.tv_back);
                if (vBack != null) {
                    TextView tvBack = (TextView) vBack;
                    tvBack.setText(backContent);
                }
            } else {
                vBack = vTitleBarView.findViewById(R.id.v_back);
            }

            if (vBack != null) {
                vBack.setVisibility(View.VISIBLE);
                if (listener != null) {
                    vBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps on the back view always report a non-gesture back.
                            listener.onBack(false);
                        }
                    });
                }
            }
        }

        if (rightTopContent != null) {
            View rightTop = null;
            // An Integer above 0 is set as the drawable of the btn_top_right ImageButton, and a
            // non-empty String becomes the text of tv_top_right. Any other type, 0 or an empty
            // string leaves rightTop null, so nothing is shown or wired.
            if (rightTopContent instanceof Integer) {
                int icon = (Integer) rightTopContent;
                if (icon > 0) {
                    rightTop = vTitleBarView.findViewById(R.id.btn_top_right);
                    if (rightTop != null) {
                        ImageButton tvRightTop = (ImageButton) rightTop;
                        tvRightTop.setImageResource(icon);
                    }
                }

            } else if (rightTopContent instanceof String) {
                String content = (String) rightTopContent;
                if (!TextUtils.isEmpty(content)) {
                    rightTop = vTitleBarView.findViewById(R.id.tv_top_right);
                    if (rightTop != null) {
                        TextView tvRightTop = (TextView) rightTop;
                        tvRightTop.setText(content);
                    }
                }
            }

            // Both right-top forms share this one click wiring, which passes the tapped view to
            // onClickTopRight.
            if (rightTop != null) {
                rightTop.setVisibility(View.VISIBLE);
                if (listener != null) {
                    rightTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClickTopRight(v);
                        }
                    });
                }
            }
        }
    }


    public static void showNetError(View vLoadingLayout, View.OnClickListener listener) {
        ImageView vLoadingIcon = (ImageView) vLoadingLayout.findViewById(R.id.iv_loading);
        resetLoadingAnimation(vLoadingLayout, true);
        vLoadingIcon.setImageResource(R.drawable.ic_loading_net);
        TextView vTextLoading = (TextView) vLoadingLayout.findViewById(R.id.tv_loading);
        vTextLoading.setText("网络异常\n请点击屏幕重试");
        vTextLoading.setVisibility(View.VISIBLE);
        // The listener sits on the whole layout, so a tap anywhere retries, and a null listener
        // removes any earlier one.
        vLoadingLayout.setOnClickListener(listener);
        vLoadingLayout.setVisibility(View.VISIBLE);
    }

    public static void hideLoading(final View vLoadingLayout, boolean withAnimation) {
        // Rotation is not reset, so the icon keeps its last angle until the next showLoading
        // restarts it from 0.
        resetLoadingAnimation(vLoadingLayout, false);
        // With animation, the layout fades from opaque to transparent over 200 ms and becomes GONE
        // only when the fade ends; without it, it becomes GONE at once.
        if (withAnimation) {
            AlphaAnimation aa = new AlphaAnimation(1.0F, 0.0F);
            aa.setDuration(200);
            aa.setInterpolator(new LinearInterpolator());
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // Runs after the fade ends, so any failure while hiding is printed instead
                        // of thrown from the animation callback.
                        vLoadingLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            vLoadingLayout.startAnimation(aa);
        } else {
            vLoadingLayout.setVisibility(View.GONE);
        }
    }

    private static void resetLoadingAnimation(View vLoadingLayout, boolean isResetRotation) {
        ImageView vLoadingIcon = (ImageView) vLoadingLayout.findViewById(R.id.iv_loading);
        Object objAnimator = vLoadingIcon.getTag();
        // Acts only when the tag holds an ObjectAnimator. The tag is not cleared, so later calls
        // cancel the same finished animator again, which does nothing.
        if (objAnimator != null && objAnimator instanceof ObjectAnimator) {
            ObjectAnimator animator = (ObjectAnimator) objAnimator;
            animator.cancel();
            if (isResetRotation) vLoadingIcon.setRotation(0);
        }
    }

}
