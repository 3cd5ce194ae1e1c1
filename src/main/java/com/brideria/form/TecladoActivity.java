/*
 * Provides an on-screen keypad that doubles as a small calculator for editing a field that belongs
 * to another screen. The prompt text, the target field, the numeric flag and the decimal count all
 * come from the static Teclado state. The result is written straight into Teclado.TxtEntrada just
 * before the activity finishes. Digit keys go through Agregar. Operator keys go through Operacion,
 * which keeps the running total in Teclado.dTotal and the pending operator as the text of LblOPE.
 * OK returns the typed entry, while the back key returns the running total or the original value.
 * In text mode the arithmetic keys are disabled and the entry passes through unchanged.
 */
package com.brideria.form;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brideria.global.Teclado;
import com.brideria.newges.R;

import pkg.brideria.util.Util;

public class TecladoActivity extends Activity  
{
	
	
	
	/**
	 * Wires every key once at creation; the view references are locals, so the helper methods look
	 * the same views up again by id.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        setContentView(R.layout.teclado);
        
        // The keypad replaces the system keyboard, so the soft input is kept hidden even though
        // TxtENT is an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        final TextView LblTXT = (TextView) findViewById(R.id.TecladoLblTXT);
        final EditText TxtENT = (EditText) findViewById(R.id.TecladoTxtENT);
        final TextView LblTOT = (TextView) findViewById(R.id.TecladoLblTOT);
        final TextView LblOPE = (TextView) findViewById(R.id.TecladoLblOPE);
        final TextView LblENT = (TextView) findViewById(R.id.TecladoLblENT);
        
        // Tapping the label that shows the caller's current value copies that value back into the
        // entry, which undoes any typing.
        LblENT.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { TxtENT.setText(LblENT.getText().toString()); } });
        
        LblTXT.setText(Teclado.sTexto);
        LblENT.setText(Teclado.TxtEntrada.getText());
        LblOPE.setText("");
        
        // In text mode the entry starts empty. In numeric mode it keeps whatever text the layout
        // gives it.
        if(!Teclado.bNumerico)
        	TxtENT.setText("");
        
        ImageButton BtnOKI = (ImageButton) findViewById(R.id.TecladoBtnOKI);
        BtnOKI.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
        	
        	// Parsing runs only in numeric mode; in text mode the entry is returned exactly as
        	// typed, including an empty string.
        	int iEnt; 
        	Double dEnt;
        	String sTxt = TxtENT.getText().toString();
        	
        	if(Teclado.bNumerico)
        	{	
	        	// An entry without a digit ("", a lone "-" or ".") returns "0"; a plain "0" is
	        	// returned untouched.
	        	if(!sTxt.matches(".*[0-9].*"))
	        		sTxt= "0";
	        	else if(!sTxt.equals("0"))
	        	{
		        	if(Teclado.iDecimales == 0)
		        	{
		        		// The point button is off in this mode, so only digits and a leading sign
		        		// arrive; Integer.valueOf still throws for values outside int range. The
		        		// round trip drops leading zeros, e.g. "007" becomes "7".
		        		iEnt = Integer.valueOf(sTxt);
		        		sTxt = String.valueOf(iEnt);
		        	}
		        	else
		        	{
		        		// With decimals the value is reformatted to iDecimales places. Any comma
		        		// that Util.DoubleString produces becomes a point, so the caller receives
		        		// a point-separated number.
		        		dEnt = Double.valueOf(sTxt); 
		        		sTxt = Util.DoubleString(dEnt, Teclado.iDecimales).replace(',','.');
		        	}	
	        	}
        	}

        	// Writing through the shared static reference is the only way the result reaches the
        	// caller; finish then returns to that screen.
        	Teclado.TxtEntrada.setText(sTxt);
        	
        	finish();
        }});
		
        ImageButton BtnNUM0 = (ImageButton) findViewById(R.id.TecladoBtnNUM0);
        BtnNUM0.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Agregar("0"); } });
		
        ImageButton BtnNUM1 = (ImageButton) findViewById(R.id.TecladoBtnNUM1);
        BtnNUM1.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Agregar("1"); } });
		
        ImageButton BtnNUM2 = (ImageButton) findViewById(R.id.TecladoBtnNUM2);
        BtnNUM2.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Agregar("2"); } });

        ImageButton BtnNUM3 = (ImageButton) findViewById(R.id.TecladoBtnNUM3);
        BtnNUM3.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Agregar("3"); } });

        ImageButton BtnNUM4 = (ImageButton) findViewById(R.id.TecladoBtnNUM4);
        BtnNUM4.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Agregar("4"); } });

        ImageButton BtnNUM5 = (ImageButton) findViewById(R.id.TecladoBtnNUM5);
        BtnNUM5.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Agregar("5"); } });

        ImageButton BtnNUM6 = (ImageButton) findViewById(R.id.TecladoBtnNUM6);
        BtnNUM6.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Agregar("6"); } });

        ImageButton BtnNUM7 = (ImageButton) findViewById(R.id.TecladoBtnNUM7);
        BtnNUM7.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Agregar("7"); } });

        ImageButton BtnNUM8 = (ImageButton) findViewById(R.id.TecladoBtnNUM8);
        BtnNUM8.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Agregar("8"); } });

        ImageButton BtnNUM9 = (ImageButton) findViewById(R.id.TecladoBtnNUM9);
        BtnNUM9.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Agregar("9"); } });

        ImageButton BtnCOM = (ImageButton) findViewById(R.id.TecladoBtnCOM);
        BtnCOM.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
        	
        	String sTxt = TxtENT.getText().toString();
        	
        	// Only one point is allowed per entry, e.g. "12" becomes "12." and "12.5" stays as it
        	// is.
        	if(sTxt.indexOf('.') < 0)
        		TxtENT.setText(sTxt + ".");
        	
        }});

        ImageButton BtnMEN = (ImageButton) findViewById(R.id.TecladoBtnMEN);
        BtnMEN.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
            
        	// When the entry is still the bare "0", minus starts a negative number instead of
        	// subtracting. Agregar then appends digits after the lone "-".
        	if(TxtENT.getText().toString().equals("0"))
        		TxtENT.setText("-");
        	else
        		Operacion("-", TxtENT.getText().toString());
        	
        }});

        ImageButton BtnMAS = (ImageButton) findViewById(R.id.TecladoBtnMAS);
        BtnMAS.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Operacion("+", TxtENT.getText().toString()); } });

        ImageButton BtnDIV = (ImageButton) findViewById(R.id.TecladoBtnDIV);
        BtnDIV.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Operacion("/", TxtENT.getText().toString()); } });

        ImageButton BtnPOR = (ImageButton) findViewById(R.id.TecladoBtnPOR);
        BtnPOR.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Operacion("*", TxtENT.getText().toString()); } });

        ImageButton BtnIGU = (ImageButton) findViewById(R.id.TecladoBtnIGU);
        BtnIGU.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) { Operacion("=", TxtENT.getText().toString()); } });
		
		// Clears the entry and the total. LblOPE gets a single space, which Operacion treats like
		// no pending operator, so the next operand loads the total directly.
		ImageButton BtnALL = (ImageButton) findViewById(R.id.TecladoBtnALL);
		BtnALL.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
		
			if(Teclado.bNumerico)
				TxtENT.setText("0");
			else
				TxtENT.setText("");
			
			LblOPE.setText(" ");
			LblTOT.setText("0");
			Teclado.dTotal = 0.0;
			
		}});
		
		ImageButton BtnDEL = (ImageButton) findViewById(R.id.TecladoBtnDEL);
		BtnDEL.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
		
			// The length is read before deleting, so a one-character entry such as "5" becomes ""
			// first. Only a second press puts "0" back in numeric mode.
			String sTxt = TxtENT.getText().toString();

			if(sTxt.length() > 0)
				TxtENT.setText(sTxt.substring(0, sTxt.length() - 1));

			if((sTxt.length() == 0) && (Teclado.bNumerico))
				TxtENT.setText("0");
				
		}});

		ImageButton BtnBCK = (ImageButton) findViewById(R.id.TecladoBtnBCK);
		BtnBCK.setOnClickListener(new Button.OnClickListener() { public void onClick(View v) {
		
        	// The decision is based on the caller's original value shown in LblENT, not on the
        	// entry. In text mode that original value is returned untouched.
        	String sTxt = LblENT.getText().toString();

        	if(Teclado.bNumerico)
        	{
	        	if(sTxt.equals(""))
	        		sTxt= "0";
	        	else if(!sTxt.equals("0"))
	        	{
		        	// Whenever the original value is neither empty nor "0", the running total is
		        	// returned. Within this class only the clear button resets dTotal, so it holds
		        	// whatever the last Operacion or clear left there.
		        	if(Teclado.iDecimales == 0)
		        		sTxt = String.valueOf((int) Teclado.dTotal);
		        	else
		        		sTxt = Util.DoubleString(Teclado.dTotal, Teclado.iDecimales).replace(',','.');
	        	}
        	}

        	Teclado.TxtEntrada.setText(sTxt);
        	
        	finish();
        	
		}});
		
        // Text mode disables every arithmetic key but leaves the point key active, so a point can
        // still be typed into text.
        if(!Teclado.bNumerico)
        {
        	BtnMEN.setEnabled(false);
        	BtnMAS.setEnabled(false);
        	BtnDIV.setEnabled(false);
        	BtnPOR.setEnabled(false);
        	BtnIGU.setEnabled(false);
        }
        // A whole number takes no decimal point.
        else if(Teclado.iDecimales == 0)
        	BtnCOM.setEnabled(false);
		
	}
	
    /**
     * Appends one digit to the entry. The order of checks matters: after a lone "-" the digit
     * follows the sign ("-" then "4" gives "-4"). After "=" the digit starts a new number rather
     * than extending the shown result, and LblOPE is cleared so the next operator loads the total
     * fresh. In numeric mode a bare "0" is replaced so no leading zero builds up ("0" then "5"
     * gives "5"). Otherwise the digit is appended.
     */
    private void Agregar(String sNumero)
    {

    	EditText TxtENT = (EditText) findViewById(R.id.TecladoTxtENT);
        TextView LblOPE = (TextView) findViewById(R.id.TecladoLblOPE);
    	String sTxt = TxtENT.getText().toString();
    	
    	if(sTxt.equals("-"))
    		TxtENT.setText(sTxt + sNumero);
    	else if(LblOPE.getText().toString().equals("="))
    	{
    		LblOPE.setText("");
    		TxtENT.setText(sNumero);
    	}
    	else if(Teclado.bNumerico && sTxt.equals("0"))
    		TxtENT.setText(sNumero);
        else
        	TxtENT.setText(sTxt + sNumero);
    	
    }
    
