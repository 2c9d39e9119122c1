package com.qk.qingka.module.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.ImageUtils;
import unnamed.ProgramInfo;
import unnamed.ProgramPlayer;
import unnamed.ToastUtils;

/**
 * 节目播放页。AppNavigator 以节目各字段作 extras 打开并已设好 ProgramPlayer；"is_recover" 时只显示播放器当前的节目。
 */
public class ProgramActivity extends MyActivity {

    private ProgramInfo program;
    private boolean recover;
    private ImageView playButton;

    @Override
    protected boolean checkIntent(Intent intent) {
        recover = intent.getBooleanExtra("is_recover", false);
        if (recover) {
            program = ProgramPlayer.getInstance().currentProgram;
        } else {
            program = new ProgramInfo();
            program.userId = intent.getLongExtra("uid", 0);
            program.programName = intent.getStringExtra("name");
            program.headUrl = intent.getStringExtra("head");
            program.programId = intent.getLongExtra("id", 0);
            program.programType = intent.getIntExtra("type", 0);
            program.url = intent.getStringExtra("url");
            program.title = intent.getStringExtra("title");
            program.picUrl = intent.getStringExtra("pic");
            program.duration = intent.getIntExtra("duration", 0);
        }
        if (program == null) {
            ToastUtils.show("节目信息丢失");
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_program);
    }

    @Override
    protected void initViews() {
        showTitleOnly("节目");
        ImageUtils.loadDraweeImage((SimpleDraweeView) findViewById(R.id.iv_cover), program.picUrl);
        ((TextView) findViewById(R.id.tv_title)).setText(program.title);
        ((TextView) findViewById(R.id.tv_name)).setText(program.programName);
        playButton = (ImageView) findViewById(R.id.iv_play);
    }

    @Override
    protected void initData() {
        if (!recover) {
            ProgramPlayer.getInstance().play(program, true);
        }
        playButton.setImageResource(ProgramPlayer.getInstance().getPlayIconRes());
    }

    public void onClickPlay(View view) {
        ProgramPlayer.getInstance().togglePlay();
        playButton.setImageResource(ProgramPlayer.getInstance().getPlayIconRes());
    }

    public void onClickComment(View view) {
        startActivity(new Intent(this, ProgramCommentActivity.class)
                .putExtra("id", program.programId)
                .putExtra("uid", program.userId));
    }
}
