/*
 * Turns text into a QR code bitmap with an optional centered logo, and reads a code back from an
 * image file. Encoding paints a ZXing bit matrix as black and white pixels, then overlayLogo draws
 * the logo over the center at one fifth of the code's width. Decoding downsamples the file and
 * runs two passes: a multi-format pass on the luminance bytes from bitmapToYuv, then a QR-only
 * pass on the bitmap itself. A result from the second pass takes precedence. fixEncoding
 * separately repairs text whose GB2312 bytes were read as ISO-8859-1.
 */
package com.syderex.business.qrcode.zxing.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syderex.browser.utils.LogUtils;
import com.syderex.business.qrcode.zxing.decode.BitmapLuminanceSource;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * 二维码帮助类
 * 
 */
public final class QrCodeHelper {

	private static final int DEFAULT_WIDTH = 320;
	private static final int DEFAULT_HEIGHT = 320;

	/**
	 * 图片和Logo合并
	 * 
	 * @param bitmapImg 二维码图片
	 * @param logo Logo图片
	 */
	private static Bitmap overlayLogo(Bitmap bitmapImg, Bitmap logo) {
		// A missing or zero-sized code gives null. A missing or zero-sized logo returns the code
		// unchanged.
		if (null == bitmapImg) {
			return null; // 不存在二维码图片
		} else if (null == logo) {
			return bitmapImg; // 不存在Logo图片
		} else {
			int width = bitmapImg.getWidth(), height = bitmapImg.getHeight();
			int logoWidth = logo.getWidth(), logoHeight = logo.getHeight();
			if (width == 0 || height == 0) {
				return null; // 不存在二维码图片
			} else if (logoWidth == 0 || logoHeight == 0) {
				return bitmapImg; // 不存在Logo图片
			} else {
				Bitmap mBitmap = null;
				// The logo is sized to a fifth of the code's width. For example, a 320-pixel code
				// with a 128-pixel logo gives 64 / 128 = 0.5. The height uses the same factor, so
				// the aspect ratio is kept.
				float targetLogoWidth = width * 1.0f / 5;
				float scale = targetLogoWidth / logoWidth;
				Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				try {
					Canvas canvas = new Canvas(canvasBitmap);
					canvas.drawBitmap(bitmapImg, 0, 0, null);
					// Scaling about the center keeps the center fixed, so a logo drawn centered in
					// unscaled coordinates stays centered. With 0.5, a 128-pixel logo spanning
					// 96..224 on a 320 canvas lands at 128..192.
					canvas.scale(scale, scale, width / 2, height / 2);
					canvas.drawBitmap(logo, (width - logoWidth) / 2, (height - logoHeight) / 2, null);
					canvas.save();
					canvas.restore();
					mBitmap = canvasBitmap;
				} catch (Exception e) {
					e.getStackTrace();
				}
				// This is still null if any draw call threw.
				return mBitmap;
			}
		}
	}

