/*
 * Encodes the text through ZXing in the caller's chosen format at SIZE pixels, copies the
 * resulting bit matrix into an ARGB bitmap one pixel at a time, and, when a logo is given, paints
 * it over the centre.
 */
package com.dd369.doying.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a code (QR) for a text, with a logo in its middle.
 */
public class ErWeiCodeUtil {
    private static final int SIZE = 500;

    public static Bitmap createCode(String content, Bitmap logo, BarcodeFormat format) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // High error correction keeps the code readable under the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A margin of 1 leaves a one-module quiet zone, narrower than ZXing's QR default of four.
        hints.put(EncodeHintType.MARGIN, 1);
        // ZXing may return a matrix larger than SIZE when the code needs more modules, so the
        // width and height below are read from the matrix.
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, SIZE, SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The index is row-major: pixel (x, y) sits at y * width + x, which matches
                // setPixels with a stride of width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // The logo takes a fifth of the code's side, centred.
            int side = width / 5;
            // With width 500, side is 100 and left is 200, so the logo covers 200..300 on each
            // axis; a null source rect draws the whole logo scaled into that square.
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
        }
        return bitmap;
    }
}
