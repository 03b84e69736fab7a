/*
 * Builds QR code bitmaps with ZXing, optionally with a logo drawn over the centre. The plain
 * method encodes the content to a bit matrix, paints each module black or white into an ARGB
 * bitmap, and returns null on an encoding error. The logo method reuses it, scales the logo to fit
 * a centred box sized by logoRatio, and draws both onto a new bitmap.
 */
package com.selvavio.andr.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRcodeUtil {
    /**
     * 生成二维码Bitmap
     *
     * @param content   内容
     * @param widthPix  图片宽度
     * @param heightPix 图片高度
     * @return 二维码Bitmap，生成失败时为null
     */
    public static Bitmap generateQRCodeImage(String content, int widthPix, int heightPix) {
        QRCodeWriter writer = new QRCodeWriter(); // 二维码编写对象
        Bitmap bitmap = null;
        try {
            // 配置编码格式等信息
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // Level H is the highest error correction ZXing offers, so more of the centre can be
            // covered while the code still decodes; the margin is a one-module quiet zone.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            //生成二维码矩阵对象
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // ZXing may return a matrix larger than requested when the code needs more pixels, so
            // the bitmap takes the matrix size rather than widthPix and heightPix.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            // 按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row: with width 200, the pixel at x 3, y 2
                        // lands at 2*200+3 = 403.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            // Only WriterException is caught here; ZXing's IllegalArgumentException for empty
            // content propagates to the caller.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 生成带logo的二维码Bitmap
     * @param content   二维码内容
     * @param widthPix  二维码宽度
     * @param heightPix 二维码高度
     * @param logoBitmap logo图片
     * @param logoRatio  logo占二维码的比例
     * @return 带logo的二维码Bitmap
     */
    public static Bitmap generateQRCodeWithLogo(String content, int widthPix, int heightPix, 
                                              Bitmap logoBitmap, float logoRatio) {
        // A null logo returns the plain code, which may be null and takes its size from the
        // matrix.
        if (logoBitmap == null) {
            return generateQRCodeImage(content, widthPix, heightPix);
        }
        try {
            // 生成二维码
            Bitmap qrBitmap = generateQRCodeImage(content, widthPix, heightPix);
            if (qrBitmap == null) {
                return null;
            }
            // 计算logo大小
            int logoWidth = (int) (widthPix * logoRatio);
            int logoHeight = (int) (heightPix * logoRatio);
            // 计算logo位置（居中）
            int left = (widthPix - logoWidth) / 2;
            int top = (heightPix - logoHeight) / 2;
            // 计算logo缩放比例
            Matrix matrix = new Matrix();
            // The smaller scale keeps the logo's aspect ratio inside the box. A 160x80 logo in an
            // 80x80 box scales by 0.5 to 80x40. It is then drawn centred within the box.
            float scaleWidth = ((float) logoWidth) / logoBitmap.getWidth();
            float scaleHeight = ((float) logoHeight) / logoBitmap.getHeight();
            float scale = Math.min(scaleWidth, scaleHeight);
            matrix.postScale(scale, scale);
            // 缩放logo
            Bitmap scaledLogo = Bitmap.createBitmap(logoBitmap, 0, 0, 
                                                  logoBitmap.getWidth(), logoBitmap.getHeight(), 
                                                  matrix, true);
                        // 创建新的Bitmap
            Bitmap result = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // 绘制二维码和logo
            Canvas canvas = new Canvas(result);
            // The result is exactly widthPix by heightPix, and the code is drawn from its top-left
            // corner.
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            // Centres the scaled logo inside its box: an 80x40 logo in a box at top 160 is drawn
            // at y = 160 + (80 - 40) / 2 = 180.
            canvas.drawBitmap(scaledLogo, left + (logoWidth - scaledLogo.getWidth()) / 2f,
                    top + (logoHeight - scaledLogo.getHeight()) / 2f, null);
            return result;
        } catch (Exception e) {
            // Any failure lands here and returns null, including an IllegalArgumentException from
            // the plain method. A logoRatio of 0 also lands here, because its zero scale makes the
            // logo bitmap zero-sized and createBitmap throws.
            e.printStackTrace();
            return null;
        }
    }
}
