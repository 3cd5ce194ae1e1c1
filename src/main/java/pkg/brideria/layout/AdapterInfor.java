/*
 * Shows the full image for each ItemArticulo, one ImageView per position, looked up by
 * sCodArticulo through Imagen.ImgLoad. It reads the same item type as AdapterArticulo but draws
 * only the image, scaled with FIT_CENTER to fill the parent under Gallery layout parameters.
 */
package pkg.brideria.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import pkg.brideria.util.Imagen;

public class AdapterInfor extends BaseAdapter {

	private ArrayList<ItemArticulo> xItems = new ArrayList<ItemArticulo>();
	private Context xContext;

	public AdapterInfor(Context context, ArrayList<ItemArticulo> objects) {
		xContext = context;
		xItems = objects;
	}

	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
	public ItemArticulo getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Loads the bitmap on every call; nothing is cached.
	 */
	public Bitmap getImage(int index) {
		return Imagen.ImgLoad(xContext, xItems.get(index).sCodArticulo);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is made on each call, and convertView is ignored.
		ImageView xImage = new ImageView(xContext);
		// If loading throws, the empty ImageView is still returned, so the position keeps a cell.
		try {
			xImage.setImageBitmap(getImage(position));
			xImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			xImage.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
		}
		return xImage;
	}
}
