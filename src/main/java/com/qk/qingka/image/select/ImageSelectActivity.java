/*
 * Lists the images in external MediaStore storage, newest first, so one can be picked. initViews
 * attaches an ImageGridAdapter to the list, and initData calls refresh. loadInBackground reads
 * each image's file path and date added into ImageItem objects, and bindData hands them to the
 * adapter or shows an error for an empty album.
 */
package com.qk.qingka.image.select;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;

import com.qk.qingka.R;
import com.qk.qingka.main.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageGridAdapter;
import unnamed.ImageItem;

/**
 * 从相册选一张图片，最新的在前，每行三张。点图片后 ImageGridAdapter 以 RESULT_OK 带回 "url"（文件路径）。
 */
public class ImageSelectActivity extends MyActivity {
    private ListView listView;
    private ImageGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(R.layout.activity_image_select);
    }

    @Override
    protected void initViews() {
        showTitleOnly("相册");
        listView = (ListView) findViewById(R.id.lv_list);
        // The adapter is created once here, and each bindData replaces its images.
        adapter = new ImageGridAdapter(activity);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        refresh(null);
    }

    @Override
    protected Object loadInBackground() {
        List<ImageItem> images = new ArrayList<ImageItem>();
        Cursor cursor = null;
        try {
            // Only the path and date columns are requested, sorted by DATE_ADDED descending. The
            // getString(0) and getLong(1) calls below depend on this projection order.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor returns an empty list. A query that throws returns the rows read so
            // far. Both are still returned normally.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    item.url = cursor.getString(0);
                    item.timestamp = cursor.getLong(1);
                    images.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including after an exception.
                cursor.close();
            }
        }
        return images;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindData(Object data) {
        List<ImageItem> images = (List<ImageItem>) data;
        // An empty list shows the error view and returns before closeLoading, so the adapter is
        // not updated.
        if (images.size() == 0) {
            showError(null, 0, "相册里没有图片");
            return;
        }
        closeLoading(null);
        adapter.setImages(images);
        adapter.notifyDataSetChanged();
    }
}
