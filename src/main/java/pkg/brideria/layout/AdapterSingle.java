/*
 * Shows ItemSingle entries as an icon, a code and a description in rows inflated from
 * R.layout.itemsingle, and uses the same row for drop-downs. Depending on the setImage flag,
 * getView shows either a loaded thumbnail or the item's own icon resource. An exception while
 * binding is caught, and the row is returned as far as it was filled.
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

public class AdapterSingle extends ArrayAdapter<ItemSingle> {

	private Context xContext;
	
	private boolean bImage = false;
	
	private ArrayList<ItemSingle> xItems = new ArrayList<ItemSingle>();
	
	/**
	 * These fields hold the views of the row bound most recently.
	 */
	private ImageView ImgICO;
    private TextView  TxtCOD;
    private TextView  TxtDES;
	

	/**
	 * The caller's list becomes xItems, which getCount and getItem read directly.
	 */
	public AdapterSingle(Context context, ArrayList<ItemSingle> objects) {
		super(context, R.layout.itemsingle, objects);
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
	 * The thumbnail is keyed by sKey, not by the sCodigo shown in the row.
	 */
	public Bitmap getThumb(int index)
	{
		return(Imagen.ThuLoad(xContext, xItems.get(index).sKey));
	}
    
	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) 
	{
		View xView  = cnvtView;
		if (xView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			xView = inflater.inflate(R.layout.itemsingle, prnt, false);
		}
		try {
			final ItemSingle xItem = this.getItem(pos);
			this.ImgICO = (ImageView)xView.findViewById(R.id.ItemsingleImgICO);
			this.TxtCOD = (TextView) xView.findViewById(R.id.ItemsingleTxtCOD);
			this.TxtDES = (TextView) xView.findViewById(R.id.ItemsingleTxtDES);
			
			// With bImage set, the loaded thumbnail replaces the iImagen icon; otherwise iImagen
			// is used as a drawable resource id.
			if(bImage)
				this.ImgICO.setImageBitmap(getThumb(pos));
			else
				this.ImgICO.setImageResource(xItem.iImagen);
			
			this.TxtCOD.setText(xItem.sCodigo);
			this.TxtDES.setText(xItem.sDescripcion);
		} catch (Exception e) {}
		return xView;
	}

}
