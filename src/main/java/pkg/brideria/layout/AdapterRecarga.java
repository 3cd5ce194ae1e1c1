/*
 * Renders ItemRecarga entries in rows inflated from R.layout.itemrecarga, showing code,
 * description, units per box, stock and the iPrevio and iRecarga counts. getView reuses recycled
 * rows and shows or hides the thumbnail according to the setImage flag. It colours the description
 * from the item's counts and writes the numbers as text. An exception while binding is caught, and
 * the row is returned as far as it was filled.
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

import com.brideria.newges.R;

import java.util.ArrayList;

import pkg.brideria.util.Imagen;

public class AdapterRecarga extends ArrayAdapter<ItemRecarga> {

	private Context xContext;
	
	private boolean bImage = false;
	
	private ArrayList<ItemRecarga> xItems = new ArrayList<ItemRecarga>();
	
	/**
	 * These fields are overwritten with the views of each row as it is bound.
	 */
	private ImageView ImgART;
    private TextView  LblUCJ;
    private TextView  LblCOD;
    private TextView  LblDES;
    private TextView  LblSTK;
    private TextView  LblPRE;
    private TextView  LblREC;

	
	/**
	 * Both ArrayAdapter and xItems hold the caller's list, so the count and items always reflect
	 * that list; a null list would make getCount throw.
	 */
	public AdapterRecarga(Context context, ArrayList<ItemRecarga> objects) {
		super(context, R.layout.itemrecarga, objects);
		xContext   = context;
		xItems     = objects;
	}

	public void setImage(boolean bImg)
	{
		bImage = bImg;
	}
	
	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
    public ItemRecarga getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
	{
		return getView(position, cnvtView, prnt);
	} 
     
	/**
	 * Returns the thumbnail keyed by the article code; it is loaded again for every row bound
	 * while bImage is true.
	 */
	public Bitmap getThumb(int index)
	{
		return(Imagen.ThuLoad(xContext, xItems.get(index).sArticulo));
	}
	
	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) 
	{
		View xView  = cnvtView;
		if (xView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			xView = inflater.inflate(R.layout.itemrecarga, prnt, false);
		}
		try {
			final ItemRecarga xItem = this.getItem(pos);
			
			this.ImgART = (ImageView)xView.findViewById(R.id.ItemrecImgART);		
			this.LblUCJ = (TextView) xView.findViewById(R.id.ItemrecLblUCJ);
			this.LblCOD = (TextView) xView.findViewById(R.id.ItemrecLblCOD);
			this.LblDES = (TextView) xView.findViewById(R.id.ItemrecLblDES);
			this.LblSTK = (TextView) xView.findViewById(R.id.ItemrecLblSTK);
			this.LblPRE = (TextView) xView.findViewById(R.id.ItemrecLblPRE);
			this.LblREC = (TextView) xView.findViewById(R.id.ItemrecLblREC);
									
			// INVISIBLE rather than GONE keeps the image's space, so rows stay aligned whether or
			// not thumbnails are shown.
			if(bImage){ 
				ImgART.setVisibility(View.VISIBLE);
				ImgART.setImageBitmap(getThumb(pos));
			} else
				ImgART.setVisibility(View.INVISIBLE);
				

			// The first positive count decides the colour, checked in the order iRecarga, iPrevio,
			// iStock. For example, iRecarga 0, iPrevio 3 and iStock 10 give blue. When all three
			// are zero or negative the colour is red.
			if(xItem.iRecarga > 0)           // Peticion recarga
				LblDES.setTextColor(Color.YELLOW);
			else if(xItem.iPrevio >0)        // Ultima recarga
				LblDES.setTextColor(Color.BLUE);
			else if(xItem.iStock > 0)        // Stock existencia
				LblDES.setTextColor(Color.CYAN);
			else                             // Sin stock
				LblDES.setTextColor(Color.RED);
				
			LblUCJ.setText(String.valueOf(xItem.iUniCaja));
			LblCOD.setText(xItem.sArticulo);
			LblDES.setText(xItem.sDescripcion);
			LblSTK.setText(String.valueOf(xItem.iStock));
			LblPRE.setText(String.valueOf(xItem.iPrevio));
			LblREC.setText(String.valueOf(xItem.iRecarga));
			
		} catch (Exception e) {}
		return xView;
	}
}
