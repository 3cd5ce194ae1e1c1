/*
 * Fills rows of R.layout.itemdouble from ItemDouble entries, for both list and drop-down use,
 * reusing recycled rows. Each row shows a code, an amount string, a description and an
 * observation. Its icon is either the thumbnail loaded for sCodigo or the item's own iImagen
 * resource, depending on setImage.
 */
package pkg.brideria.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.util.Imagen;

public class AdapterDouble extends ArrayAdapter<ItemDouble> {

	private ImageView ImgICO;
	private TextView TxtCOD, TxtDES, TxtIMP, TxtOBS;
	private ArrayList<ItemDouble> xItems = new ArrayList<ItemDouble>();
	private Context xContext;
	/**
	 * Chooses the icon source in getView: true loads a thumbnail on each bind, false uses the
	 * item's iImagen.
	 */
	private boolean bImage = false;

	public AdapterDouble(Context context, ArrayList<ItemDouble> objects) {
		super(context, R.layout.itemdouble, objects);
		xContext = context;
		xItems = objects;
	}

	public void setImage(boolean bImg) {
		bImage = bImg;
	}

	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
	public ItemDouble getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	/**
	 * Calls Imagen.ThuLoad on every bind; this adapter keeps no cache, so rebinding a row loads
	 * the bitmap again.
	 */
	public Bitmap getThumb(int index) {
		return Imagen.ThuLoad(xContext, xItems.get(index).sCodigo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.itemdouble, parent, false);
		}
		// Errors during binding are dropped, and the partly filled row is returned.
		try {
			ItemDouble xItem = getItem(position);
			ImgICO = (ImageView) row.findViewById(R.id.ItemdoubleImgICO);
			TxtCOD = (TextView) row.findViewById(R.id.ItemdoubleTxtCOD);
			TxtIMP = (TextView) row.findViewById(R.id.ItemdoubleTxtIMP);
			TxtDES = (TextView) row.findViewById(R.id.ItemdoubleTxtDES);
			TxtOBS = (TextView) row.findViewById(R.id.ItemdoubleTxtOBS);
			// Unlike the thumbnail slots in the other adapters, this one stays visible either way;
			// only its image source changes.
			if (bImage)
				ImgICO.setImageBitmap(getThumb(position));
			else
				ImgICO.setImageResource(xItem.iImagen);
			TxtCOD.setText(xItem.sCodigo);
			// sImporte is shown exactly as given, with no formatting here.
			TxtIMP.setText(xItem.sImporte);
			TxtDES.setText(xItem.sDescripcion);
			TxtOBS.setText(xItem.sObservacion);
		} catch (Exception e) {
		}
		return row;
	}
}
