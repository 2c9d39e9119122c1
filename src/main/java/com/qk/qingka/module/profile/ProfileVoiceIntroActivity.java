/*
 * Records and uploads a voice introduction. One AudioRecorder with a 60-second cap is shared by
 * all handlers. recording and recorded track whether a take is running or finished, and
 * onClickRecord toggles between starting and stopping. Play and submit are ignored until a take is
 * finished. Submit uploads recordFile off the UI thread and returns the server's URL. onCleanup
 * releases the recorder.
 */
package com.qk.qingka.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import unnamed.AudioRecorder;
import unnamed.ProfileManager;
import unnamed.TimedExecutor;
import unnamed.ToastUtils;

/**
 * 录制语音介绍（最长 60 秒），试听后上传。以 RESULT_OK 带回服务端给的 "voice_url"。
 */
public class ProfileVoiceIntroActivity extends MyActivity {
    /**
     * Milliseconds; passed to the recorder and also used to cap the length shown.
     */
    private static final int MAX_DURATION = 60 * 1000;

    private AudioRecorder recorder = new AudioRecorder("intro", MAX_DURATION);
    private TextView stateText;
    private Button recordButton;
    private boolean recording;
    private boolean recorded;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_profile_voice_intro);
    }

    @Override
    protected void initViews() {
        showTitleOnly("语音介绍");
        stateText = (TextView) findViewById(R.id.tv_state);
        recordButton = (Button) findViewById(R.id.btn_record);
    }

    @Override
    protected void onCleanup() {
        recorder.release();
    }

    public void onClickRecord(View v) {
        if (!recording) {
            // Stops any preview first, so playback and recording do not overlap.
            recorder.stopPlayback();
            if (!recorder.startRecording()) {
                ToastUtils.show("无法录音，请检查麦克风权限");
                // On failure the flags stay unchanged, so the button keeps its previous label.
                return;
            }
            recording = true;
            // Wall-clock start time, used only for the seconds shown after stopping.
            startTime = System.currentTimeMillis();
            stateText.setText("录音中...");
            recordButton.setText("停止录音");
        } else {
            recorder.stopRecording();
            recording = false;
            recorded = true;
            // Example: stopping after 75,400 ms shows 60 because of the cap; 4,900 ms shows 4,
            // since the division truncates.
            long seconds = Math.min(System.currentTimeMillis() - startTime, MAX_DURATION) / 1000;
            stateText.setText("已录制" + seconds + "秒");
            recordButton.setText("重新录音");
        }
    }

    public void onClickPlay(View v) {
        if (recording || !recorded) {
            return;
        }
        recorder.play(null);
    }

    public void onClickSubmit(View v) {
        if (recording || !recorded || recorder.recordFile == null) {
            ToastUtils.show("请先录制语音介绍");
            return;
        }
        // The preview is stopped before the file is read for upload.
        recorder.stopPlayback();
        showLoadingMessage("上传中，请稍候...");
        TimedExecutor.executeTimed(new Runnable() {
            @Override
            public void run() {
                final String url = ProfileManager.getInstance().uploadIntro(recorder.recordFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // uploadIntro shows its own toast and gives "" on failure.
                        if (!TextUtils.isEmpty(url)) {
                            setResult(RESULT_OK, new Intent().putExtra("voice_url", url));
                            finish();
                        }
                    }
                });
            }
        });
    }
}
