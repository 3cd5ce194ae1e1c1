/*
 * Shows ItemBanco entries as rows of R.layout.itemspinner: an icon from iImagen, the sCuenta text
 * and the sDescripcion text. The same view serves the closed spinner and its drop-down. A row is
 * reused when the list passes one in, and any failure while filling it is swallowed, so the row
 * comes back as is.
 */
package pkg.brideria.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideria.newges.R;

import java.util.ArrayList;

public class AdapterBanco extends ArrayAdapter<ItemBanco> {

	private ArrayList<ItemBanco> xItems = new ArrayList<ItemBanco>();
	/**
	 * Overwritten on each getView call; these hold only the views of the row bound last.
	 */
	private ImageView ImgICO;
	private TextView TxtCOD, TxtDES;

	public AdapterBanco(Context context, ArrayList<ItemBanco> objects) {
		super(context, R.layout.itemspinner, objects);
		xItems = objects;
	}

	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
	public ItemBanco getItem(int index) {
		return xItems.get(index);
	}

	/**
	 * Drop-down entries go through getView, so they look the same as the selected entry.
	 */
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
			row = inflater.inflate(R.layout.itemspinner, parent, false);
		}
		// A missing view or a bad item makes the rest of the binding stop silently.
		try {
			ItemBanco xItem = getItem(position);
			ImgICO = (ImageView) row.findViewById(R.id.ItemspinnerImgICO);
			TxtCOD = (TextView) row.findViewById(R.id.ItemspinnerTxtCOD);
			TxtDES = (TextView) row.findViewById(R.id.ItemspinnerTxtDES);
			ImgICO.setImageResource(xItem.iImagen);
			TxtCOD.setText(xItem.sCuenta);
			TxtDES.setText(xItem.sDescripcion);
		} catch (Exception e) {
		}
		return row;
	}
}
