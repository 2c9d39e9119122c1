package com.qk.qingka.module.live;

import android.view.View;
import com.qk.qingka.MyBaseActivity;
import com.qk.qingka.R;
import java.util.concurrent.atomic.AtomicBoolean;
import unnamed.LiveCallback;

public class LiveActivity extends MyBaseActivity implements LiveCallback {

    private final int bigGiftFrameCount = 200;
    /**
     * Seven names, the same count as the seven frames in enterEffectFrameIds below.
     */
    private final String[] characterNames = new String[]{
            "唐长老", "大湿兄", "二湿兄", "沙湿弟", "紫霞仙子", "牛魔王", "巡山小妖"
    };

    private final int[] enterEffectFrameIds = new int[]{
            R.drawable.anim_live_enter_effect_1001,
            R.drawable.anim_live_enter_effect_1002,
            R.drawable.anim_live_enter_effect_1003,
            R.drawable.anim_live_enter_effect_1004,
            R.drawable.anim_live_enter_effect_1005,
            R.drawable.anim_live_enter_effect_1006,
            R.drawable.anim_live_enter_effect_1007
    };

    private final int seatCountLimit = 4;
    private final int stageOne = 1;
    private final int giftAnimDurationMs = 2;
    private final int seatWidth = 3;
    private final int seatHeight = 4;
    private final int maxChatLines = 5;
    private final int maxGiftCombo = 1;
    private final int heartbeatIntervalSec = 2;
    private final int reconnectLimit = 3;
    private final int bannerIntervalSec = 4;
    private boolean autoScrollEnabled = true;
    private boolean animationEnabled = true;
    private View rootView;
    /**
     * An AtomicBoolean can be tested and set in one step, so two threads cannot both claim the
     * same flag.
     */
    private AtomicBoolean busyFlag = new AtomicBoolean(false);
    private AtomicBoolean animating = new AtomicBoolean(false);
    /**
     * Fourteen frames, listed in order from _1 to _14.
     */
    private final int[] animationFrames = new int[]{
            R.drawable.ic_live_dragon_2_1, R.drawable.ic_live_dragon_2_2,
            R.drawable.ic_live_dragon_2_3, R.drawable.ic_live_dragon_2_4,
            R.drawable.ic_live_dragon_2_5, R.drawable.ic_live_dragon_2_6,
            R.drawable.ic_live_dragon_2_7, R.drawable.ic_live_dragon_2_8,
            R.drawable.ic_live_dragon_2_9, R.drawable.ic_live_dragon_2_10,
            R.drawable.ic_live_dragon_2_11, R.drawable.ic_live_dragon_2_12,
            R.drawable.ic_live_dragon_2_13, R.drawable.ic_live_dragon_2_14
    };

    private final int dragonSmallIntervalMs = 70;
    private final int dragonLargeIntervalMs = 150;
    /**
     * Seven drawable frames followed by a 0 entry; 0 is never a valid Android resource id, so the
     * array length is one more than its drawable count.
     */
    private final int[] dragonLargeFrameIds = new int[]{
            R.drawable.ic_live_dragon_4_1, R.drawable.ic_live_dragon_4_2,
            R.drawable.ic_live_dragon_4_3, R.drawable.ic_live_dragon_4_4,
            R.drawable.ic_live_dragon_4_5, R.drawable.ic_live_dragon_4_6,
            R.drawable.ic_live_dragon_4_7, 0
    };
    private AtomicBoolean inviteBusy = new AtomicBoolean(false);

}
