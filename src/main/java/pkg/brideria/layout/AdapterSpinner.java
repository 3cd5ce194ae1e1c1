/*
 * Presents ItemSingle entries in rows inflated from R.layout.itemspinner, and uses the same row
 * for a spinner's closed view and its drop-down. Depending on the setImage flag, getView shows
 * either a thumbnail loaded by code or the item's icon resource. It then writes the code and the
 * first line of the description. An exception while binding is caught, and the row is returned as
 * far as it was filled.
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

public class AdapterSpinner extends ArrayAdapter<ItemSingle> {

	private Context xContext;
	
	private boolean bImage = false;
	
	private ArrayList<ItemSingle> xItems = new ArrayList<ItemSingle>();
	
	private ImageView ImgICO;
    private TextView  TxtCOD;
    private TextView  TxtDES;
	
	/**
	 * The caller's list becomes xItems, so getCount and getItem reflect it directly.
	 */
	public AdapterSpinner(Context context, ArrayList<ItemSingle> objects) {
		super(context, R.layout.itemspinner, objects);
		xContext = context;
		xItems   = objects;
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
    public ItemSingle getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
	{
		return getView(position, cnvtView, prnt);
	} 

	/**
	 * The thumbnail is keyed by sCodigo, the same code the row displays.
	 */
	public Bitmap getThumb(int index)
	{
		return(Imagen.ThuLoad(xContext, xItems.get(index).sCodigo));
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
			final ItemSingle xItem = this.getItem(pos);
			this.ImgICO = (ImageView)xView.findViewById(R.id.ItemspinnerImgICO);
			this.TxtCOD = (TextView) xView.findViewById(R.id.ItemspinnerTxtCOD);
			this.TxtDES = (TextView) xView.findViewById(R.id.ItemspinnerTxtDES);
			
			// With bImage false, iImagen must be a valid drawable id; otherwise setImageResource
			// fails inside the try, and the texts below stay unset.
			if(bImage)
				this.ImgICO.setImageBitmap(getThumb(pos));
			else
				this.ImgICO.setImageResource(xItem.iImagen);
			
			// The description keeps only the text before the first carriage return. For example,
			// "Caja\r12 uds" shows "Caja", a text without "\r" shows in full, and an empty one
			// stays empty. A null description throws inside the try.
			this.TxtCOD.setText(xItem.sCodigo);
			// Only the first line of the description is shown
			this.TxtDES.setText(xItem.sDescripcion.split("\r")[0]);
		} catch (Exception e) {}
		return xView;
	}

}
