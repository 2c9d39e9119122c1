package com.qk.qingka.module.live.room;

import android.view.View;

import com.qk.qingka.main.activity.MyActivity;

import unnamed.AppNavigator;
import unnamed.LiveMessage;
import unnamed.LiveRoomManager;
import unnamed.SuccessCallback;
import unnamed.Status;
import unnamed.UserInfo;

/**
 * The live room as its helper panels (red packet, activity panel, gift effects) see it: the room's
 * activity and views, its anchor, the game state of each seat, and the room actions they start
 * (follow the anchor, switch to another room, leave).
 */
public class LiveModeView {

    /** Seat states of the room; a seat's game runs while its status is 2. */
    public static class RoomState {
        public Status[] seats;
    }

    public final MyActivity activity;
    public UserInfo anchor;
    public RoomState roomInfo = new RoomState();
    /** Relation to the anchor: 2 or more counts as followed. */
    public int relation;

    public LiveModeView(MyActivity activity) {
        this.activity = activity;
    }

    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    public boolean isFollowing() {
        return relation >= 2;
    }

    public void follow(final SuccessCallback callback) {
        AppNavigator.setFollow(activity, anchor.uid, true, new Runnable() {
            @Override
            public void run() {
                relation = 2;
                callback.onResult(true);
            }
        }, null);
    }

    public void switchRoom(long uid) {
        activity.finish();
        AppNavigator.openLiveRoom(activity, uid);
    }

    public void exitRoom(SuccessCallback callback) {
        LiveRoomManager.getInstance().closeLiveRooms();
        callback.onResult(true);
    }

    /** Gifts are shown while the room screen is in front. */
    public boolean canShowGift(LiveMessage message) {
        return !activity.isFinishing();
    }
}