	/**
	 * 编码二维码(二维码默认内容)
	 * 
	 * @param content 二维码内容文本
	 * @param width 二维码宽度
	 * @param height 二维码高度
	 * @param logoBitmap 二维码logo
	 */
	public static Bitmap encodeQrCode(String content, int width, int height, Bitmap logoBitmap) {
		try {
			if (content != null && !"".equals(content) && content.length() >= 1) {
				Hashtable<EncodeHintType, String> hints = new Hashtable<>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 字符编码
				BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width,
						height, hints);
				// The matrix is read as (x, y) = (j, i) and stored row-major. So pixel x=5, y=2 of
				// a 320-wide code goes to index 2 * 320 + 5 = 645.
				int[] pixels = new int[width * height];
				for (int i = 0; i < height; i++) {
					for (int j = 0; j < width; j++) {
						if (bitMatrix.get(j, i)) {
							pixels[i * width + j] = Color.BLACK; // point
						} else {
							pixels[i * width + j] = Color.WHITE; // background
						}
					}
				}
				Bitmap bitmapImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmapImg.setPixels(pixels, 0, width, 0, 0, width, height);
				if (logoBitmap != null) {
					bitmapImg = overlayLogo(bitmapImg, logoBitmap); // Logo
				}
				return bitmapImg;
			} else {
				return null;
			}
		} catch (WriterException e) {
			LogUtils.logError(e);
			return null;
		}
	}
	
	/**
	 * If every character fits in ISO-8859-1, the text is turned back into those bytes and decoded
	 * as GB2312. Each Chinese character that arrived as two Latin-1 characters then becomes one,
	 * and plain ASCII comes out unchanged. Any other text is returned as is. If a charset is
	 * unsupported, the result is the empty string.
	 */
	public static String fixEncoding(String stringExtra){
		String temp = "";
		try {
			if (Charset.forName("ISO-8859-1").newEncoder().canEncode(stringExtra)) {
				temp = new String(stringExtra.getBytes("ISO-8859-1"), "GB2312");
				Log.i("1234      ISO8859-1", temp);
				return temp;
			}
		} catch (UnsupportedEncodingException e1) {
			LogUtils.logError(e1);
			return temp;
		}
		Log.i("1234      stringExtra", stringExtra);
		return stringExtra;
		}
	
	
	/**
	 * convert Bitmap to byte array which is encoded by yuv420sp format.
	 */
	public static byte[] bitmapToYuv(Bitmap bitmap) {
		// Only the first width * height bytes are written, one Y byte per pixel in row order. That
		// luminance plane is all PlanarYUVLuminanceSource reads here.
		final int inputWidth = bitmap.getWidth();
		final int inputHeight = bitmap.getHeight();
		int[] argb = new int[inputWidth * inputHeight];
		bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
		byte[] yuv = new byte[inputWidth * inputHeight * 3 / 2];
		int yIndex = 0;
		for (int j = 0; j < inputHeight; j++) {
			for (int i = 0; i < inputWidth; i++) {
				int R = (argb[j * inputWidth + i] & 0xff0000) >> 16;
				int G = (argb[j * inputWidth + i] & 0xff00) >> 8;
				int B = (argb[j * inputWidth + i] & 0xff);
				// RGB to YUV (BT.601), weighting red with 66 and blue with 25
				int y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
				int u = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
				int v = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
				// Black gives (128 >> 8) + 16 = 16, and white gives ((220 * 255 + 128) >> 8) + 16
				// = 235.
				y = y < 16 ? 16 : (y > 255 ? 255 : y);
				yuv[yIndex++] = (byte) y;
			}
		}
		return yuv;
	}

	public static Result decodeFromPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Hashtable<DecodeHintType, String> hints = new Hashtable<>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		Result result = null;
		// Get the dimensions of the bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Set inJustDecodeBounds to true, so we don't allocate memory. Just bounds
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		// This aims for a height near 200 pixels: 1000 / 200 = 5. A height under 200 truncates to
		// 0 and is raised to 1, which means full size.
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A missing or undecodable file returns null before either pass runs.
		if (bitmap == null) {
			return null;
		}
		// 第一步
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bitmapToYuv(bitmap), bitmap.getWidth(),
				bitmap.getHeight(), 0, 0, bitmap.getWidth(), bitmap.getHeight(), false);
		// Pass one runs without hints, and its result is kept as the fallback.
		BinaryBitmap yuvBitmap = new BinaryBitmap(new HybridBinarizer(source));
		MultiFormatReader reader = new MultiFormatReader();
		try {
			result = reader.decode(yuvBitmap);
			Log.i("123content", result.getText());
		} catch (NotFoundException e) {
			// A miss is only logged. The QR pass below runs whether or not pass one found a code.
			LogUtils.logError(e);
		}

		// 第二步
		BitmapLuminanceSource bitmapSource = new BitmapLuminanceSource(bitmap);
		// 2. Turn it into a binary image.
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(bitmapSource));
		QRCodeReader qrReader = new QRCodeReader();
		try {
			// The QR-only pass uses the UTF-8 hint. Not found, checksum and format errors are each
			// logged and fall back to the first pass's result.
			result = qrReader.decode(binaryBitmap, hints);
			// A hit here replaces any pass-one result.
			return result;
		} catch (NotFoundException e) {
			LogUtils.logError(e);
		} catch (ChecksumException e) {
			LogUtils.logError(e);
		} catch (FormatException e) {
			LogUtils.logError(e);
		}

		return result;

	}

}
