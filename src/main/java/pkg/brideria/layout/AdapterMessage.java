/*
 * Renders ItemMessage entries into rows of R.layout.itemmessage, showing an icon from iImagen with
 * description, observation and code text. A recycled row is refilled when the list passes one;
 * otherwise a new row is inflated. There is no drop-down override here.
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

public class AdapterMessage extends ArrayAdapter<ItemMessage> {

	private ArrayList<ItemMessage> xItems = new ArrayList<ItemMessage>();
	/**
	 * Reassigned on every bind, so these reference only the last row filled.
	 */
	private ImageView ImgICO;
	private TextView TxtDES, TxtOBS, TxtCOD;

	public AdapterMessage(Context context, ArrayList<ItemMessage> objects) {
		super(context, R.layout.itemmessage, objects);
		xItems = objects;
	}

	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
	public ItemMessage getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.itemmessage, parent, false);
		}
		// An exception at any step is ignored, and the row is returned with the fields set before
		// it.
		try {
			ItemMessage xItem = getItem(position);
			ImgICO = (ImageView) row.findViewById(R.id.ItemmsgImgICO);
			TxtDES = (TextView) row.findViewById(R.id.ItemmsgTxtDES);
			TxtOBS = (TextView) row.findViewById(R.id.ItemmsgTxtOBS);
			TxtCOD = (TextView) row.findViewById(R.id.ItemmsgTxtCOD);
			TxtDES.setText(xItem.sDescripcion);
			TxtOBS.setText(xItem.sObservacion);
			TxtCOD.setText(xItem.sCodigo);
			ImgICO.setImageResource(xItem.iImagen);
		} catch (Exception e) {
		}
		return row;
	}
}
