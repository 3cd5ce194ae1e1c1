/*
 * Serves one full-size image per ItemSingle. Each getView builds a new ImageView and fills it with
 * the bitmap Imagen.ImgLoad returns for the item's sCodigo. The image is scaled to fit centred and
 * sized to fill the parent, using Gallery layout parameters.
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

public class AdapterImagen extends BaseAdapter {

	private ArrayList<ItemSingle> xItems = new ArrayList<ItemSingle>();
	private Context xContext;

	public AdapterImagen(Context context, ArrayList<ItemSingle> objects) {
		xContext = context;
		xItems = objects;
	}

	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
	public ItemSingle getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Uses ImgLoad, not the ThuLoad call the row adapters use, and loads again on every call.
	 */
	public Bitmap getImage(int index) {
		return Imagen.ImgLoad(xContext, xItems.get(index).sCodigo);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used; a new view is created and the image reloaded on each call.
		ImageView xImage = new ImageView(xContext);
		// If loading throws, the empty ImageView is still returned, so the position keeps a cell.
		try {
			xImage.setImageBitmap(getImage(position));
			xImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// MATCH_PARENT in both directions makes each image take the whole cell, and FIT_CENTER
			// keeps its aspect ratio inside it.
			xImage.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
		}
		return xImage;
	}
}