	/**
	 * Applies the operator pressed before this one to the running total, then records sOpe as the
	 * new pending operator. Example: 7, "+", 3, "=". The "+" finds no pending operator, loads
	 * total 7 and resets the entry to "0". The "=" then finds "+", making the total 10, and shows
	 * "10" in both the total and the entry. An empty entry makes the whole call do nothing.
	 */
	private void Operacion(String sOpe, String sNumero)
	{
		
		if(!sNumero.equals(""))
		{	
			String sCal;
			
	    	EditText TxtENT = (EditText) findViewById(R.id.TecladoTxtENT);
	        TextView LblTOT = (TextView) findViewById(R.id.TecladoLblTOT);
	    	TextView LblOPE = (TextView) findViewById(R.id.TecladoLblOPE);
	    	
			// A lone "-" (minus pressed on "0" with no digit yet) counts as zero.
			Teclado.dImporte = Double.valueOf(sNumero.equals("-") ? "0" : sNumero);
			
			sCal = LblOPE.getText().toString();
			
			// Apply the pending operation to the running total
			if(!sCal.equals("="))
			{
				if(sCal.equals("-"))
				{
					
					// A zero operand after "-" flips the sign of the total instead of subtracting,
					// e.g. total 5 becomes -5.
					if(Teclado.dImporte == 0)
						Teclado.dTotal = (Teclado.dTotal * -1);
					else
						Teclado.dTotal = Teclado.dTotal - Teclado.dImporte;
					
				}

				else if(sCal.equals("+"))
					Teclado.dTotal = Teclado.dTotal + Teclado.dImporte;
				else if(sCal.equals("*"))
					Teclado.dTotal = Teclado.dTotal * Teclado.dImporte;
				else if(sCal.equals("/"))
				{
					// Dividing by zero leaves the total as it was instead of producing infinity.
					if(Teclado.dImporte != 0)
						Teclado.dTotal = Teclado.dTotal / Teclado.dImporte;
				}
				else
					Teclado.dTotal = Teclado.dImporte;
			}
			else
				Teclado.dTotal = Teclado.dImporte;
			
			LblOPE.setText(sOpe);
			
        	// With no decimals the total is shown truncated by the int cast, e.g. 7 / 2 gives 3.5,
        	// which is displayed as "3".
        	if(Teclado.iDecimales == 0)
        		LblTOT.setText(String.valueOf((int) Teclado.dTotal));
        	else
        		LblTOT.setText(Util.DoubleString(Teclado.dTotal, Teclado.iDecimales).replace(',','.'));
	        	
			// After "=" the entry holds the result, so OK returns it. After any other operator the
			// entry is reset to "0", ready for the next operand.
			if(sOpe.equals("="))
				TxtENT.setText(LblTOT.getText().toString());
			else
				TxtENT.setText("0");
			
		}
		
	}

}
