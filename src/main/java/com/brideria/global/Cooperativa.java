/*
 * Holds three static fields shared program-wide; Clear sets their defaults, and every new instance
 * calls it.
 */
package com.brideria.global;

public class Cooperativa {
    public static int iTarifa;
    public static String sCodigo;
    public static String sNombre;

    public Cooperativa(){ Clear(); }

    public static void Clear(){
        sCodigo="00000";
        sNombre="";
        iTarifa=1;
    }
}
