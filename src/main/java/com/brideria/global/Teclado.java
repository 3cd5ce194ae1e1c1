package com.brideria.global;

import android.widget.EditText;

//----------------------------------------------------------------------------
/**
 * Clase Teclado con las variables globales de la entrada por teclado
 */

public class Teclado {
	
  public static EditText TxtEntrada   = null;
  public static String   sTexto       = "";
  public static boolean  bNumerico    = true;
  public static boolean  bAlfa        = false;
  public static int      iDecimales   = 0;
  public static double   dImporte     = 0;
  public static double   dTotal       = 0;

  
  /**
   Teclado
   - Asigna el campo de entrada y el texto, y reinicia el resto de valores
*/ 
  public static void Entrada(EditText TxtENT, String sTxt) {
  	TxtEntrada = TxtENT;
    sTexto     = sTxt;
    bNumerico  = false;
	  bAlfa      = false;
	  iDecimales = 0;
		dImporte   = 0;
		dTotal     = 0;
  }

  /**
   * Both forms reset bAlfa, dImporte and dTotal, so nothing carries over from a previous entry.
   */
  public static void Entrada(EditText TxtENT, String sTxt, boolean bNum, int iDec) {
  	TxtEntrada = TxtENT;
  	sTexto     = sTxt;
  	bNumerico  = bNum;
  	bAlfa      = false;
  	iDecimales = iDec;
  	dImporte   = 0;
  	dTotal     = 0;
  }
  
}
