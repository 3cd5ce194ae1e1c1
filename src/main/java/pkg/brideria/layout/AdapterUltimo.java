/*
 * Lists ItemUltimo records in rows inflated from R.layout.itemultimo. Each row shows ten text
 * fields: date, albaran, boxes, pieces, kilos, price, bnf, two discounts and lot. getView reuses a
 * recycled row when one is given and copies each preformatted string into its label. An exception
 * while binding is caught, and the row is returned as far as it was filled.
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

public class AdapterUltimo extends ArrayAdapter<ItemUltimo> {
	
	private ArrayList<ItemUltimo> xItems = new ArrayList<ItemUltimo>();
	
	/**
	 * These fields hold the labels of the row bound most recently; each getView call overwrites
	 * them.
	 */
	private TextView  TxtFEC;
    private TextView  TxtALB;
    private TextView  TxtCAJ;
    private TextView  TxtPIE;
    private TextView  TxtKIL;
    private TextView  TxtPVP;
    private TextView  TxtBNF;
    private TextView  TxtDTO1;
    private TextView  TxtDTO2;
    private TextView  TxtLOT;
	
	/**
	 * The caller's list becomes xItems, so getCount and getItem read it directly; it must not be
	 * null.
	 */
	public AdapterUltimo(Context context, ArrayList<ItemUltimo> objects) {
		super(context, R.layout.itemultimo, objects);
		xItems = objects;
	}

	@Override
	public int getCount() {
		return this.xItems.size();
	}

	@Override
    public ItemUltimo getItem(int index) {
		return this.xItems.get(index);
	}

	/**
	 * This class does not override getDropDownView, so spinner drop-down rows come from
	 * ArrayAdapter's own implementation rather than from this method.
	 */
	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) 
	{
		View xView  = cnvtView;
		if (xView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			xView = inflater.inflate(R.layout.itemultimo, prnt, false);
		}
		try 
		{
			// A position beyond the list makes getItem throw, and the row is returned without any
			// label changed.
			final ItemUltimo xItem = this.getItem(pos);
			this.TxtFEC = (TextView) xView.findViewById(R.id.UltimoTxtFECHA);
			this.TxtALB = (TextView) xView.findViewById(R.id.UltimoTxtALBARAN);
			this.TxtCAJ = (TextView) xView.findViewById(R.id.UltimoTxtCAJAS);
			this.TxtPIE = (TextView) xView.findViewById(R.id.UltimoTxtPIEZAS);
			this.TxtKIL = (TextView) xView.findViewById(R.id.UltimoTxtKILOS);
			this.TxtPVP = (TextView) xView.findViewById(R.id.UltimoTxtPVP);
			this.TxtBNF = (TextView) xView.findViewById(R.id.UltimoTxtBNF);
			this.TxtDTO1 = (TextView) xView.findViewById(R.id.UltimoTxtDTO1);
			this.TxtDTO2 = (TextView) xView.findViewById(R.id.UltimoTxtDTO2);
			this.TxtLOT = (TextView) xView.findViewById(R.id.UltimoTxtLOTE);
			
			// No numeric formatting happens here; each field is already text.
			this.TxtFEC.setText(xItem.sFecha);
			this.TxtALB.setText(xItem.sAlbaran);
			this.TxtCAJ.setText(xItem.sCajas);
			this.TxtPIE.setText(xItem.sPiezas);
			this.TxtKIL.setText(xItem.sKilos);
			this.TxtPVP.setText(xItem.sPvp);
			this.TxtBNF.setText(xItem.sBnf);
			this.TxtDTO1.setText(xItem.sDto1);
			this.TxtDTO2.setText(xItem.sDto2);
			this.TxtLOT.setText(xItem.sLote);
		} catch (Exception e) {}
		return xView;
	}

}
