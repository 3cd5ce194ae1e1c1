/*
 * Renders ItemCheck entries into rows of R.layout.itemcheck: a checked or unchecked box from
 * bChecked, an icon from iImagen, a description and an observation. Rows are recycled when offered
 * and filled on every call, so the box always reflects bChecked at the time of binding.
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

public class AdapterCheck extends ArrayAdapter<ItemCheck> {

	private ArrayList<ItemCheck> xItems = new ArrayList<ItemCheck>();

	public AdapterCheck(Context context, ArrayList<ItemCheck> objects) {
		super(context, R.layout.itemcheck, objects);
		xItems = objects;
	}

	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
	public ItemCheck getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.itemcheck, parent, false);
		}
		// A failed lookup or bind is ignored, and the row is returned as far as it was filled.
		try {
			ItemCheck xItem = getItem(position);
			ImageView ImgCHK = (ImageView) row.findViewById(R.id.ItemcheckImgCHK);
			// Both branches set an image, so a recycled row that showed checked is reset when the
			// new item is unchecked.
			if (xItem.bChecked)
				ImgCHK.setImageResource(R.drawable.checked);
			else
				ImgCHK.setImageResource(R.drawable.unchecked);
			ImageView ImgICO = (ImageView) row.findViewById(R.id.ItemcheckImgICO);
			ImgICO.setImageResource(xItem.iImagen);
			TextView TxtDES = (TextView) row.findViewById(R.id.ItemcheckTxtDES);
			TxtDES.setText(xItem.sDescripcion);
			TextView TxtOBS = (TextView) row.findViewById(R.id.ItemcheckTxtOBS);
			TxtOBS.setText(xItem.sObservacion);
		} catch (Exception e) {
		}
		return row;
	}
}
