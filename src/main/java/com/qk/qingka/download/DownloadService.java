/*
 * Starts downloads as a started, unbound service. Each start intent's URL, TYPE, ID and NAME
 * extras are handed to DownloadHelper.downloadFile through TimedExecutor. A null intent, which
 * Android delivers when it restarts a sticky service after its process was killed, instead marks
 * every stored download as paused.
 */
package com.qk.qingka.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DownloadDao;
import unnamed.DownloadHelper;
import unnamed.LogUtils;
import unnamed.TimedExecutor;

public class DownloadService extends Service {
    public static String serviceLogTag = DownloadService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info(serviceLogTag, "onCreate");
    }

    @Override
    public void onDestroy() {
        LogUtils.info(serviceLogTag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info(serviceLogTag, "onStartCommand flags = " + flags + " startId = " + startId);
        if (intent == null) {
            LogUtils.info(serviceLogTag, "initent null");
            DownloadDao.setAllDownloadsPaused();
        } else {
            final String url = intent.getStringExtra("URL");
            final int type = intent.getIntExtra("TYPE", 0);
            final long id = intent.getLongExtra("ID", 0);
            final String name = intent.getStringExtra("NAME");
            TimedExecutor.executeTimed(new Runnable() {
                @Override
                public void run() {
                    DownloadHelper.downloadFile(DownloadService.this, url, type, id, name, 2);
                }
            });
        }
        return START_STICKY;
    }
}
