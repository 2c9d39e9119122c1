/*
 * Encodes a string as a QR code with ZXing and turns the bit matrix into a black-on-white ARGB
 * bitmap. createQrCode drives the flow, calling cropMatrix to trim the border and overlayLogo to
 * center a logo. Encoder failures return null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 生成二维码的工具类
 * 可以根据传入的Logo生成带Logo的二维码和不带Logo的二维码
 */
public class QrCodeUtils {
    /**
     * 给生成的二维码添加Logo
     *
     * @param src 生成的二维码的Bitmap对象
     * @param QR  Logo的Bitmap对象
     */
    private static Bitmap overlayLogo(Bitmap src, Bitmap QR) {

        // A null source gives null, and a null or zero-size logo returns the source unchanged. A
        // zero-size source gives null.
        if (src == null) {
            return null;
        }
        if (QR == null) {
            return src;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int qrWidth = QR.getWidth();
        int qrHeight = QR.getHeight();
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }
        if (qrWidth == 0 || qrHeight == 0) {
            return src;
        }
        // Sets the logo's drawn width to one fifth of the code's width. Example: a 500 px code and
        // a 200 px logo give 500/5/200 = 0.5.
        float scaleSize = 1.0F * srcWidth / 5 / qrWidth;//计算logo占二维码图片的比例
        // 定义要生成的图片,大小为二维码图的大小
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // Scaling about the center keeps a centered rectangle centered. Continuing the
            // example, the logo placed at 150..350 maps to 200..300, which is 100 px wide and
            // still centered.
            canvas.scale(scaleSize, scaleSize, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(QR, (srcWidth - qrWidth) / 2,
                    (srcHeight - qrHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }


    /**
     * 生成二维码  根据传入的Bitmap  决定是否带Logo
     *
     * @param url  生成二维码的url
     * @param size 生成二维码的size
     */
    public static Bitmap createQrCode(String url, int size, boolean hasLogo, Bitmap logoBitmap) {
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H still decodes with about 30% of modules lost, which leaves room for a logo
            // over the center; margin 0 drops the quiet zone.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MARGIN, 0);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, size, size, hst);
            if (hasLogo) {
                // Trimming to the enclosing rectangle removes padding ZXing added to reach the
                // requested size, so the bitmap can be smaller than size×size. The logo is drawn
                // whenever logoBitmap is non-null, whatever hasLogo says.
                bitMatrix = cropMatrix(bitMatrix);
            }
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Uses the row-major index y*w+x to match setPixels with stride w; set bits
                    // become opaque black and the rest opaque white.
                    pixels[y * w + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            if (logoBitmap != null) {
                bitmap = overlayLogo(bitmap, logoBitmap);
            }

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 得到边框
     */
    private static BitMatrix cropMatrix(BitMatrix matrix) {
        //第一个非空像素、第二个非空像素、非空区域宽度、高度
        int[] rec = matrix.getEnclosingRectangle();
        // getEnclosingRectangle returns left, top, width and height, and the loops copy that
        // window to the origin of a new matrix.
        int resWidth = rec[2];
        int resHeight = rec[3];
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }

        return resMatrix;
    }
}
