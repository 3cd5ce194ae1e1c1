/*
 * Binds ItemBusqueda results to rows of R.layout.itembusqueda, reusing a recycled row when given
 * one. Each row shows an optional thumbnail keyed by sKey, an order icon from iPedido, the code
 * and description, and store and stock counts that are blanked when zero. Stock also needs the
 * shared Global.bAutoVenta flag. Thumbnails are loaded only after setImage(true).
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

import com.brideria.global.Global;
import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.util.Imagen;

public class AdapterBusqueda extends ArrayAdapter<ItemBusqueda> {

	private ArrayList<ItemBusqueda> xItems = new ArrayList<ItemBusqueda>();
	/**
	 * Read by getView on each bind, so changing it affects rows as they are next bound, not ones
	 * already drawn.
	 */
	private boolean bImage = false;
	private Context xContext;

	public AdapterBusqueda(Context context, ArrayList<ItemBusqueda> objects) {
		super(context, R.layout.itembusqueda, objects);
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
	public ItemBusqueda getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	/**
	 * The thumbnail lookup uses sKey, while the row's text shows sCodigo.
	 */
	public Bitmap getThumb(int index) {
		return Imagen.ThuLoad(xContext, xItems.get(index).sKey);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.itembusqueda, parent, false);
		}
		// An exception at any step leaves the rest of the row unset and is ignored; the row is
		// still returned.
		try {
			ItemBusqueda xItem = getItem(position);
			// Views are looked up into locals on each bind, so no view reference from one row is
			// kept for the next.
			ImageView ImgICO = (ImageView) row.findViewById(R.id.ItembusquedaImgICO);
			ImageView ImgPED = (ImageView) row.findViewById(R.id.ItembusquedaImgPED);
			ImageView ImgALM = (ImageView) row.findViewById(R.id.ItembusquedaImgALM);
			ImageView ImgSTK = (ImageView) row.findViewById(R.id.ItembusquedaImgSTK);
			TextView LblCOD = (TextView) row.findViewById(R.id.ItembusquedaLblCOD);
			TextView LblDES = (TextView) row.findViewById(R.id.ItembusquedaLblDES);
			TextView LblALM = (TextView) row.findViewById(R.id.ItembusquedaLblALM);
			TextView LblSTK = (TextView) row.findViewById(R.id.ItembusquedaLblSTK);
			if (bImage) {
				ImgICO.setVisibility(View.VISIBLE);
				ImgICO.setImageBitmap(getThumb(position));
			} else
				ImgICO.setVisibility(View.INVISIBLE);
			// A zero count clears the cell: iAlmacen 0 empties icon and text, while iAlmacen 5
			// shows the almacen icon and "5".
			if (xItem.iAlmacen == 0) {
				ImgALM.setImageBitmap(null);
				LblALM.setText("");
			} else {
				ImgALM.setImageResource(R.drawable.almacen);
				LblALM.setText(String.valueOf(xItem.iAlmacen));
			}
			// Needs both a nonzero iStock and Global.bAutoVenta; if either fails, the cell is
			// cleared.
			if (xItem.iStock == 0 || !Global.bAutoVenta) {
				ImgSTK.setImageBitmap(null);
				LblSTK.setText("");
			} else {
				ImgSTK.setImageResource(R.drawable.stock);
				LblSTK.setText(String.valueOf(xItem.iStock));
			}
			// Set on every bind, so a recycled row always gets this item's order icon.
			ImgPED.setImageResource(xItem.iPedido);
			LblCOD.setText(xItem.sCodigo);
			LblDES.setText(xItem.sDescripcion);
		} catch (Exception e) {
		}
		return row;
	}
}
