/*
 * Holds reward amounts parsed from JSON and shows them in a dialog that back press or an outside
 * touch cannot dismiss. show picks a ball layout when balls were won on a type 1 or 2 reward, and
 * otherwise lists each positive reward as a badge and as a part of one summary sentence. The OK
 * button closes the dialog and then forwards the click to the optional listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qk.qingka.R;

import org.json.JSONObject;

public class SignReward {

    /**
     * count of balls.
     */
    public int ballCount;

    /**
     * experience point.
     */
    public int expPoints;

    /**
     * days for vip.
     */
    public int vipDays;

    /**
     * count of re-signup card.
     */
    public int cardCount;

    /**
     * days for the special effect.
     */
    public int effectDays;

    /**
     * name of the special effect.
     */
    public String effectName;

    public void show(final Activity activity, final int type, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        // ballCount 3 with type 1 uses the ball layout; ballCount 3 with type 3 uses the other
        // layout, where balls are not shown.
        final boolean isZhangShou = this.ballCount > 0 && (type == 1 || type == 2);
        dialog.getWindow().setContentView(
                isZhangShou ? R.layout.dialog_live_sign_reward_ball : R.layout.dialog_live_sign_reward_other);
        // Only the OK button closes this dialog.
        dialog.setCancelable(false);

        dialog.findViewById(R.id.v_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs; a null listener is allowed.
                dialog.cancel();
                if (listener != null)
                    listener.onClick(v);
            }
        });

        // Types outside 1 to 4 keep the title text from the layout.
        switch (type) {
            case 1:
            case 2:
                ((TextView) dialog.findViewById(R.id.tv_title)).setText("签到成功");
                break;
            case 3:
                ((TextView) dialog.findViewById(R.id.tv_title)).setText("领取成功");
                break;
            case 4:
                ((TextView) dialog.findViewById(R.id.tv_title)).setText("神龙的祝福");
                break;
        }

        if (isZhangShou) {
            ((TextView) dialog.findViewById(R.id.tv_info)).setText("恭喜你，本次签到获得" + this.ballCount + "颗龙珠");
            ((TextView) dialog.findViewById(R.id.tv_count)).setText("+" + this.ballCount);
        } else {
            // Each positive reward appends a segment ending in a separator, except experience,
            // which comes last without one.
            StringBuffer rewards = new StringBuffer();

            TextView tvEffect = (TextView) dialog.findViewById(R.id.tv_effect);
            // effectName is used here only when effectDays is positive.
            if (this.effectDays > 0) {
                rewards.append(this.effectName + this.effectDays + "天使用特权、");
                tvEffect.setText("+" + this.effectDays + "天");
                tvEffect.setVisibility(View.VISIBLE);
            } else {
                tvEffect.setVisibility(View.GONE);
            }

            TextView tvVip = (TextView) dialog.findViewById(R.id.tv_vip);
            if (this.vipDays > 0) {
                rewards.append("会员" + this.vipDays + "天使用特权、");
                tvVip.setText("+" + this.vipDays + "天");
                tvVip.setVisibility(View.VISIBLE);
            } else {
                tvVip.setVisibility(View.GONE);
            }

            TextView tvCard = (TextView) dialog.findViewById(R.id.tv_card);
            if (this.cardCount > 0) {
                rewards.append("补签卡" + this.cardCount + "张、");
                tvCard.setText("+" + this.cardCount + "张");
                tvCard.setVisibility(View.VISIBLE);
            } else {
                tvCard.setVisibility(View.GONE);
            }

            TextView tvExp = (TextView) dialog.findViewById(R.id.tv_exp);
            if (this.expPoints > 0) {
                rewards.append(this.expPoints + "点等级经验");
                tvExp.setText("+" + this.expPoints);
                tvExp.setVisibility(View.VISIBLE);
            } else {
                tvExp.setVisibility(View.GONE);
            }

            // With vipDays 7, cardCount 1 and no other rewards, the prefix is added and the
            // separator after the card segment is trimmed; with no rewards the fallback text is
            // shown.
            if (rewards.length() != 0) {
                rewards.insert(0, "恭喜你，获得");
                String content = rewards.toString();
                if (content.endsWith("、"))
                    content = content.substring(0, content.length() - 1);
                ((TextView) dialog.findViewById(R.id.tv_info)).setText(content);
            } else {
                ((TextView) dialog.findViewById(R.id.tv_info)).setText("很遗憾，未获得奖励");
            }
        }

        dialog.show();
    }

    /**
     * Missing keys give 0, and an empty string for effectName.
     */
    public void parse(JSONObject json) {
        this.ballCount = json.optInt("ball");
        this.expPoints = json.optInt("exp");
        this.vipDays = json.optInt("vip");
        this.cardCount = json.optInt("card");
        this.effectDays = json.optInt("effect");

        this.effectName = json.optString("effect_name");
        TextUtils.isEmpty(this.effectName);
    }
}
