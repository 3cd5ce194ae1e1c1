/*
 * Binds ItemLote entries to R.layout.itemlote rows, for both list and drop-down, reusing recycled
 * rows. Each row shows an icon from iImagen, the sLote text and the iCantidad count. The lot text
 * is yellow when the count is zero or below, and black otherwise.
 */
package pkg.brideria.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideria.newges.R;

import java.util.ArrayList;

public class AdapterLote extends ArrayAdapter<ItemLote> {

	private ArrayList<ItemLote> xItems = new ArrayList<ItemLote>();
	/**
	 * Reassigned on every bind, so these hold the views of the last row only.
	 */
	private ImageView ImgICO;
	private TextView TxtLOT, TxtCTD;

	public AdapterLote(Context context, ArrayList<ItemLote> objects) {
		super(context, R.layout.itemlote, objects);
		xItems = objects;
	}

	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
	public ItemLote getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.itemlote, parent, false);
		}
		// An exception while binding is ignored, and the row is returned partly filled.
		try {
			ItemLote xItem = getItem(position);
			ImgICO = (ImageView) row.findViewById(R.id.ItemloteImgICO);
			TxtLOT = (TextView) row.findViewById(R.id.ItemloteTxtLOT);
			TxtCTD = (TextView) row.findViewById(R.id.ItemloteTxtCTD);
			// The boundary is inclusive: iCantidad 0 or -2 gives yellow, and 1 gives black. Both
			// branches set a colour, so a recycled row never keeps the previous row's colour.
			if (xItem.iCantidad  <= 0)
				TxtLOT.setTextColor(Color.YELLOW);
			else
				TxtLOT.setTextColor(Color.BLACK);
			ImgICO.setImageResource(xItem.iImagen);
			TxtLOT.setText(xItem.sLote);
			// String.valueOf turns the int count into text; a negative count shows with its minus
			// sign.
			TxtCTD.setText(String.valueOf(xItem.iCantidad));
		} catch (Exception e) {
		}
		return row;
	}
}
