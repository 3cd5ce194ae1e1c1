/*
 * Integer keep-alive states for Cliente, stepped by its timer and reset by traffic.
 */
package pkg.brideria.wsocket;

public class Estado {
    public static final int Activo=0;//Al recibir mensaje
    public static final int Ping= 1;//@ envio PING
    public static final int Inactivo= 2;//Desconexión    
}
