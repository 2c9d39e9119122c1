/*
 * Lets the signed-in user edit their own profile: it loads a ProfileDetail from ProfileManager
 * into the static profileData, fills the form, and writes every change back into that one object.
 * Sub-screens started with request codes 4 to 9 return their values through onActivityResult,
 * while the photo menu leads to the camera (1) or the image selector (2). A head photo then goes
 * on to the crop screen (3) and is uploaded through AccountManager; an album photo is uploaded by
 * cleanup and shown as a new tile. Saving validates the form and then submitProfile sends
 * profileData on a TimedExecutor task. Leaving compares profileData's JSON with the session
 * profile to decide whether to ask about saving.
 */
package com.qk.qingka.module.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import unnamed.AccountManager;
import unnamed.AppNavigator;
import unnamed.AppSettings;
import unnamed.DateUtils;
import unnamed.DialogHelper;
import unnamed.ImageHelper;
import unnamed.ImageUtils;
import unnamed.LiveRoomManager;
import unnamed.LogUtils;
import unnamed.OnValueChangedListener;
import unnamed.PermissionUtil;
import unnamed.ProfileManager;
import unnamed.ProfileTagConstants;
import unnamed.PromptDialog;
import unnamed.ScreenInfo;
import unnamed.SensitiveWordFilter;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;
import unnamed.ProfileDetail;
import unnamed.UserSession;

/**
 * The edited state lives in the public static profileData, so anything holding this class can read
 * it while an edit is in progress. The remaining fields hold views, temporary image files and
 * album grid sizes.
 */
public class ProfileEditActivity extends MyActivity {

    // Fields
    public static ProfileDetail profileData;
    private ProfileManager dataManager = ProfileManager.getInstance();
    /**
     * Chooses one row of orderPermutations per screen instance. initData and request 4 both use
     * this row, so the tag backgrounds keep the same order for as long as this screen is open.
     */
    private int styleIndex = SystemUtils.randomInRange(0, ProfileTagConstants.orderPermutations.length - 1);
    /**
     * Created on first use by showPhotoMenu and reused afterwards; cleanup and the crop upload
     * path cancel it once an image has been accepted.
     */
    private Dialog photoMenuDialog;
    /**
     * Set to true by onClickHead and to false by the album add button. It decides whether a camera
     * or selector result goes through cropping and the head upload, or straight to the album
     * upload in cleanup.
     */
    private boolean isHeadMode;  // Flag for whether editing head or album

    // UI elements
    private ScrollView bodyScroll;
    private SimpleDraweeView headImage; // Using Facebook Fresco
    private TextView albumCountText;
    private RelativeLayout albumLayout;
    private ImageView addPhotoButton;
    /**
     * Position i holds the tile for profileData.album entry i, and each tile's tag equals its
     * position. Swap, add and remove all keep these two lists and the tags aligned.
     */
    private List<SimpleDraweeView> albumViews;
    /**
     * Set by a long press and cleared on finger up or cancel. While it is true, a tap does not
     * open the delete dialog and finger moves drag the tile.
     */
    private boolean isDragging;
    private View emotionHintView;
    private TextView[] emotionViews;
    private View voiceHintView, voiceTagView;
    private TextView voiceTimeText;
    /**
     * photoFile holds the camera shot or a copy of the picked image; cropFile receives the crop
     * screen's output. Both are deleted and set to null after use or before being replaced.
     */
    private File photoFile, cropFile;
    private EditText nameEdit;
    private TextView birthdayText;
    private TextView sexText;
    private EditText heightEdit;
    private View jobHintView;
    private TextView tradeText, jobText;
    private TextView emotionStateText;
    private View hobbiesHintView;
    private TextView hobbiesText;
    private View noteHintView;
    private TextView noteText;

