/*
 * Shows ItemFalta entries as rows of R.layout.itemfalta with four text fields: code, description,
 * date and pieces. All four arrive as strings and are shown unformatted. A recycled row is reused
 * when the list gives one, and getDropDownView is not overridden here.
 */
package pkg.brideria.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brideria.newges.R;

import java.util.ArrayList;

public class AdapterFalta extends ArrayAdapter<ItemFalta> {

	private ArrayList<ItemFalta> xItems = new ArrayList<ItemFalta>();

	public AdapterFalta(Context context, ArrayList<ItemFalta> objects) {
		super(context, R.layout.itemfalta, objects);
		xItems = objects;
	}

	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
	public ItemFalta getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.itemfalta, parent, false);
		}
		// Any exception while binding is swallowed, and the row is returned as it stands.
		try {
			ItemFalta xItem = getItem(position);
			TextView LblCOD = (TextView) row.findViewById(R.id.ItemfaltaLblCOD);
			TextView LblDES = (TextView) row.findViewById(R.id.ItemfaltaLblDES);
			TextView LblFEC = (TextView) row.findViewById(R.id.ItemfaltaLblFEC);
			TextView LblPIE = (TextView) row.findViewById(R.id.ItemfaltaLblPIE);
			LblCOD.setText(xItem.sCodigo);
			LblDES.setText(xItem.sDescripcion);
			LblFEC.setText(xItem.sFecha);
			// sPiezas is already text, so unlike the counts in other adapters there is no zero
			// check or String.valueOf; an empty string shows an empty cell.
			LblPIE.setText(xItem.sPiezas);
		} catch (Exception e) {
		}
		return row;
	}
}
