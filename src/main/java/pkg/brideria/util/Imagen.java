/*
 * Loads product images and thumbnails by code from the folders named in Global, falling back to
 * bundled placeholder drawables. It also builds scaled JPEG thumbnails from image files. The
 * loaders never throw, while ThumbJpeg reports any failure by returning null.
 */
package pkg.brideria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brideria.global.Global;
import com.brideria.newges.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class Imagen {

	public static Bitmap ImgLoad(Context xContext, String sCodigo) {
		Bitmap xImage;		
		try {
			File xFile = new File(Global.sPathIMG + sCodigo + ".jpg");
			// A file that exists but cannot be decoded yields null from decodeFile, not the
			// placeholder.
			if (xFile.exists()) {
				xImage = BitmapFactory.decodeFile(xFile.getPath());
			} else {
				xImage = BitmapFactory.decodeResource(xContext.getResources(), R.drawable.sinimage);
			}
		} catch (Exception e) {
			xImage = BitmapFactory.decodeResource(xContext.getResources(), R.drawable.sinimage);
		}
		return xImage;
	}

	public static Bitmap ThuLoad(Context xContext, String sCodigo) {
		Bitmap xImage;		
		try {
			File xFile = new File(Global.sPathTHU + sCodigo + ".jpg");
			if (xFile.exists()) {
				xImage = BitmapFactory.decodeFile(xFile.getPath());
			} else {
				xImage = BitmapFactory.decodeResource(xContext.getResources(), R.drawable.sinimagethu);
			}
		} catch (Exception e) {
			xImage = BitmapFactory.decodeResource(xContext.getResources(), R.drawable.sinimagethu);
		}
		return xImage;
	}

	public static byte[] ThumbJpeg(File xFile, int iSize) {
		try {
			FileInputStream xInput = new FileInputStream(xFile);
			Bitmap xBitmap = BitmapFactory.decodeStream(xInput);
			xInput.close();
			// Scales so the longer side equals iSize and keeps the aspect ratio using integer
			// division. For example, 800x600 with iSize 200 gives 200x150, and smaller images are
			// enlarged the same way.
			int iNWidth = iSize;
			int iNHeight = iSize;
			int iWidth = xBitmap.getWidth();
			int iHeight = xBitmap.getHeight();
			if (iWidth > iHeight) {
				if (iWidth < iSize) {
					iNWidth = iSize;
				}
				iNHeight = (iNWidth * iHeight) / iWidth;
			} else {
				if (iHeight < iSize) {
					iNHeight = iSize;
				}
				iNWidth = (iNHeight * iWidth) / iHeight;
			}
			xBitmap = Bitmap.createScaledBitmap(xBitmap, iNWidth, iNHeight, false);
			ByteArrayOutputStream xOutput = new ByteArrayOutputStream();
			xBitmap.compress(Bitmap.CompressFormat.JPEG, 100, xOutput);
			return xOutput.toByteArray();
		} catch (Exception e) {
			// Also covers an undecodable file: decodeStream returns null and getWidth throws.
			return null;
		}
	}

}
