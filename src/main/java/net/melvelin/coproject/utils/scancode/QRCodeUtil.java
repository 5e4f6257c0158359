/*
 * Generates QR code images and reads codes from images with ZXing. Encoding turns the content into
 * a BitMatrix and paints it pixel by pixel into an opaque black-on-white ARGB bitmap. It can
 * overlay a centered logo scaled to a fifth of the code's width. The saving variants write the
 * bitmap as a JPEG named by the current millisecond, in the given directory or the app's temp
 * directory, and return the path. Decoding wraps an Android bitmap in a byte-per-pixel luminance
 * source and tries Codabar, QR and Data Matrix. Failures are printed and reported as null.
 */
package net.melvelin.coproject.utils.scancode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import net.melvelin.baselibrary.utils.ResourceUtils;

/**
 * 二维码生成解析
 */
public class QRCodeUtil {

    /**
     * Returns null when the resource cannot be decoded into a bitmap, through the null check in
     * extractQRBitmap.
     */
    public static String extractQRDrawable(Context context, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return extractQRBitmap(context, bitmap);
    }

    public static String extractQRBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null)
            return null;

        MultiFormatReader multiFormatReader = new MultiFormatReader();

        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
        Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
        // The vector was just created and is always empty, so these three formats are always the
        // set tried.
        if (formats.isEmpty()) {
            formats = new Vector<BarcodeFormat>();
            formats.add(BarcodeFormat.CODABAR);
            formats.add(BarcodeFormat.QR_CODE);
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // The hints must be set before decoding, because decodeWithState reuses the hints stored
        // on the reader.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        multiFormatReader.setHints(hints);

        try {
            Result rawResult = multiFormatReader
                    .decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
            return rawResult.getText();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String createQrCode(Activity mContext,
                                      String content, Bitmap bitmap, String saveNamePath) {
        // Always encodes at 400 by 400 pixels.
        return createQRImage(mContext, content, bitmap, 400, 400, saveNamePath);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String createQRImage(Context context,
                                        String content, Bitmap bitmap, int widthPix, int heightPix, String saveNamePath) {
        try {
            if (TextUtils.isEmpty(content))
                return null;

            Hashtable hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H gives the most error correction, which leaves room for a logo drawn over the
            // center.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // Leaves a quiet border two modules wide around the code.
            hints.put(EncodeHintType.MARGIN, 2);
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Pixels are stored row by row at y * width + x; at width 400, pixel (3, 2) is index
            // 803.
            int[] pixels = new int[widthPix * heightPix];
            // 按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black and the rest opaque white.
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }

            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bmp = Bitmap.createBitmap(widthPix, heightPix,
                    Config.ARGB_8888);
            bmp.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);


            if (bitmap != null) {
                // If addLogo returns null, compress below throws and the method returns null.
                bmp = addLogo(bmp, bitmap);

            }
            String filename;
            if (!TextUtils.isEmpty(saveNamePath)) {
                // Files are named <dir>/<current milliseconds>.jpg, so two calls within the same
                // millisecond target the same path.
                filename = saveNamePath + "/" + System.currentTimeMillis() + ".jpg";
            } else {
                filename = ResourceUtils.getTempDirectory(context) + "/" + System.currentTimeMillis() + ".jpg";
            }
            FileOutputStream out = new FileOutputStream(filename);
            // JPEG keeps no alpha channel, which these opaque pixels do not need.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            return filename;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same encoding as createQRImage at a caller-chosen size and returns the bitmap
     * instead of writing a file; it returns null for empty content or any encoding failure.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Bitmap createQrBitmap(
            String content, int widthPix, int heightPix, Bitmap bitmap) {
        try {
            if (TextUtils.isEmpty(content))
                return null;

            Hashtable hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 2);
            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            // 按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }

            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bmp = Bitmap.createBitmap(widthPix, heightPix,
                    Config.ARGB_8888);
            bmp.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);


            if (bitmap != null) {
                bmp = addLogo(bmp, bitmap);
            }
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String saveQRBitmap(Context context,
                                      String content, Bitmap bitmap, String saveNamePath) {
        // Uses a fixed size of 400 by 400, like createQrCode.
        return saveQRBitmap(context, content, bitmap, 400, 400, saveNamePath);
    }

    /**
     * Builds the bitmap through createQrBitmap and writes it with the same naming and JPEG
     * settings as createQRImage.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String saveQRBitmap(Context context,
                                       String content,
                                       Bitmap middleImg,
                                       int widthPix,
                                       int heightPix,
                                       String saveNamePath) {
        try {
            if (TextUtils.isEmpty(content))
                return null;

            Bitmap bmp = createQrBitmap(
                    content,
                    widthPix,
                    heightPix,
                    middleImg);
            if (bmp == null)
                return null;
            String filename;
            if (!TextUtils.isEmpty(saveNamePath)) {
                filename = saveNamePath + "/" + System.currentTimeMillis() + ".jpg";
            } else {
                filename = ResourceUtils.getTempDirectory(context) + "/" + System.currentTimeMillis() + ".jpg";
            }
            FileOutputStream out = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            return filename;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加logo图片
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        // An empty source yields null, while a missing or zero-size logo leaves the source
        // unchanged.
        if (src == null) {
            return null;
        }
        if (logo == null) {
            return src;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        // Scales the logo so its width becomes a fifth of the code's: a source of 400 and a logo
        // of 100 give 400 / 5 / 100 = 0.8, an 80-pixel logo. The height uses the same factor,
        // which keeps the logo's aspect.
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight,
                Config.ARGB_8888);
        // Stays null if drawing throws.
        Bitmap result = null;
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // Scaling about the center keeps the centered logo centered: its left edge (400 - 100)
            // / 2 = 150 maps to 200 + (150 - 200) * 0.8 = 160, so it spans 160 to 240.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2,
                    (srcHeight - logoHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            result = bitmap;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return result;
    }

    /**
     * 读取二维码
     */
    private static class BitmapLuminanceSource extends LuminanceSource {

        /**
         * Holds one byte per pixel, row by row, which is the form ZXing reads luminance in.
         */
        private byte bitmapPixels[];

        protected BitmapLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());

            // 首先，要取得该图片的像素数组内容
            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
            // The stride equals the width, so row y starts at index y * width.
            bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

            // 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析内容
            for (int i = 0; i < data.length; i++) {
                // The cast keeps the low eight bits: 0xff123456 becomes 0x56, white becomes 0xff
                // and black 0x00, which suits black-and-white codes.
                this.bitmapPixels[i] = (byte) data[i];
            }
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        @Override
        public byte[] getMatrix() {
            // 返回我们生成好的像素数据
            return bitmapPixels;
        }

        /**
         * row must hold at least getWidth() bytes; with width 400 and y = 3, bytes 1200 to 1599
         * are copied.
         */
        @Override
        public byte[] getRow(int y, byte[] row) {
            System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
            return row;
        }
    }

}
