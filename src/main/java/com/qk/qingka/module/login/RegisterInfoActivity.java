/*
 * Runs the second registration step: it collects an avatar, nickname, birthday and sex, uploads
 * the avatar twice, and creates the account. An avatar comes from the camera or the album, is
 * copied or written into photoFile, is cropped by an external activity into cropFile, and is then
 * compressed and size-checked before being previewed. photoFile and cropFile are shared across the
 * dialog buttons, the permission and activity results, and submit; both must exist before submit
 * proceeds. For third-party sign-ups the intent pre-fills the nickname, the sex and a head image
 * URL, which is downloaded into both files. Slow work runs in Runnables given to TimedExecutor,
 * and view updates are posted back with runOnUiThread.
 */
package com.qk.qingka.module.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qk.qingka.R;
import com.qk.qingka.main.MainActivity;
import com.qk.qingka.main.activity.MyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.AccountManager;
import unnamed.AppLog;
import unnamed.AppNavigator;
import unnamed.DateUtils;
import unnamed.ImageHelper;
import unnamed.ImageUtils;
import unnamed.PermissionUtil;
import unnamed.SensitiveWordFilter;
import unnamed.SystemUtils;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/*
 * 基本资料
 */
public class RegisterInfoActivity extends MyActivity {

    /**
     * 0 is plain registration; a non-zero type also reads the union id, the binding phone and
     * password, the name and the head URL from the intent.
     */
    private int type;			//注册类型
    private String account;		//注册账号
    private String password;	//注册密码
    private String unionId;		//第三方unionid
    private String bindPhone;	//绑定手机号
    private String bindPwd;    	//绑定密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_register_info);
    }

    @Override
    protected boolean checkIntent(Intent intent) {
        // The account, password and sex are read for every type; a sex of 0 leaves no radio button
        // checked in initData.
        type = intent.getIntExtra("type", 0);
        account = intent.getStringExtra("account");
        password = intent.getStringExtra("pwd");
        if (type != 0) {
            unionId = intent.getStringExtra("unionid");
            bindPhone = intent.getStringExtra("bind_phone");
            bindPwd = intent.getStringExtra("bind_pwd");
            nickname = intent.getStringExtra("name");
            // The head URL is stored in cropAvatarUrl so that initData can download it; submit
            // later overwrites this field with the uploaded crop URL.
            cropAvatarUrl = intent.getStringExtra("head");
        }
        sex = intent.getIntExtra("sex", 0);
        return true;
    }

    @Override
    protected void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_camera);
        nameEdit = (EditText) findViewById(R.id.et_name);

        birthdayEdit = (EditText) findViewById(R.id.et_birthday);
        // Both the focus listener and the click listener open the date picker, so it appears
        // whether a tap gives the field focus or the field already has it.
        birthdayEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cleanup();
                }
            }
        });
        birthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanup();
            }
        });
        sexEdit = (EditText) findViewById(R.id.et_sex);
        sexGroup = (RadioGroup) findViewById(R.id.group_sex);
        // The chosen radio button's text is copied into sexEdit, and submit reads the sex back
        // from that text.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radio = (RadioButton) findViewById(i);
                sexEdit.setText(radio.getText());
            }
        });
    }

    @Override
    protected void onInitViews() {
        findViewById(R.id.radio_1).setPadding(42, 0, 0, 0);
        findViewById(R.id.radio_2).setPadding(42, 0, 0, 0);
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(nickname)) {
            nameEdit.setText(nickname);
        }
        // 1 checks the first radio button and 2 the second; any other value leaves the group
        // unchecked.
        if (sex == 1) {
            sexGroup.check(R.id.radio_1);
        } else if (sex == 2) {
            sexGroup.check(R.id.radio_2);
        }
        if (!TextUtils.isEmpty(cropAvatarUrl)) {
            showLoadingMessage("请稍候...");
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    // The full image is saved as photoFile and a 350x350 scaled copy as cropFile.
                    // This meets submit's need for both files without going through cropping. If
                    // the download gives no bitmap, neither file is set and the user must pick an
                    // avatar.
                    final Bitmap b = ImageUtils.loadBitmapFromUrl(cropAvatarUrl);
                    final Bitmap s = ImageUtils.scaleBitmap(b, 350, 350);
                    if (b != null) {
                        photoFile = ImageUtils.saveBitmapToTempDir("register_head", b);
                        cropFile = ImageUtils.saveBitmapToTempDir("register_head_crop", s);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avatarView.setImageBitmap(ImageUtils.toCircleBitmap(b));
                            }
                        });
                    }
                    // The loading message is hidden whether or not the download worked.
                    hideLoading();
                }
            });
        }
    }

    private void cleanup() {
        // Opens a date picker that starts at year 1997, zero-based month index 6, day 1.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The month is zero-based, hence the +1, and both parts are zero-padded. Example:
                // 2000, monthOfYear 2, day 5 gives "2000-03-05". That string is 10 characters, the
                // exact length submit requires.
                String m = monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : Integer.toString(monthOfYear + 1);
                String d = dayOfMonth < 10 ? "0" + dayOfMonth : Integer.toString(dayOfMonth);
                // Age is the difference in years only, ignoring month and day. Ages from 12 to 60
                // inclusive are accepted, and anything else leaves the field unchanged. Example: a
                // current year 61 years after the chosen year is rejected.
                int age = DateUtils.getYear(System.currentTimeMillis()) - year;
                if (age > 60 || age < 12) {
                    ToastUtils.show("生日不能超过限定范围");
                } else {
                    birthdayEdit.setText(year + "-" + m + "-" + d);
                }
            }
        }, 1997, 6, 1);
        dialog.show();
    }

    /* 界面元素 */
    private EditText nameEdit;
    private EditText birthdayEdit;
    private EditText sexEdit;
    private RadioGroup sexGroup;

    /* 事件处理 */
    public void onClickBack(View v) {
        finish();
    }

    public void onClickSubmit(View v) {
        AppLog.logMessage("click_register2_submit");
        SystemUtils.hideKeyboard(activity);
        // Checks run in this order and only the first failure is shown: avatar files, nickname,
        // banned words, a 10-character birthday, then sex.
        String error = null;
        if (photoFile == null || cropFile == null) {
            error = "请选择头像";
        } else {
            nickname = nameEdit.getText().toString();
            if (TextUtils.isEmpty(nickname)) {
                error = "请填写昵称";
            } else if (SensitiveWordFilter.findSensitiveWord(this.nickname, SensitiveWordFilter.bannedWords, false) != null) {	// 查找敏感词
                error = "对不起，昵称中含有敏感词汇，请检查!";
            } else {
                birthday = birthdayEdit.getText().toString();
                if (birthday.length() != 10) {
                    error = "请选择生日";
                } else {
                    String s = sexEdit.getText().toString();
                    // Sex is taken from the exact radio text: "男" gives 1 and "女" gives 2.
                    if (s.equals("男")) {
                        sex = 1;
                    } else if (s.equals("女")) {
                        sex = 2;
                    } else {
                        error = "请选择性别";
                    }
                }
            }
        }
        if (error != null) {
            ToastUtils.show(error);
        } else {
            showLoadingMessage("正在注册，请稍候...");
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The full photo is uploaded with argument 1 and the crop with argument 2.
                        // Registration is attempted only when both uploads return non-empty URLs,
                        // and success marks the user as new before jumping to MainActivity.
                        avatarUrl = api.uploadHead(photoFile, 1);
                        boolean uploaded = false;
                        if (avatarUrl.length() > 0) {
                            cropAvatarUrl = api.uploadHead(cropFile, 2);
                            if (cropAvatarUrl.length() > 0) {
                                if (api.registerAccount(type, account, password, unionId, bindPhone, bindPwd,
                                        nickname, avatarUrl, cropAvatarUrl, birthday, sex)) {
                                    AppLog.logMessage("click_register2_submit_ok");
                                    ToastUtils.show("注册成功");
                                    MainActivity.isNewUser = true;
                                    AppNavigator.jumpToActivity(MainActivity.class, false, true);
                                }
                                // Set once both uploads return URLs, whatever registerAccount
                                // returns, so a refused registration keeps the chosen avatar
                                // files.
                                uploaded = true;
                            }
                        }
                        // 头像上传失败时清除已选头像
                        if (!uploaded) {
                            // With both files cleared, the next submit stops at "请选择头像" until a
                            // new avatar is chosen.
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
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    avatarView.setImageBitmap(null);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after success, after an upload failure and after any caught
                    // exception, so the loading message is always hidden.
                    hideLoading();
                }
            });
        }
    }

    private String nickname;        //昵称
    private int sex;                //性别 1男 2女
    private String birthday;        //生日 yyyy-MM-dd
    private ImageView avatarView;   //头像
    private File photoFile;         //照片
    private File cropFile;          //裁剪照片
    /**
     * Built on the first tap of the avatar and reused afterwards.
     */
    private Dialog cameraDialog;
    private String avatarUrl;		//原照
    private String cropAvatarUrl;	//裁剪照
    private AccountManager api = AccountManager.getInstance();

    /**
     * These distinct codes let onActivityResult tell the camera, album and crop results apart.
     */
    private final int requestCamera = 10;	// 调用照相机返回码
    private final int requestAlbum = 11;	// 调用相册返回码
    private final int requestCrop = 12;		// 调用裁剪照片返回码

    /* 权限申请结果 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 opens the camera with photoFile as its output and code 3 opens the album
        // selector; a denied permission does nothing.
        switch (requestCode) {
            case 2:
                if (PermissionUtil.isGranted(grantResults)) {
                    ImageHelper.openCamera(activity, requestCamera, Uri.fromFile(photoFile));
                }
                break;
            case 3:
                if (PermissionUtil.isGranted(grantResults)) {
                    ImageHelper.openImageSelector(activity, requestAlbum);
                }
                break;
        }

    }

    /* 事件处理 */
    public void onClickCamera(View v) {
        // The listeners read the fields when they run, so reusing the dialog always sees the
        // current photoFile.
        if (cameraDialog == null) {
            cameraDialog = new Dialog(this, R.style.DialogTheme);
            cameraDialog.setCanceledOnTouchOutside(true);
            cameraDialog.getWindow().setContentView(R.layout.dialog_camera_menu);
            cameraDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            cameraDialog.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The previous photo is deleted before a new file is created, so only the
                        // latest camera file remains.
                        if (photoFile != null) {
                            photoFile.delete();
                            photoFile = null;
                        }
                        photoFile = ImageHelper.createImageFile();
                        if (photoFile != null) {
                            ImageHelper.openCamera(activity, requestCamera, Uri.fromFile(photoFile));
                        } else {
                            ToastUtils.show("无法创建文件，请检查SD卡");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            cameraDialog.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageHelper.openImageSelector(activity, requestAlbum);
                }
            });
            cameraDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cameraDialog.cancel();
                }
            });
        }
        cameraDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns early and leaves the current avatar files
        // untouched.
        if (resultCode != RESULT_OK) {//RESULT_OK = -1, RESULT_CANCELED = 0
            return;
        }
        String error = "获取图片失败，请重试";
        switch (requestCode) {

            case requestCamera:
                try {
                    // A fresh cropFile is made for each camera result before cropping.
                    if (cropFile != null) {
                        cropFile.delete();
                        cropFile = null;
                    }
                    cropFile = ImageHelper.createImageFile();
                    if (photoFile != null && cropFile != null) {
                        // An empty photo file means the camera may not have finished writing it.
                        // The file length is polled every 100 ms, up to 100 times (about 10 s),
                        // and the image is compressed at quality 75 before cropping once data
                        // appears.
                        if (photoFile.length() <= 0) {
                            showLoadingMessage("请稍候...");
                            TimedExecutor.executeTimed(new Runnable() {
                                @Override
                                public void run() {
                                    int n = 0;
                                    while (n < 100 && photoFile.length() <= 0) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        n ++;
                                    }
                                    hideLoading();
                                    if (photoFile.length() > 0) {
                                        ImageUtils.compressImageFile(photoFile, 75);
                                        ImageHelper.cropImage(activity, requestCrop, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                                    } else {
                                        ToastUtils.show("保存照片失败");
                                    }
                                }
                            });
                        } else {
                            ImageHelper.cropImage(activity, requestCrop, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                        }
                    } else {
                        ToastUtils.show(error);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.show("无法创建文件，请检查SD卡");
                }
                break;

            case requestAlbum:
                String url = null;
                if (data != null) {
                    // The selector returns the chosen image's path in the "url" extra.
                    url = data.getStringExtra("url");
                }
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.show(error);
                } else {
                    showLoadingMessage("请稍候...");
                    final String path = url;
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Both old files are deleted, and the picked image is copied into
                                // a new photoFile, so cropping works on this activity's own copy
                                // rather than the source image.
                                if (cropFile != null) {
                                    cropFile.delete();
                                    cropFile = null;
                                }
                                if (photoFile != null) {
                                    photoFile.delete();
                                    photoFile = null;
                                }
                                if (!TextUtils.isEmpty(path)) {
                                    try {
                                        photoFile = ImageHelper.createImageFile();
                                        FileInputStream in = new FileInputStream(new File(path));
                                        ImageUtils.copyStreamToFile(photoFile, in);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A new cropFile is created for the crop output; cropping starts
                                // only if both files exist.
                                cropFile = ImageHelper.createImageFile();
                                hideLoading();
                                if (photoFile != null && cropFile != null) {
                                    ImageHelper.cropImage(activity, requestCrop, Uri.fromFile(photoFile), Uri.fromFile(cropFile));
                                } else {
                                    ToastUtils.show("获取图片失败，请重试");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show("无法创建文件，请检查SD卡");
                                hideLoading();
                            }
                        }
                    });
                }
                break;

            case requestCrop:
                // Both files are compressed at quality 75. The avatar is accepted only if each
                // file is over 1024 bytes and the decoded crop is at least 100x100 pixels.
                if (photoFile == null || cropFile == null) {
                    ToastUtils.show(error);
                } else {
                    showLoadingMessage("请稍候...");
                    TimedExecutor.executeTimed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean result = false;
                                // && short-circuits, so the crop is compressed only if the photo
                                // compression succeeded.
                                result = ImageUtils.compressImageFile(photoFile, 75) && ImageUtils.compressImageFile(cropFile, 75);
                                if (result) {
                                    if (photoFile.length() > 1024 && cropFile.length() > 1024) {
                                        final Bitmap b = BitmapFactory.decodeFile(cropFile.getPath());
                                        if (b.getWidth() >= 100 && b.getHeight() >= 100) {
                                            if (cameraDialog != null) {
                                                cameraDialog.cancel();
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    avatarView.setImageBitmap(ImageUtils.toCircleBitmap(b));
                                                }
                                            });
                                            // The loading message is hidden before the early
                                            // return, because the return skips both the deletion
                                            // block and the final hideLoading.
                                            hideLoading();
                                            return;
                                        } else {
                                            ToastUtils.showLong("(>_<)头像太小了，传个大一点的");
                                        }
                                    } else {
                                        ToastUtils.showLong("照片质量太差，请重新上传");
                                    }
                                }
                                // Reached when compression fails or a size check fails. Both files
                                // are deleted and the preview is cleared, so submit asks for an
                                // avatar again.
                                try {
                                    if (photoFile != null) {
                                        photoFile.delete();
                                        photoFile = null;
                                    }
                                    if (cropFile != null) {
                                        cropFile.delete();
                                        cropFile = null;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            avatarView.setImageBitmap(null);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the rejection path or after a caught exception.
                            hideLoading();
                        }
                    });
                }
                break;
        }
    }

}
