package com.brideria.global;

//----------------------------------------------------------------------------
/**
 *	Clase con las propiedades de las alertas (Dialogos): forzar el cierre de la ventana, el Id del dialogo,
 *  la opcion, el icono, el titulo y el texto a mostrar
*/
public class TAlerta {

	  /**
	   * All fields start at zero, false or empty; callers set only what the dialog needs.
	   */
	  public boolean bClose  = false;
	  public int     iDialogo= 0;
	  public int     iOpcion = 0;
	  public int     iIcono  = 0;
	  public String  sTitulo = "";
	  public String  sTexto  = "";

}
