/*
 * Binds each ItemArticulo in a list to a row inflated from R.layout.itemarticulo, and uses the
 * same row for the drop-down. getView reuses the row it is passed when there is one, looks up the
 * row's image and label views, and fills them from the item. A thumbnail appears only after
 * setImage(true). Order, sales, store and stock icons with their counts are blanked when the count
 * is zero. The stock column also depends on the shared Global.bAutoVenta flag, and the description
 * and order text turn yellow only when the order icon is R.drawable.cesta.
 */
package pkg.brideria.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class AdapterArticulo extends ArrayAdapter<ItemArticulo> {

	/**
	 * These view fields are reassigned on every getView call, so they only ever point at the views
	 * of the row bound last.
	 */
	private ImageView ImgART, ImgEST, ImgPED, ImgVEN, ImgALM, ImgSTK;
	private TextView LblART, LblPRO, LblDES, LblPED, LblFEC, LblVEN, LblALM,
			LblSTK;
	private ArrayList<ItemArticulo> xItems = new ArrayList<ItemArticulo>();
	private Context xContext;
	/**
	 * While false, getView hides ImgART and loads no thumbnails; setImage changes it for rows
	 * bound afterwards.
	 */
	private boolean bImage = false;

	public AdapterArticulo(Context context, ArrayList<ItemArticulo> objects) {
		super(context, R.layout.itemarticulo, objects);
		xContext = context;
		// Count and item lookups read this same list, so items added to or removed from it show up
		// once the adapter is notified.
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
	public ItemArticulo getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	/**
	 * Loads the bitmap keyed by the item's sCodArticulo through Imagen.ThuLoad on each call;
	 * nothing is cached in this adapter.
	 */
	public Bitmap getThumb(int index) {
		return Imagen.ThuLoad(xContext, xItems.get(index).sCodArticulo);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflates only when the list offers no recycled row; a recycled row still holds old
		// values, which is why every branch below sets both the icon and the text.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.itemarticulo, parent, false);
		}
		// Any exception while binding, such as a missing view, is caught and ignored, and the row
		// is returned with whatever was set before it.
		try {
			ItemArticulo xItem = getItem(position);
			ImgART = (ImageView) row.findViewById(R.id.ItemartImgART);
			ImgEST = (ImageView) row.findViewById(R.id.ItemartImgEST);
			ImgPED = (ImageView) row.findViewById(R.id.ItemartImgPED);
			ImgVEN = (ImageView) row.findViewById(R.id.ItemartImgVEN);
			ImgALM = (ImageView) row.findViewById(R.id.ItemartImgALM);
			ImgSTK = (ImageView) row.findViewById(R.id.ItemartImgSTK);
			LblART = (TextView) row.findViewById(R.id.ItemartLblART);
			LblPRO = (TextView) row.findViewById(R.id.ItemartLblPRO);
			LblDES = (TextView) row.findViewById(R.id.ItemartLblDES);
			LblPED = (TextView) row.findViewById(R.id.ItemartLblPED);
			LblFEC = (TextView) row.findViewById(R.id.ItemartLblFEC);
			LblVEN = (TextView) row.findViewById(R.id.ItemartLblVEN);
			LblALM = (TextView) row.findViewById(R.id.ItemartLblALM);
			LblSTK = (TextView) row.findViewById(R.id.ItemartLblSTK);
			// INVISIBLE rather than GONE keeps the slot's space, so rows line up whether or not
			// thumbnails are on.
			if (bImage) {
				ImgART.setVisibility(View.VISIBLE);
				ImgART.setImageBitmap(getThumb(position));
			} else
				ImgART.setVisibility(View.INVISIBLE);
			ImgEST.setImageResource(xItem.iImgEstado);
			// A zero count clears both icon and number; for example iPiezas 3 shows the iImgPedido
			// icon with "3", while iPiezas 0 shows an empty cell.
			if (xItem.iPiezas == 0) {
				ImgPED.setImageBitmap(null);
				LblPED.setText("");
			} else {
				ImgPED.setImageResource(xItem.iImgPedido);
				LblPED.setText(String.valueOf(xItem.iPiezas));
			}
			// The colour is chosen from the icon id, not from the count, so a row with zero pieces
			// but iImgPedido equal to R.drawable.cesta still gets yellow text.
			if (xItem.iImgPedido == R.drawable.cesta) {
				LblDES.setTextColor(Color.YELLOW);
				LblPED.setTextColor(Color.YELLOW);
			} else {
				LblDES.setTextColor(Color.CYAN);
				LblPED.setTextColor(Color.CYAN);
			}
			if (xItem.dVentas == 0) {
				ImgVEN.setImageBitmap(null);
				LblVEN.setText("");
			} else {
				ImgVEN.setImageResource(R.drawable.ventas);
				LblVEN.setText(String.valueOf(xItem.dVentas));
			}
			if (xItem.iAlmacen == 0) {
				ImgALM.setImageBitmap(null);
				LblALM.setText("");
			} else {
				ImgALM.setImageResource(R.drawable.almacen);
				LblALM.setText(String.valueOf(xItem.iAlmacen));
			}
			// Stock shows only when the count is nonzero and Global.bAutoVenta is true; with the
			// flag off, every row leaves this cell blank.
			if (xItem.iStock == 0 || !Global.bAutoVenta) {
				ImgSTK.setImageBitmap(null);
				LblSTK.setText("");
			} else {
				ImgSTK.setImageResource(R.drawable.stock);
				LblSTK.setText(String.valueOf(xItem.iStock));
			}
			LblART.setText(xItem.sCodArticulo);
			LblPRO.setText(xItem.sCodProveedor);
			LblDES.setText(xItem.sDesArticulo);
			LblFEC.setText(xItem.sFecha);
		} catch (Exception e) {
		}
		return row;
	}
}
