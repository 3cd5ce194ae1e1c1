/*
 * Shows ItemTriple entries in rows inflated from R.layout.itemtriple. Each row has an icon and six
 * texts: code, amount, notice, description, observation and information. Depending on the setImage
 * flag, getView shows either a thumbnail loaded by code or the item's icon resource. All texts are
 * copied unchanged. An exception while binding is caught, and the row is returned as far as it was
 * filled.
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

public class AdapterTriple extends ArrayAdapter<ItemTriple> {

	private Context xContext;
	
	private boolean bImage = false;
	
	private ArrayList<ItemTriple> xItems = new ArrayList<ItemTriple>();
	
	/**
	 * These fields are overwritten with the views of each row as it is bound.
	 */
	private ImageView ImgICO;
    private TextView  TxtCOD;
    private TextView  TxtIMP;
    private TextView  TxtAVI;
    private TextView  TxtDES;
    private TextView  TxtOBS;
    private TextView  TxtINF;

	
	/**
	 * The caller's list is kept as xItems, which getCount and getItem read; it must not be null.
	 */
	public AdapterTriple(Context context, ArrayList<ItemTriple> objects) {
		super(context, R.layout.itemtriple, objects);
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
    public ItemTriple getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
	{
		return getView(position, cnvtView, prnt);
	} 

	/**
	 * Returns the thumbnail keyed by sCodigo, loaded again each time a row is bound while bImage
	 * is true.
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
			xView = inflater.inflate(R.layout.itemtriple, prnt, false);
		}
		try {
			final ItemTriple xItem = this.getItem(pos);
			this.ImgICO = (ImageView)xView.findViewById(R.id.ItemtripleImgICO);
			this.TxtCOD = (TextView) xView.findViewById(R.id.ItemtripleTxtCOD);
			this.TxtIMP = (TextView) xView.findViewById(R.id.ItemtripleTxtIMP);
			this.TxtAVI = (TextView) xView.findViewById(R.id.ItemtripleTxtAVI);
			this.TxtDES = (TextView) xView.findViewById(R.id.ItemtripleTxtDES);
			this.TxtOBS = (TextView) xView.findViewById(R.id.ItemtripleTxtOBS);
			this.TxtINF = (TextView) xView.findViewById(R.id.ItemtripleTxtINF);
			
			// When bImage is set the loaded thumbnail replaces the iImagen icon; otherwise iImagen
			// is used as a drawable resource id.
			if(bImage)
				this.ImgICO.setImageBitmap(getThumb(pos));
			else
				this.ImgICO.setImageResource(xItem.iImagen);
			
			// All six values are strings set as given, so any formatting of amounts such as
			// sImporte is done when the ItemTriple is built.
			this.TxtCOD.setText(xItem.sCodigo);
			this.TxtIMP.setText(xItem.sImporte);
			this.TxtAVI.setText(xItem.sAviso);
			this.TxtDES.setText(xItem.sDescripcion);
			this.TxtOBS.setText(xItem.sObservacion);
			this.TxtINF.setText(xItem.sInformacion);
		} catch (Exception e) {}
		return xView;
	}

}
