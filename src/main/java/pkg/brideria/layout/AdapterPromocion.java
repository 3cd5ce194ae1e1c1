/*
 * Shows ItemPromocion entries in rows inflated from R.layout.itemspinner, and uses the same row
 * for the closed spinner and for its drop-down. getView fills in an icon and the promotion code.
 * It also writes a description that has the net unit price appended, except for code "00000". An
 * exception while filling a row is caught, and the row is returned as it stands.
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

public class AdapterPromocion extends ArrayAdapter<ItemPromocion> {

	private ArrayList<ItemPromocion> xItems = new ArrayList<ItemPromocion>();
	
	/**
	 * These fields hold the views of the row bound most recently; every getView call overwrites
	 * them.
	 */
	private ImageView ImgICO;
    private TextView  TxtCOD;
    private TextView  TxtDES;
	
	public AdapterPromocion(Context context, ArrayList<ItemPromocion> objects) {
		super(context, R.layout.itemspinner, objects);
		xItems = objects;
	}

	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
    public ItemPromocion getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
	{
		return getView(position, cnvtView, prnt);
	} 

	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) 
	{
		View xView  = cnvtView;
		if (xView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			xView = inflater.inflate(R.layout.itemspinner, prnt, false);
		}
		try 
		{
			// A null sPromocion makes the equals check below throw, which leaves the description
			// unset.
			final ItemPromocion xItem = this.getItem(pos);
			this.ImgICO = (ImageView)xView.findViewById(R.id.ItemspinnerImgICO);
			this.TxtCOD = (TextView) xView.findViewById(R.id.ItemspinnerTxtCOD);
			this.TxtDES = (TextView) xView.findViewById(R.id.ItemspinnerTxtDES);
			
			this.ImgICO.setImageResource(xItem.iImagen);
			// The code is shown as it is. For example, code "00123" with description "Oferta" and
			// dPromocion 1.5 produces the description "Oferta  Neto U: 1.5".
			this.TxtCOD.setText(xItem.sPromocion);
			
			// Promotion "00000" shows no net unit price
			if(xItem.sPromocion.equals("00000")) 
				this.TxtDES.setText(xItem.sDescripcion);
			else
				this.TxtDES.setText(xItem.sDescripcion+"  Neto U: "+String.valueOf(xItem.dPromocion));
		} catch (Exception e) {}
		return xView;
	}

}
