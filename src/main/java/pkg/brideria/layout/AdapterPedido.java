/*
 * Binds each ItemPedido of a caller-supplied list to a row inflated from R.layout.itempedido, and
 * serves the same rows for spinner drop-downs. getView reuses a recycled row when given one, looks
 * up its image and text views, and copies the item's fields into them, turning numbers into text
 * with String.valueOf. The setImage flag, false by default, decides whether getView also loads an
 * article thumbnail through getThumb. An exception while filling a row is caught and ignored, and
 * the row is returned as far as it was filled.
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

public class AdapterPedido extends ArrayAdapter<ItemPedido> {

	private Context xContext;

	private boolean bImage = false;
	
	private ArrayList<ItemPedido> xItems = new ArrayList<ItemPedido>();
	
	/**
	 * The same objects reference goes to ArrayAdapter and to xItems, so getCount and getItem read
	 * the caller's list directly. It must not be null, because getCount calls size() on it.
	 */
	public AdapterPedido(Context context, ArrayList<ItemPedido> objects) {
		super(context, R.layout.itempedido, objects);
		xContext   = context;
		xItems     = objects;
	}

	/**
	 * The flag is read on every getView call, so a change affects only rows bound after it.
	 */
	public void setImage(boolean bImg)
	{
		bImage = bImg;
	}
	
	@Override
	public int getCount() {
		return xItems.size();
	}

	@Override
    public ItemPedido getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
	{
		return getView(position, cnvtView, prnt);
	} 
     
	/**
	 * Asks Imagen.ThuLoad for the thumbnail keyed by the item's article code. It runs again for
	 * every row bound while bImage is true.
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
			// attachToRoot is false because the list attaches the returned row itself; the parent
			// only supplies layout parameters.
			xView = inflater.inflate(R.layout.itempedido, prnt, false);
		}
		// A position past the end of the list makes getItem throw here, and the row comes back
		// without any field updated.
		try {
			final ItemPedido xItem = this.getItem(pos);
			
			ImageView ImgART = (ImageView)xView.findViewById(R.id.ItempedImgART);		
			ImageView ImgEST = (ImageView)xView.findViewById(R.id.ItempedIcoEST);		
			TextView  LblCOD = (TextView) xView.findViewById(R.id.ItempedLblCOD);
			TextView  LblDES = (TextView) xView.findViewById(R.id.ItempedLblDES);
			TextView  LblCAJ = (TextView) xView.findViewById(R.id.ItempedLblCAJ);
			TextView  LblPZA = (TextView) xView.findViewById(R.id.ItempedLblPZA);
			TextView  LblKIL = (TextView) xView.findViewById(R.id.ItempedLblKIL);
			TextView  LblPVP = (TextView) xView.findViewById(R.id.ItempedLblPVP);
			TextView  LblBNF = (TextView) xView.findViewById(R.id.ItempedLblBNF);
			TextView  LblDTO = (TextView) xView.findViewById(R.id.ItempedLblDTO);
			TextView  LblTOT = (TextView) xView.findViewById(R.id.ItempedLblTOT);
					
			ImageView ImgKIL = (ImageView)xView.findViewById(R.id.ItempedIcoKIL);		
			
			if(bImage){ 
				ImgART.setImageBitmap(getThumb(pos));
			}			
			ImgEST.setImageResource(xItem.iImgEstado);
			
			LblCOD.setText(xItem.sArticulo);
			LblDES.setText(xItem.sDescripcion);
			
			LblCAJ.setText(String.valueOf(xItem.iCajas));
			LblPZA.setText(String.valueOf(xItem.iPiezas));

			// Without kilos the promo price is shown in the kilos field
			if(xItem.dKilos==0) {
				LblKIL.setText(String.valueOf(xItem.dPromo));
				ImgKIL.setImageResource(R.drawable.promo);
			} else {
				// Any nonzero dKilos, negative ones included, is shown with the kilos icon, e.g.
				// 1.25 gives "1.25"; only an exact 0.0 takes the promo branch above.
				LblKIL.setText(String.valueOf(xItem.dKilos));
				ImgKIL.setImageResource(R.drawable.kilos);				
			}

			LblPVP.setText(String.valueOf(xItem.dPvp));
			LblBNF.setText(String.valueOf(xItem.dBnf));
			
			// Both discounts share one label, separated by two spaces, e.g. dDto1 5.0 and dDto2
			// 0.0 give "5.0  0.0".
			LblDTO.setText(String.valueOf(xItem.dDto1)+"  "+String.valueOf(xItem.dDto2));
			LblTOT.setText(String.valueOf(xItem.dTotal));
		} catch (Exception e) {}
		return xView;
	}
}
