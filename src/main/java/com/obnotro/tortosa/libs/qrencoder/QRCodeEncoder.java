package com.obnotro.tortosa.libs.qrencoder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a text as a square barcode image of the given side in pixels, black on white.
 * Only plain text is encoded: the callers pass the type "TEXT_TYPE" and no extra data.
 */
public class QRCodeEncoder {

    private String mstrContenido;
    private BarcodeFormat mFormato;
    private int mintDimension;

    public QRCodeEncoder(String contenido, Bundle datos, String tipo, String formato, int dimension) {
        mstrContenido = contenido;
        // The format comes by name, for example BarcodeFormat.QR_CODE.toString().
        mFormato = BarcodeFormat.valueOf(formato);
        mintDimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        // The writer may return a larger matrix than asked when the code does not fit, so the
        // bitmap takes the matrix's size, not mintDimension.
        BitMatrix matriz = new MultiFormatWriter().encode(mstrContenido, mFormato, mintDimension, mintDimension);
        int ancho = matriz.getWidth();
        int alto = matriz.getHeight();
        int[] pixels = new int[ancho * alto];
        for (int y = 0; y < alto; y++) {
            for (int x = 0; x < ancho; x++) {
                // Row-major order: pixel (x, y) sits at y * ancho + x, the layout setPixels reads
                // with stride ancho.
                pixels[y * ancho + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, ancho, 0, 0, ancho, alto);
        return bitmap;
    }
}