    // Album layout dimensions
    private int photoWidth, photoHeight, photoGap;
    /**
     * albumHeight starts at one row and is recalculated by layoutAlbum as photos are added or
     * removed; the drag code clamps tile positions to it.
     */
    private int albumWidth, albumHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_profile_edit);
    }

    @Override
    protected void onInitViews() {
        // Four tiles and five 5 dp gaps fill the screen width. For example, with screenWidth 1080
        // and a density of 3 (25 dp = 75 px), photoWidth = (1080 - 75) / 4 = 251 and photoGap =
        // 15, so 4*251 + 5*15 = 1079.
        photoWidth = (ScreenInfo.screenWidth - ScreenInfo.dpToPx(25)) / 4;
        photoHeight = photoWidth;
        photoGap = ScreenInfo.dpToPx(5);
        albumWidth = ScreenInfo.screenWidth;
        // One row of tiles plus a gap above and below it.
        albumHeight = photoHeight + 2*photoGap;

        // v_album is the same RelativeLayout that initViews stores as albumLayout; its size is set
        // here so that tile margins can be computed against it.
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.v_album).getLayoutParams();
        layoutParams.width = albumWidth;
        layoutParams.height = albumHeight;
    }

    /**
     * Show photo selection menu dialog.
     */
    private void showPhotoMenu() {
        // The dialog and its three button listeners are built once; later calls only show it
        // again.
        if (photoMenuDialog == null) {
            // First creation: set up the menu dialog.
            photoMenuDialog = new Dialog(this, R.style.DialogTheme);
            photoMenuDialog.setCanceledOnTouchOutside(true);
            photoMenuDialog.getWindow().setContentView(R.layout.dialog_camera_menu);
            // The dialog window fills the screen.
            photoMenuDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((Button) photoMenuDialog.findViewById(R.id.btn_photo)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // Any earlier temporary photo is removed before a new file is created for
                        // the camera to write into.
                        if (photoFile != null) {
                            photoFile.delete();
                            photoFile = null;
                        }

                        // createImageFile may return null; in that case a toast is shown and the
                        // camera is not opened.
                        photoFile = ImageHelper.createImageFile();
                        if (photoFile != null) {
                            // Request code 1 brings the shot back to onActivityResult case 1,
                            // which waits for the file to be filled and then crops it or uploads
                            // it.
                            ImageHelper.openCamera(activity, 1, Uri.fromFile(photoFile));
                        } else {
                            ToastUtils.show("无法创建文件，请检查SD卡");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((Button) photoMenuDialog.findViewById(R.id.btn_album)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Request code 2 brings the picked image's path back in the "url" extra, which
                    // is handled in onActivityResult case 2.
                    ImageHelper.openImageSelector(activity, 2);
                }
            });
            ((Button) photoMenuDialog.findViewById(R.id.btn_cancel)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    photoMenuDialog.cancel();
                }
            });
        }

        photoMenuDialog.show();
    }

    /**
     * Add a photo to the album grid.
     */
    private synchronized void addAlbumPhoto(final String path, final Bitmap bitmap) {
        // Appends a tile at the next grid slot: index = the current tile count, column = index %
        // 4, row = index / 4. For example, index 5 goes to column 1, row 1: left = (w+g)+g and top
        // = (h+g)+g. A non-null bitmap means a freshly uploaded photo whose path is also inserted
        // into profileData.album; a null bitmap means the path is already in that list.
        final SimpleDraweeView photoView = new SimpleDraweeView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        int index = albumViews.size();
        layoutParams.leftMargin = (index % 4) * (photoWidth + photoGap) + photoGap;
        layoutParams.topMargin = (index / 4) * (photoHeight + photoGap) + photoGap;
        // The tag is the tile's current slot. The delete, drag and remove code read it back, and
        // it changes on swaps and removals.
        photoView.setTag(index);
        albumLayout.addView(photoView, layoutParams);
        albumViews.add(photoView);

        // Tap asks to delete the photo; long press starts dragging it to reorder.
        photoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap is ignored while a drag is in progress, so releasing a dragged tile does
                // not open the delete dialog.
                if (!isDragging) {
                    new AlertDialog.Builder(activity)
                            .setMessage("是否删除此张图片?")
                            .setNegativeButton("是", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The tag is read when the user confirms, not captured when
                                    // the tile is created, because swaps and removals may have
                                    // moved the tile to another slot.
                                    removeAlbumPhoto((Integer) photoView.getTag());
                                }
                            })
                            .setPositiveButton("否", null)
                            .create().show();
                }
            }
        });

        photoView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Starting the drag also brings the tile above its siblings, so it draws on top
                // while moving.
                isDragging = true;
                SystemUtils.vibrate(activity, 100L);
                view.bringToFront();
                // Stops the enclosing ScrollView from taking the following finger moves as a
                // scroll, so they reach this tile's touch listener.
                bodyScroll.requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });

        // Returns false for every event so that the view's own click and long-click detection
        // still receive the events.
        photoView.setOnTouchListener(new OnTouchListener() {

            int startX, startY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the tile itself moves.
                        // Coordinates relative to the view would shift with every layout call.
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (isDragging) {
                            int offsetX = (int) event.getRawX() - startX;
                            int offsetY = (int) event.getRawY() - startY;
                            // The new position is the tile's current position plus the finger
                            // movement since the last event; startX and startY are reset after
                            // each move, so each delta covers only one step.
                            int left = offsetX + view.getLeft();
                            int top = offsetY + view.getTop();

                            // Clamps the tile inside the album area. For example, with albumWidth
                            // 1080 and photoWidth 251, left stays within 0 to 829.
                            if (left < 0) {
                                left = 0;
                            } else if (left > albumWidth - photoWidth) {
                                left = albumWidth - photoWidth;
                            }

                            if (top < 0) {
                                top = 0;
                            } else if (top > albumHeight - photoHeight) {
                                top = albumHeight - photoHeight;
                            }

                            // view.layout moves the tile without changing its layout params. The
                            // release handler later writes the params for its final slot.
                            view.layout(left, top, left + photoWidth, top + photoHeight);
                            int curIndex = (Integer) view.getTag();

                            // Looks for another tile lying within a third of a tile of the dragged
                            // one on both axes. With photoWidth 251 that threshold is 83 px.
                            for (SimpleDraweeView photoView : albumViews) {
                                int otherIndex = (Integer) photoView.getTag();
                                if (curIndex != otherIndex) {
                                    int otherLeft = photoView.getLeft();
                                    int otherTop = photoView.getTop();
                                    if (Math.abs(left - otherLeft) < photoWidth / 3 && Math.abs(top - otherTop) < photoHeight / 3) {
                                        // Overlapping: swap positions.
                                        photoView.setTag(curIndex);
                                        view.setTag(otherIndex);

                                        // Update photo view position.
                                        RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
                                        photoParams.leftMargin = (curIndex % 4) * (photoWidth + photoGap) + photoGap;
                                        photoParams.topMargin = (curIndex / 4) * (photoHeight + photoGap) + photoGap;
                                        photoView.layout(photoParams.leftMargin, photoParams.topMargin, photoParams.leftMargin + photoWidth, photoParams.topMargin + photoHeight);

                                        // Update photo data order.
                                        String album = profileData.album.get(curIndex);
                                        profileData.album.set(curIndex, profileData.album.get(otherIndex));
                                        profileData.album.set(otherIndex, album);
                                        albumViews.set(curIndex, photoView);
                                        albumViews.set(otherIndex, (SimpleDraweeView) view);
                                        break;
                                    }
                                }
                            }

                            // Resets the baseline so the next move is measured from this event.
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // On release, the dragged tile's layout params are set to the slot named
                        // by its tag, it is snapped into place, and dragging ends.
                        if (isDragging) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            int index = (Integer) view.getTag();
                            layoutParams.leftMargin = (index % 4) * (photoWidth + photoGap) + photoGap;
                            layoutParams.topMargin = (index / 4) * (photoHeight + photoGap) + photoGap;
                            view.layout(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + photoWidth, layoutParams.topMargin + photoHeight);
                            isDragging = false;
                        }
                        break;
                }
                return false;
            }
        });

        // Only a freshly uploaded photo passes a bitmap; it is shown from that bitmap and its
        // server path is inserted at the tile's index. Existing photos load from their URL.
        if (bitmap != null) {
            // Display the photo that was just uploaded.
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoView.setImageBitmap(bitmap);
            profileData.album.add(index, path);
        } else {
            // Display existing photo from its URL.
            ImageUtils.loadDraweeImage(photoView, path);
        }

        // The count label always reflects the number of tiles, not the length of
        // profileData.album.
        albumCountText.setText("相册(" + albumViews.size() + ")");
    }

    /**
     * Remove a photo from the album.
     */
    private void removeAlbumPhoto(int index) {
        // Removes the entry at the same index from both profileData.album and albumViews. Every
        // later tile is then re-tagged and given margins one slot earlier; for example, removing
        // slot 1 of 4 makes the tiles in slots 2 and 3 become slots 1 and 2.
        SimpleDraweeView photoView = albumViews.get(index);
        profileData.album.remove(index);
        albumLayout.removeView(photoView);
        albumViews.remove(photoView);
        while (index < albumViews.size()) {
            photoView = albumViews.get(index);
            photoView.setTag(index);
            RelativeLayout.LayoutParams photoParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
            photoParams.leftMargin = (index % 4) * (photoWidth + photoGap) + photoGap;
            photoParams.topMargin = (index / 4 * (photoHeight + photoGap) + photoGap);
            index++;
        }
        albumCountText.setText("相册(" + albumViews.size() + ")");
        // Moves the add button into the slot that was freed and shrinks the album height when the
        // count drops below 4.
        layoutAlbum();
    }

    /**
     * Submit the edited profile; confirmed is true once the user agreed to spend a rename card.
     */
    private void submitProfile(final boolean confirmed) {
        // The update runs on a TimedExecutor task. An answer of -1001 opens the rename-card
        // prompt, whose confirm button calls this method again with true. A positive answer is the
        // new profile version. Any other answer just hides the loading message.
        showLoadingMessage("正在提交更新，请稍候...");

        TimedExecutor.executeTimed(new Runnable() {

            @Override
            public void run() {
                JSONObject data = profileData.toJson(true);
                long ver = ProfileManager.getInstance().updateProfile(data, confirmed);
                // Only this path uses cancelLoading before the prompt; the prompt is then shown on
                // the UI thread because this code runs inside the TimedExecutor task.
                if (ver == -1001L) {
                    cancelLoading();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            new PromptDialog(activity, true, null,
                                    "您在本次编辑中修改了昵称，这将消耗一张改名卡，是否确定修改？", "取消", "确定",
                                    new OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            submitProfile(true);
                                        }
                                    }, true).show();
                        }
                    });
                } else if (ver > 0) {
                    cancelLoading();

                    // The new version is stored in tms and the edited profile becomes the session
                    // profile, so a later isProfileChanged check compares against what was just
                    // saved.
                    profileData.tms = ver;
                    UserSession.setProfile(profileData);
                    profileData.uploadExtra();

                    ToastUtils.show("更新成功");
                    // RESULT_OK lets the calling screen know the profile changed before this
                    // screen finishes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Layout the photo album view after adding/removing photos.
     */
    private void layoutAlbum() {
        // The add button is created once and placed in the first free slot while there are fewer
        // than 8 photos; at 8 it is hidden. For example, with 5 photos it sits at column 1, row 1.
        if (addPhotoButton == null) {
            addPhotoButton = new ImageView(activity);
            albumLayout.addView(addPhotoButton, new RelativeLayout.LayoutParams(photoWidth, photoHeight));
            addPhotoButton.setBackgroundResource(R.drawable.btn_album_add);
            addPhotoButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    isHeadMode = false; // Album mode
                    showPhotoMenu();
                }
            });
        }

        int count = albumViews.size();
        if (count < 8) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addPhotoButton.getLayoutParams();
            layoutParams.leftMargin = (count % 4) * (photoWidth + photoGap) + photoGap;
            layoutParams.topMargin = (count / 4) * (photoHeight + photoGap) + photoGap;
            addPhotoButton.setVisibility(View.VISIBLE);
        } else {
            addPhotoButton.setVisibility(View.GONE);
        }

        // With 4 or more photos there are two rows: at exactly 4 photos the add button already
        // sits in row 1, column 0, so the second row is needed.
        if (count < 4) {
            albumHeight = 2*photoGap + photoHeight;
        } else {
            albumHeight = 3*photoGap + photoHeight*2;
        }
        // Only the height param is changed here; the width was fixed in onInitViews.
        findViewById(R.id.v_album).getLayoutParams().height = albumHeight;
    }

    @Override
    protected void initData() {
        // This method relies on initViews having bound the views first. It loads the profile of
        // the signed-in user into the static profileData.
        profileData = dataManager.getUserInfo(UserSession.getUserId());

        // Use Facebook Fresco for head image.
        ImageUtils.loadPlaceholderDraweeImage(headImage, profileData.avatarUrl);

        // Initialize album photos using Fresco.
        albumViews = new ArrayList<>();
        if (profileData.album == null) {
            profileData.album = new ArrayList<>();
        }
        // Empty URLs are dropped from the list, so view indexes match list indexes, and at most 8
        // photos are shown.
        profileData.album.removeAll(Arrays.asList("", null));
        // Adds one tile per URL, in list order, and stops once 8 tiles exist.
        for (String url : profileData.album) {
            if (!TextUtils.isEmpty(url)) {
                addAlbumPhoto(url, null);
                if (albumViews.size() == 8) {
                    break;
                }
            }
        }
        layoutAlbum();

        // Initialize emotion/tag views.
        List<Integer> tags = profileData.getTagIds();
        // Shows at most the first 3 tag ids. The phrase is looked up by tag id, and the background
        // by column i of the permutation row chosen by styleIndex.
        if (tags != null) {
            emotionHintView.setVisibility(View.GONE);
            int count = tags.size() > 3 ? 3 : tags.size();
            for (int i = 0; i < count; i++) {
                int tagId = tags.get(i);
                emotionViews[i].setText(ProfileTagConstants.tagPhrases[tagId]);
                emotionViews[i].setBackgroundResource(ProfileTagConstants.emotionTagIcons[ProfileTagConstants.orderPermutations[styleIndex][i]]);
                emotionViews[i].setVisibility(View.VISIBLE);
            }
        }

        // Voice introduction.
        if (AppNavigator.parseIdBeforeDot(profileData.voice) > 0) {
            voiceHintView.setVisibility(View.GONE);
            voiceTagView.setVisibility(View.VISIBLE);
            voiceTimeText.setText((AppNavigator.parseIdBeforeDot(profileData.voice) / 1000) + "”");
        }

        nameEdit.setText(profileData.nickname);
        // Trims leading and trailing spaces from the name as the user types. The setText call
        // re-enters this watcher once, and the trimmed text no longer triggers a change.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable edit) {
                String value = edit.toString();
                if (value.startsWith(" ") || value.endsWith(" ")) {
                    nameEdit.setText(value.trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });

        birthdayText.setText(profileData.birthday);
        // Gender 1 shows the first label and any other value shows the second. Saving maps them
        // back the same way: the first label is 1 and anything else is 2.
        sexText.setText(profileData.gender == 1 ? "男" : "女");
        // A missing or non-positive height defaults to 175 for gender 1 and 160 otherwise. Values
        // above 200 are capped, matching the 200 limit that onClickTopRight enforces.
        if (profileData.height <= 0) {
            // Default height if not set.
            profileData.height = profileData.gender == 1 ? 175 : 160;
        } else if (profileData.height > 200) {
            // Height greater than 200 cm: set to 200.
            profileData.height = 200;
        }
        heightEdit.setText(Integer.toString(profileData.height));

        // tradeId is 1-based into industryInitials and tradeIcons. The trade is shown only when it
        // is in range and a job text is present; otherwise the trade label is hidden and the job
        // text is cleared.
        if (profileData.tradeId > 0 && profileData.tradeId <= ProfileTagConstants.industryInitials.length && !TextUtils.isEmpty(profileData.job)) {
            jobHintView.setVisibility(View.GONE);
            tradeText.setText(ProfileTagConstants.industryInitials[profileData.tradeId - 1]);
            tradeText.setBackgroundResource(ProfileTagConstants.tradeIcons[profileData.tradeId - 1]);
            tradeText.setVisibility(View.VISIBLE);
            jobText.setText(profileData.job);
        } else {
            tradeText.setVisibility(View.GONE);
            jobText.setText("");
        }

        // Only the upper bound of emoState is checked before the lookup; an out-of-range value
        // shows an empty label.
        emotionStateText.setText(profileData.emoState < ProfileTagConstants.relationshipStatuses.length ? ProfileTagConstants.relationshipStatuses[profileData.emoState] : "");
        // The hobbies text is wrapped to the screen width minus 134 dp. The hint is shown only
        // when the wrapped result is empty.
        hobbiesText.setText(SystemUtils.wrapText(hobbiesText, profileData.hobbies, ScreenInfo.screenWidth - ScreenInfo.dpToPx(134)));
        hobbiesHintView.setVisibility(hobbiesText.length() == 0 ? View.VISIBLE : View.GONE);
        noteText.setText(profileData.note);
        noteHintView.setVisibility(noteText.length() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Callback after a photo is taken or selected.
     */
    protected void cleanup() {
        // Album upload step. It expects photoFile to exist and hold image data. The file is
        // compressed at quality 75, and results of 1024 bytes or less are refused. The upload runs
        // on a TimedExecutor task, and the new tile is added on the UI thread with the decoded
        // bitmap.
        if (!ImageUtils.compressImageFile(photoFile, 75)) {
            ToastUtils.show("获取图片失败，请重试");
            return;
        }
        if (photoFile.length() <= 1024) {       // Photo quality is too poor.
            ToastUtils.show("照片质量太差，请重新上传");
            return;
        }

        photoMenuDialog.cancel();
        showLoadingMessage("正在上传图片，请稍候...");

        TimedExecutor.executeTimed(new Runnable() {

            @Override
            public void run() {
                try {
                    // An empty returned path adds no tile and shows no message; the loading
                    // message is still hidden below.
                    final String path = dataManager.uploadAlbum(photoFile);
                    if (!TextUtils.isEmpty(path)) {
                        // Decode bitmap and add to album view.
                        final Bitmap photoBitmap = BitmapFactory.decodeFile(photoFile.getPath());
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                addAlbumPhoto(path, photoBitmap);
                                layoutAlbum();
                            }
                        });
                    }

                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtils.show("上传图片失败，请重试");
                }

                // The temporary file is deleted whether the upload succeeded or failed.
                try {
                    if (photoFile != null) {
                        photoFile.delete();
                        photoFile = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing, so any earlier temporary files stay as they
        // are until the next attempt.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Camera result. In head mode, a fresh crop target is created and the crop screen is
            // started with request 3. In album mode, the shot goes to cleanup.
            case 1:
                if (isHeadMode) {
                    try {
                        if (cropFile != null) {
                            cropFile.delete();
                            cropFile = null;
                        }

                        cropFile = ImageHelper.createImageFile();
                        if (photoFile != null && cropFile != null) {
                            // The camera may return before the file is fully written. If the file
                            // is still empty, a TimedExecutor task polls it up to 100 times at 100
                            // ms intervals, about 10 seconds, before giving up with a toast.
                            if (photoFile.length() > 0L) {
                                ImageHelper.cropImage(activity, 3, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                            } else {
                                showLoadingMessage("请稍候...");

                                TimedExecutor.executeTimed(new Runnable() {

                                    @Override
                                    public void run() {
                                        for (int i = 0; i < 100 && photoFile.length() <= 0L; i++) {
                                            try {
                                                Thread.sleep(100L);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        hideLoading();
                                        // On this delayed path the photo is compressed before
                                        // cropping; the immediate path above crops the file as it
                                        // is.
                                        if (photoFile.length() > 0L) {
                                            ImageUtils.compressImageFile(photoFile, 75);
                                            ImageHelper.cropImage(activity, 3, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                                        } else {
                                            ToastUtils.show("保存照片失败");
                                        }
                                    }
                                });
                            }
                        } else {
                            ToastUtils.show("获取图片失败，请重试");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.show("无法创建文件，请检查SD卡");
                    }
                } else {
                    // Album mode uses the same wait: upload right away if the file already has
                    // data, otherwise poll for up to about 10 seconds first.
                    if (photoFile.length() > 0L) {
                        cleanup();
                    } else {
                        showLoadingMessage("请稍候...");

                        TimedExecutor.executeTimed(new Runnable() {

                            @Override
                            public void run() {
                                for (int i = 0; i < 100 && photoFile.length() <= 0L; i++) {
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                hideLoading();
                                if (photoFile.length() > 0L) {
                                    cleanup();
                                } else {
                                    ToastUtils.show("保存照片失败");
                                }
                            }
                        });
                    }
                }
                break;

            // Selector result. The picked file path comes back in the "url" extra. On a
            // TimedExecutor task it is copied into a new temporary photoFile, which is then
            // cropped in head mode or passed to cleanup in album mode.
            case 2:
                final String albumPath = data != null ? data.getStringExtra("url") : null;
                if (!TextUtils.isEmpty(albumPath)) {
                    showLoadingMessage("请稍候...");

                    TimedExecutor.executeTimed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (photoFile != null) {
                                    photoFile.delete();
                                    photoFile = null;
                                }

                                if (isHeadMode) {
                                    if (cropFile != null) {
                                        cropFile.delete();
                                        cropFile = null;
                                    }

                                    if (!TextUtils.isEmpty(albumPath)) {
                                        try {
                                            photoFile = ImageHelper.createImageFile();
                                            // Copying means the later compress and delete steps
                                            // act on the temporary copy rather than the picked
                                            // file. A failed copy is only logged, and the code
                                            // continues with whatever photoFile holds.
                                            ImageUtils.copyStreamToFile(photoFile, new FileInputStream(new File(albumPath)));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    cropFile = ImageHelper.createImageFile();
                                    hideLoading();

                                    if (photoFile != null && cropFile != null) {
                                        ImageHelper.cropImage(activity, 3, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                                    } else {
                                        ToastUtils.show("获取图片失败，请重试");
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(albumPath)) {
                                        try {
                                            photoFile = ImageHelper.createImageFile();
                                            ImageUtils.copyStreamToFile(photoFile, new FileInputStream(new File(albumPath)));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    hideLoading();

                                    if (photoFile != null) {
                                        cleanup();
                                    } else {
                                        ToastUtils.show("获取图片失败，请重试");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show("无法创建文件，请检查SD卡");
                                hideLoading();
                            }
                        }
                    });
                } else {
                    ToastUtils.show("获取图片失败，请重试");
                }
                break;

            // Crop result. Both files are compressed and must each be larger than 1024 bytes, and
            // the decoded crop must be at least 100 px on each side. The original is then uploaded
            // with 1 and the crop with 2, and their URLs are saved as "src_head" and "head".
            case 3:
                showLoadingMessage("正在上传头像，请稍候...");

                TimedExecutor.executeTimed(new Runnable() {

                    @Override
                    public void run() {
                        if (!ImageUtils.compressImageFile(photoFile, 75) || !ImageUtils.compressImageFile(cropFile, 75)) {
                            ToastUtils.show("获取图片失败，请重试");
                        } else if (photoFile.length() <= 1024L || cropFile.length() <= 1024L) {
                            ToastUtils.show("照片质量太差，请重新上传");
                        } else {
                            photoMenuDialog.cancel();
                            final Bitmap headBitmap = BitmapFactory.decodeFile(cropFile.getPath());
                            // For example, a 90x120 crop is refused because its width is under
                            // 100, and both temporary files are deleted.
                            if (headBitmap.getWidth() < 100 || headBitmap.getHeight() < 100) {
                                ToastUtils.show("(>_<)头像太小了，传个大一点的");

                                try {
                                    if (photoFile != null) {
                                        photoFile.delete();
                                        photoFile = null;
                                    }

                                    if (cropFile != null) {
                                        cropFile.delete();
                                        cropFile = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    String srcHead = AccountManager.getInstance().uploadHead(photoFile, 1);
                                    // An empty upload result stops the chain silently; the
                                    // temporary files are still deleted below.
                                    if (srcHead.length() > 0) {
                                        String cropHead = AccountManager.getInstance().uploadHead(cropFile, 2);
                                        if (cropHead.length() > 0) {
                                            JSONObject headData = new JSONObject();
                                            headData.put("head", cropHead);
                                            headData.put("src_head", srcHead);

                                            long version = dataManager.updateProfile(headData);
                                            if (version > 0L) {
                                                // The new version and avatar are written to both
                                                // profileData and the session profile, and the login
                                                // head URL is stored, so all of them point at the
                                                // new crop.
                                                profileData.tms = version;
                                                profileData.avatarUrl = cropHead;
                                                profileData.uploadExtra();

                                                UserSession.getProfile().tms = version;
                                                UserSession.getProfile().avatarUrl = cropHead;
                                                AppSettings.setLoginHeadUrl(cropHead);

                                                ToastUtils.show("头像更新成功");
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        LogUtils.info(className, headBitmap.getWidth() + " + " + headBitmap.getHeight());
                                                        // The head view shows a circular version of the
                                                        // local crop right away instead of reloading it from
                                                        // the URL.
                                                        headImage.setImageBitmap(ImageUtils.toCircleBitmap(headBitmap));
                                                    }
                                                });
                                                // The result is RESULT_OK even if the user later
                                                // leaves without saving the other fields, because
                                                // the avatar is already stored on the server.
                                                setResult(RESULT_OK);
                                                ToastUtils.show("更新成功");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (photoFile != null) {
                                        photoFile.delete();
                                        photoFile = null;
                                    }

                                    if (cropFile != null) {
                                        cropFile.delete();
                                        cropFile = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The loading message is hidden after every branch, whether the upload
                        // succeeded, was refused or threw.
                        hideLoading();
                    }
                });
                break;

            // Tags come back as a string and are parsed by getTagIds. Up to 3 tags are shown, the
            // remaining emotion views are cleared and hidden, and the hint appears only when the
            // tag string is empty.
            case 4:
                profileData.tags = data.getStringExtra("tags");
                List<Integer> tags = profileData.getTagIds();
                int emotionCount;
                int idx;
                if (tags != null) {
                    emotionCount = tags.size() <= 3 ? tags.size() : 3;
                    for (idx = 0; idx < emotionCount; idx++) {
                        int tagId = tags.get(idx);
                        emotionViews[idx].setText(ProfileTagConstants.tagPhrases[tagId]);
                        emotionViews[idx].setBackgroundResource(ProfileTagConstants.emotionTagIcons[ProfileTagConstants.orderPermutations[styleIndex][idx]]);
                        emotionViews[idx].setVisibility(View.VISIBLE);
                    }
                    for (idx = emotionCount; idx < emotionViews.length; idx++) {
                        emotionViews[idx].setText("");
                        emotionViews[idx].setVisibility(View.GONE);
                    }
                } else {
                    for (idx = 0; idx < emotionViews.length; idx++) {
                        emotionViews[idx].setText("");
                        emotionViews[idx].setVisibility(View.GONE);
                    }
                }
                emotionHintView.setVisibility(TextUtils.isEmpty(profileData.tags) ? View.VISIBLE : View.GONE);
                break;

            // An empty "voice_url" keeps the previous voice. The hint then depends on whether any
            // voice is set, and the label shows the parsed number divided by 1000.
            case 5:
                String url = data.getStringExtra("voice_url");
                if (!TextUtils.isEmpty(url)) {
                    profileData.voice = url;
                    voiceTimeText.setText((AppNavigator.parseIdBeforeDot(url) / 1000) + "”");
                    voiceTagView.setVisibility(View.VISIBLE);
                }
                voiceHintView.setVisibility(TextUtils.isEmpty(profileData.voice) ? View.VISIBLE : View.GONE);
                break;

            // The returned tradeId is used as a 1-based index, just as in initData.
            case 6:
                profileData.tradeId = data.getIntExtra("tradeId", 0);
                profileData.job = data.getStringExtra("job");
                tradeText.setText(ProfileTagConstants.industryInitials[profileData.tradeId - 1]);
                tradeText.setBackgroundResource(ProfileTagConstants.tradeIcons[profileData.tradeId - 1]);
                tradeText.setVisibility(View.VISIBLE);
                jobText.setText(profileData.job);
                jobHintView.setVisibility(View.GONE);
                break;

            // The returned "state" is used directly as an index into relationshipStatuses.
            case 7:
                profileData.emoState = data.getIntExtra("state", 0);
                emotionStateText.setText(ProfileTagConstants.relationshipStatuses[profileData.emoState]);
                break;

            // The hobbies text is wrapped to the same width as in initData.
            case 8:
                profileData.hobbies = data.getStringExtra("hobbies");
                hobbiesText.setText(SystemUtils.wrapText(hobbiesText, profileData.hobbies, ScreenInfo.screenWidth - ScreenInfo.dpToPx(134)));
                hobbiesHintView.setVisibility(TextUtils.isEmpty(profileData.hobbies) ? View.VISIBLE : View.GONE);
                break;

            // The hint is shown when the returned note is empty.
            case 9:
                profileData.note = data.getStringExtra("note");
                noteText.setText(profileData.note);
                noteHintView.setVisibility(TextUtils.isEmpty(profileData.note) ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Opens the date picker on the current birthday, parsed from "yyyy-MM-dd" positions; for
     * example, "1995-03-08" gives 1995, 2 (zero-based month), 8. With no birthday it opens on 1997
     * with month 6, which is July as a zero-based month, day 1.
     */
    public void onClickBirthday(View view) {
        int year = 1997;
        int month = 6;
        int day = 1;
        String birthday = birthdayText.getText().toString();
        if (!TextUtils.isEmpty(birthday)) {
            year = Integer.valueOf(birthday.substring(0, 4));
            month = Integer.valueOf(birthday.substring(5, 7)) - 1;
            day = Integer.valueOf(birthday.substring(8, 10));
        }

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Month and day are zero-padded so the text is always 10 characters, which is the
                // length onClickTopRight requires.
                String monthStr = (month + 1) < 10 ? ("0" + (month + 1)) : Integer.toString(month + 1);
                String dayStr = day < 10 ? ("0" + day) : Integer.toString(day);
                // Age is the current year minus the chosen year, ignoring month and day. Only
                // differences from 12 to 60 are accepted; for example, a difference of 11 or 61 is
                // refused with a toast.
                final int age = DateUtils.getYear(System.currentTimeMillis()) - year;
                if (age > 60 || age < 12) {
                    ToastUtils.show("生日不能超过限定范围");
                } else {
                    birthdayText.setText(year + "-" + monthStr + "-" + dayStr);
                }
            }
        }, year, month, day).show();
    }

    public void onClickEmotion(View view) {
        // Each sub-screen's request code matches a case in onActivityResult: 4 tags, 5 voice, 6
        // job, 7 emotion state, 8 hobbies, 9 note.
        startActivityForResult(new Intent(activity, ProfileEmotionActivity.class), 4);
    }

    public void onClickEmotionState(View view) {
        startActivityForResult(new Intent(activity, ProfileEmotionStateActivity.class), 7);
    }

    public void onClickHead(View view) {
        // Head mode makes the camera or selector result go through cropping and the head upload.
        isHeadMode = true;
        showPhotoMenu();
    }

    public void onClickHobbies(View view) {
        startActivityForResult(new Intent(activity, ProfileHobbiesActivity.class), 8);
    }

    public void onClickJob(View view) {
        startActivityForResult(new Intent(activity, ProfileJobActivity.class), 6);
    }

    public void onClickNote(View view) {
        startActivityForResult(new Intent(activity, ProfileNoteActivity.class), 9);
    }

    public void onClickSex(View view) {
        List<String> sexValues = new ArrayList<>();
        sexValues.add("男");
        sexValues.add("女");
        // List index 0 is the first label, so value + 1 == 1 selects it; any other choice selects
        // the second.
        DialogHelper.showListDialog(activity, true, 0, sexValues, new OnValueChangedListener() {

            @Override
            public void onValueChanged(int num, int value) {
                sexText.setText((value + 1) == 1 ? "男" : "女");
            }
        }).show();
    }

    @Override
    public void onClickTopRight(View view) {
        // Checks run in order: name not empty, no banned word, a 10-character birthday, height
        // present and from 150 to 200. Each failure shows a toast and returns before profileData
        // is touched. A height that is not a valid int makes parseInt throw; the outer catch only
        // prints the stack trace.
        try {
            String name = nameEdit.getText().toString();
            if (name.length() == 0) {
                ToastUtils.show("昵称不能为空");
                return;
            }

            if (SensitiveWordFilter.findSensitiveWord(name, SensitiveWordFilter.bannedWords, false) != null) {
                ToastUtils.show("对不起，昵称中含有敏感词汇，请检查!");
                return;
            }

            String birthday = birthdayText.getText().toString();
            if (birthday.length() != 10) {
                ToastUtils.show("请选择生日");
                return;
            }

            int sex = sexText.getText().toString().equals("男") ? 1 : 2;
            if (heightEdit.getText().toString().length() == 0) {
                ToastUtils.show("请输入身高");
                return;
            }

            int height = Integer.parseInt(heightEdit.getText().toString());
            if (height < 150) {
                ToastUtils.show("身高不可低于150公分");
                return;
            } else if (height > 200) {
                ToastUtils.show("身高不可高于200公分");
                return;
            }

            // Only after every check passes are the form values copied into profileData and the
            // update sent, first without rename-card confirmation.
            profileData.nickname = name;
            profileData.birthday = birthday;
            profileData.gender = sex;
            profileData.height = height;
            profileData.pendingText = "";
            profileData.pendingExtra = "";

            submitProfile(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickVoice(View view) {
        // If permission is not yet granted, the request uses code 5, and
        // onRequestPermissionsResult opens the voice screen once it is granted.
        if (!PermissionUtil.checkAndRequestPermission(this, 5)) {
            return;
        }

        if (LiveRoomManager.getInstance().isLive()) {
            ToastUtils.show("直播中无法语音");
            return;
        }

        startActivityForResult(new Intent(activity, ProfileVoiceIntroActivity.class), 5);
    }

    @Override
    public void onBack(boolean keyBack) {
        // With unsaved changes the user can leave without saving, which just finishes the screen,
        // or save, which runs the same validation and submit as the title button.
        if (isProfileChanged()) {
            new PromptDialog(activity, true, null,
                    "是否保存此次编辑？", "取消",
                    new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }, "保存", new OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickTopRight(null);
                }
            }, true).show();
        } else {
            finish();
        }
    }

    /**
     * Copies the name, birthday, gender and height from the form into profileData, then compares
     * its serialized JSON with the session profile's. An empty height is stored as 0. The copy
     * stays in profileData whatever the result.
     */
    private boolean isProfileChanged() {
        profileData.nickname = nameEdit.getText().toString();
        profileData.birthday = birthdayText.getText().toString();
        profileData.gender = sexText.getText().toString().equals("男") ? 1 : 2;
        profileData.height = TextUtils.isEmpty(heightEdit.getText().toString()) ? 0 : Integer.parseInt(heightEdit.getText().toString());
        return !profileData.toJson(true).toString().equals(UserSession.getProfile().toJson(true).toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each granted code resumes the action that asked for permission: 5 opens the voice
        // screen, 2 the camera with the current photoFile, and 3 the image selector.
        switch (requestCode) {
            case 5:
                if (PermissionUtil.isGranted(grantResults)) {
                    startActivityForResult(new Intent(activity, ProfileVoiceIntroActivity.class), 5);
                }
                break;

            case 2:
                if (PermissionUtil.isGranted(grantResults)) {
                    ImageHelper.openCamera(activity, 1, Uri.fromFile(photoFile));
                }
                break;

            case 3:
                if (PermissionUtil.isGranted(grantResults)) {
                    ImageHelper.openImageSelector(activity, 2);
                }
                break;
        }
    }

    @Override
    protected void initViews() {
        // The emotion views start hidden; initData and request 4 show only as many of them as
        // there are tags.
        bindTitle("取消", "编辑资料", "保存");
        bodyScroll = (ScrollView) findViewById(R.id.sv_body);
        headImage = (SimpleDraweeView) findViewById(R.id.iv_head);
        albumCountText = (TextView) findViewById(R.id.tv_album);
        albumLayout = (RelativeLayout) findViewById(R.id.v_album);

        emotionHintView = findViewById(R.id.v_emotion_hint);
        emotionViews = new TextView[3];
        emotionViews[0] = (TextView) findViewById(R.id.tv_emotion_1);
        emotionViews[0].setVisibility(View.GONE);
        emotionViews[1] = (TextView) findViewById(R.id.tv_emotion_2);
        emotionViews[1].setVisibility(View.GONE);
        emotionViews[2] = (TextView) findViewById(R.id.tv_emotion_3);
        emotionViews[2].setVisibility(View.GONE);

        voiceHintView = findViewById(R.id.v_voice_hint);
        voiceTagView = findViewById(R.id.v_voice_tag);
        voiceTimeText = (TextView) findViewById(R.id.tv_voice_time);
        nameEdit = (EditText) findViewById(R.id.et_name);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        sexText = (TextView) findViewById(R.id.tv_sex);
        heightEdit = (EditText) findViewById(R.id.et_height);

        jobHintView = findViewById(R.id.v_job_hint);
        tradeText = (TextView) findViewById(R.id.tv_trade);
        jobText = (TextView) findViewById(R.id.tv_job);

        emotionStateText = (TextView) findViewById(R.id.tv_emotion_state);

        hobbiesHintView = findViewById(R.id.v_hobbies_hint);
        hobbiesText = (TextView) findViewById(R.id.tv_hobbies);

        noteHintView = findViewById(R.id.v_note_hint);
        noteText = (TextView) findViewById(R.id.tv_note);
    }
}
