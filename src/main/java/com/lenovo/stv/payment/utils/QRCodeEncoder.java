/*
 * Renders a text string as a square QR code bitmap, optionally with a logo drawn over its centre.
 * Each public overload fills in default colours or a null logo and delegates to the five-argument
 * version. That version encodes with the shared HINTS, copies the bit matrix into an ARGB pixel
 * array and then passes the bitmap through the logo step.
 */
package com.lenovo.stv.payment.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {

    private QRCodeEncoder() {
    }
    
    /**
     * Shared, mutable encoder settings used by every call: UTF-8 text, the highest
     * error-correction level (H) so a covered centre can still be read, and a margin of 0 so no
     * blank border is added around the code.
     */
    public static final Map<EncodeHintType, Object> HINTS = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
    static {
        HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
        HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        HINTS.put(EncodeHintType.MARGIN, 0);
    }
    
	public static Bitmap syncEncodeQRCode(String content, int widthpx) {
		return syncEncodeQRCode(content, widthpx, Color.BLACK, Color.WHITE,null);
	}

	public static Bitmap syncEncodeQRCode(String content, int widthpx, int fgColor) {
		return syncEncodeQRCode(content, widthpx, fgColor, Color.WHITE,null);
	}

	public static Bitmap syncEncodeQRCode(String content, int widthpx, int fgColor ,Bitmap logo) {
		return syncEncodeQRCode(content, widthpx, fgColor, Color.WHITE,logo);
	}

	/**
	 * Returns null when encoding or bitmap creation throws, because the exception is caught and
	 * bitmap keeps its last value.
	 */
	public static Bitmap syncEncodeQRCode(String content, int widthpx, int fgColor, int bgColor, Bitmap logo) {
		Bitmap bitmap = null;
		try {
			 BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, widthpx, widthpx,
					 HINTS);
			 int width = widthpx;
			 // Row-major buffer: pixel (x, y) sits at index y * width + x, matching the stride
			 // passed to setPixels below.
			 int[] pixels = new int[ width * width];
			 for (int y = 0; y < width; y++) {
				 for (int x = 0; x < width; x++) {
					 if (matrix.get(x, y)) {
						 pixels[y * width + x] = fgColor;
					 }else{
						 pixels[y * width + x] = bgColor;
					 }
				 }
			 }
			 bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			 bitmap.setPixels(pixels, 0, width, 0, 0, width, width);
			 bitmap= addLogoToQRCode(bitmap,logo);
		} catch (Exception e) {
			
		}
		return bitmap;
	}
	
	private static Bitmap addLogoToQRCode(Bitmap qrBitmap, Bitmap logo) {
		  if (qrBitmap == null || logo == null) {
		    return qrBitmap;
		  }
		  Bitmap result = null;
		  int qrcodeWidth = qrBitmap.getWidth();
		  int qrcodeHeight = qrBitmap.getHeight();
		  int logoWidth = logo.getWidth();
		  int logoHeight = logo.getHeight();
		 
          //为了保留二维码的信息特征，只能使添加的logo占二维码的五分之一
		  float zoom = qrcodeWidth * 1.0f / 5 / logoWidth;
		// Integer division centres the unscaled logo; with the numbers above, x = (500 - 100) / 2
		// = 200.
		float x = ((qrcodeWidth-logoWidth)/2);
		float  y = ((qrcodeHeight-logoHeight)/2);
		 
		  result = Bitmap.createBitmap(qrcodeWidth, qrcodeHeight, Bitmap.Config.ARGB_8888);
		  try {
		    Canvas canvas = new Canvas(result);
		    canvas.drawBitmap(qrBitmap, 0, 0, null);
		    // Scaling about the centre keeps the logo centred, since x maps to cx - zoom *
		    // logoWidth / 2, and its height is scaled by the same factor.
		    canvas.scale(zoom, zoom, qrcodeWidth/2, qrcodeHeight/2);
		    canvas.drawBitmap(logo, x,y, null);
		    canvas.save(Canvas.ALL_SAVE_FLAG);
		    canvas.restore();
		  } catch (Exception e) {
		    result = null;
		  }
		return result;
		}
	
	
	
}
