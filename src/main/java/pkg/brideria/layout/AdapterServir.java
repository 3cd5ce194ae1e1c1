/*
 * Displays ItemServir entries in rows inflated from R.layout.itemservir. getView reuses recycled
 * rows and shows or hides the article thumbnail according to setImage. It shows the item's state
 * drawable and colours the description from that state. The code, quantities and lot text are
 * copied unchanged. An exception while binding is caught, and the row is returned as far as it was
 * filled.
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

public class AdapterServir extends ArrayAdapter<ItemServir> {
	
	private Context xContext;
	
	private boolean bImage = false;
	
	private ArrayList<ItemServir> xItems = new ArrayList<ItemServir>();

	/**
	 * These fields are overwritten with the views of each row as it is bound.
	 */
	private ImageView ImgART;
    private ImageView ImgEST;
    private TextView  LblCOD;
    private TextView  LblDES;
    private TextView  LblCAJ;
    private TextView  LblPZA;
    private TextView  LblKIL;
    private TextView  LblLOT;
	
	/**
	 * The caller's list is kept as xItems and read by getCount and getItem, so it must not be
	 * null.
	 */
	public AdapterServir(Context context, ArrayList<ItemServir> objects) {
		super(context, R.layout.itemarticulo, objects);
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
    public ItemServir getItem(int index) {
		return xItems.get(index);
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
	{
		return getView(position, cnvtView, prnt);
	} 
	
	/**
	 * Returns the thumbnail keyed by the article code; it is fetched again for every row bound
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
			xView = inflater.inflate(R.layout.itemservir, prnt, false);
		}
		try {
			final ItemServir xItem = this.getItem(pos);
			
			ImgART = (ImageView)xView.findViewById(R.id.ItemserImgART);		
			ImgEST = (ImageView)xView.findViewById(R.id.ItemserImgEST);		
			LblCOD = (TextView) xView.findViewById(R.id.ItemserLblCOD);
			LblDES = (TextView) xView.findViewById(R.id.ItemserLblDES);
			LblCAJ = (TextView) xView.findViewById(R.id.ItemserLblCAJ);
			LblPZA = (TextView) xView.findViewById(R.id.ItemserLblPZA);
			LblKIL = (TextView) xView.findViewById(R.id.ItemserLblKIL);
			LblLOT = (TextView) xView.findViewById(R.id.ItemserLblLOT);
			
			// INVISIBLE keeps the image slot's space, so rows line up whether or not thumbnails
			// are on.
			if(bImage){ 
				ImgART.setVisibility(View.VISIBLE);
				ImgART.setImageBitmap(getThumb(pos));
			} else
				ImgART.setVisibility(View.INVISIBLE);
				

			// iEstado holds a drawable resource id. Only R.drawable.cestamenos turns the
			// description red; any other state gives cyan. The same id is then shown as the state
			// icon.
			if(xItem.iEstado == R.drawable.cestamenos)
				LblDES.setTextColor(Color.RED);
			else
				LblDES.setTextColor(Color.CYAN);
			
			ImgEST.setImageResource(xItem.iEstado);
				
			// Quantities and lot arrive as preformatted strings and are shown exactly as given.
			LblCOD.setText(xItem.sArticulo);
			LblDES.setText(xItem.sDescripcion);
			LblCAJ.setText(xItem.sCajas);
			LblPZA.setText(xItem.sPiezas);
			LblKIL.setText(xItem.sKilos);
			LblLOT.setText(xItem.sLote  );
			
		} catch (Exception e) {}
		return xView;
	}
}
