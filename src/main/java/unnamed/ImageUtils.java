/*
 * Helpers for showing and processing images. The drawee loaders turn a url into a Uri (null for
 * empty, which clears the view), may first set corner rounding on the view's hierarchy, and may
 * request a decode size. The ImageView and background helpers stop frame animations before
 * clearing, and several helpers catch OutOfMemoryError when setting or decoding resources. The
 * Bitmap helpers decode, download, scale, crop to a circle, blur, compress and save, and most
 * return null or false on failure. initFresco must run before any drawee view loads, and methods
 * that use MyApplication.appContext need the application set up first.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qk.qingka.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片加载(Fresco)与位图工具
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    // 缩小后位图的最大边长
    private static final int MAX_BITMAP_SIZE = 720;

    /**
     * Must run once before any SimpleDraweeView loads. It selects buffer memory chunks and the
     * Java transcoder.
     */
    public static void initFresco(Context context) {
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build();
        Fresco.initialize(context, config, null, false);
    }

    /**
     * A null or empty url gives a null Uri, which clears the drawee view's image.
     */
    private static Uri toUri(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    public static void loadDraweeImage(SimpleDraweeView view, String url) {
        if (view == null) return;
        view.setImageURI(toUri(url));
    }

    /**
     * 宽高大于 0 时按该尺寸解码
     */
    public static void loadDraweeImageResized(SimpleDraweeView view, String url, int width, int height) {
        if (view == null) return;
        Uri uri = toUri(url);
        // Without a usable size the plain setImageURI path is taken, so a width or height of 0 or
        // less loads at full size. A null Uri also ends here and clears the view.
        if (uri == null || width <= 0 || height <= 0) {
            view.setImageURI(uri);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        // setOldController lets Fresco reuse the view's current controller rather than starting
        // from nothing.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }

    public static void loadDraweeImageSized(SimpleDraweeView view, String url, int width, int height, int radius) {
        // Rounding is set on the hierarchy before loading and stays on the view for later loads.
        setRounding(view, RoundingParams.fromCornersRadius(radius));
        loadDraweeImageResized(view, url, width, height);
    }

    public static void loadRoundedDraweeImage(SimpleDraweeView view, String url, int radius) {
        setRounding(view, RoundingParams.fromCornersRadius(radius));
        loadDraweeImage(view, url);
    }

    public static void loadRoundedAvatarImage(SimpleDraweeView view, String url) {
        // Fixed 5 dp corner radius, converted to pixels for the current screen.
        setRounding(view, RoundingParams.fromCornersRadius(ScreenInfo.dpToPx(5)));
        loadDraweeImage(view, url);
    }

    public static void loadAvatarImage(SimpleDraweeView view, String url) {
        // Unlike the rounded loaders, leaves the hierarchy's rounding untouched, so a view rounded
        // earlier stays rounded.
        loadDraweeImage(view, url);
    }

    /**
     * 头像等: 无地址时清空为占位图
     */
    public static void loadPlaceholderDraweeImage(SimpleDraweeView view, String url) {
        if (view == null) return;
        view.setImageURI(toUri(url));
    }

    public static void loadThumbnailImage(SimpleDraweeView view, String url) {
        loadDraweeImage(view, url);
    }

    public static void loadFileDraweeImage(SimpleDraweeView view, String path, int width, int height) {
        if (view == null) return;
        // An empty path clears the view. Otherwise the path becomes a file Uri string and takes
        // the resize path, which falls back to full size when width or height is not positive.
        if (TextUtils.isEmpty(path)) {
            view.setImageURI((Uri) null);
            return;
        }
        loadDraweeImageResized(view, Uri.fromFile(new File(path)).toString(), width, height);
    }

    /**
     * Does nothing if the view or its hierarchy is null.
     */
    private static void setRounding(SimpleDraweeView view, RoundingParams params) {
        if (view == null) return;
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (hierarchy != null) {
            hierarchy.setRoundingParams(params);
        }
    }

    public static void setImageResourceSafely(ImageView view, int resId) {
        if (view == null) return;
        // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. On any
        // failure the view keeps its previous image.
        try {
            view.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置帧动画图片并开始播放
     */
    public static void setAnimatedImageResource(ImageView view, int resId) {
        setImageResourceSafely(view, resId);
        // The drawable is checked after setting, so only resources that inflate to an
        // AnimationDrawable get started.
        if (view != null && view.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) view.getDrawable()).start();
        }
    }

    public static void setViewBackgroundResource(View view, int resId) {
        if (view == null) return;
        try {
            view.setBackgroundResource(resId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearBackground(View view) {
        if (view == null) return;
        Drawable d = view.getBackground();
        // A running frame animation is stopped before the background is detached.
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
        }
        view.setBackgroundDrawable(null);
    }

    public static void clearImageView(ImageView view) {
        if (view == null) return;
        Drawable d = view.getDrawable();
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
        }
        view.setImageDrawable(null);
    }

    public static void clearViewBackgrounds(View... views) {
        if (views == null) return;
        for (View v : views) {
            clearBackground(v);
        }
    }

    /**
     * 清除背景, 图片控件同时清除图片
     */
    public static void clearViews(View... views) {
        if (views == null) return;
        for (View v : views) {
            // Every view loses its background. ImageViews also lose their foreground drawable,
            // with animations stopped in both cases.
            clearBackground(v);
            if (v instanceof ImageView) {
                clearImageView((ImageView) v);
            }
        }
    }

    public static Bitmap decodeResource(int resId) {
        try {
            // Returns null on out-of-memory, on any exception, or when the resource is not a
            // decodable bitmap.
            return BitmapFactory.decodeResource(MyApplication.appContext.getResources(), resId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap loadBitmapFromUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // Blocking network download through HttpClient, so it must run off the main thread. An
        // empty url returns null without making a request.
        return HttpClient.downloadBitmap(url);
    }

    public static Bitmap loadBitmapFromFilesDir(Context context, String name) {
        try {
            // Looks only in the app's private files directory. A missing file or an out-of-memory
            // error gives null.
            File file = new File(context.getFilesDir(), name);
            if (file.exists()) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
        if (bitmap == null) return null;
        // Fractional sizes are truncated, so 99.9 becomes 99. Filtering is turned on for smoother
        // scaling.
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    /**
     * 最大边长超过 MAX_BITMAP_SIZE 时等比缩小
     */
    public static Bitmap scaleDownBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int max = Math.max(w, h);
        // Images already within the limit are returned as the same object, not copied.
        if (max <= MAX_BITMAP_SIZE) return bitmap;
        float scale = (float) MAX_BITMAP_SIZE / max;
        // The scale comes from the longer side, so the aspect ratio holds: 1440×960 gives 0.5 and
        // 720×480. Math.max(1, …) keeps thin images at least 1 px, so 3000×2 gives 720×1 instead
        // of the zero height that createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
    }

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // Crops the centred square of the shorter side. For example, 200×100 gives size 100, and
        // the shader shifts 50 px left so the middle of the image fills the circle. Outside the
        // circle the output stays transparent.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * 简单盒式模糊, radius 为半径(像素)
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        // A null bitmap or a radius below 1 returns the input itself. Otherwise a new ARGB_8888
        // bitmap is built and the input is left unchanged.
        if (bitmap == null || radius < 1) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        // The horizontal pass writes into dst, and the vertical pass then reads dst back into src,
        // so src ends up holding the two-pass result.
        boxBlur(src, dst, w, h, radius, true);
        boxBlur(dst, src, w, h, radius, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(src, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each channel over a window of up to 2r+1 pixels along one row, or along one column
     * in the vertical pass. Near the edges the window is clipped and n shrinks, so r=2 at i=0
     * averages 3 pixels. Cost grows with w·h·r.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0–255 even when its top bit is set.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // Integer division truncates each average, so channel values only round down.
                out[idx] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /**
     * 按 quality 重新压缩为 JPEG 写回原文件
     */
    public static boolean compressImageFile(File file, int quality) {
        if (file == null || !file.exists()) return false;
        OutputStream out = null;
        try {
            // The whole image is decoded before the output stream opens, because opening it
            // truncates this same file.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) return false;
            out = new FileOutputStream(file);
            // Returns compress's own result. quality goes straight through, and Android expects a
            // value from 0 to 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Takes ownership of in: both streams are closed even when reading or writing fails, and the
     * exception then propagates.
     */
    public static void copyStreamToFile(File file, InputStream in) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies until read returns -1 (or 0).
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * 存入缓存目录 name.jpg, 失败返回 null
     */
    public static File saveBitmapToTempDir(String name, Bitmap bitmap) {
        if (bitmap == null) return null;
        // Overwrites any file of the same name in the app cache directory, writing JPEG at quality
        // 90.
        File file = new File(MyApplication.appContext.getCacheDir(), name + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * 全屏查看 urls[index], 点击关闭
     */
    public static void startImageBrowse(Activity activity, int index, String[] urls) {
        if (activity == null || urls == null || urls.length == 0) return;
        // An out-of-range index falls back to the first url instead of failing. Only that one
        // image is shown, with no paging to the others.
        if (index < 0 || index >= urls.length) index = 0;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        SimpleDraweeView view = new SimpleDraweeView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER keeps the whole image visible at its own aspect ratio.
        view.getHierarchy().setActualImageScaleType(
                com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);
        loadDraweeImage(view, urls[index]);
        // Tapping anywhere on the image dismisses the full-screen dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
