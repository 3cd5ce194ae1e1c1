/*
 * Runs the client side of a text protocol over a socket connection, extending the base Cliente
 * with handlers for its connection, error, progress and packet callbacks. Conectar registers the
 * listeners first and only then opens the socket, so every event has a handler. After a successful
 * connect it sends a @CON> login; the server's @CON> reply sets bValidado, and until then only
 * @CON> and @DES> packets are processed. Later packets either update shared lists in Global, write
 * or delete files in the app folders, or show alerts. Each is usually answered with a matching
 * acknowledgement, and the open ComunicacionActivity is notified through its handler.
 */
package com.brideria.global;

import android.content.Intent;
import android.os.Message;

import com.brideria.form.ComunicacionActivity;
import com.brideria.newges.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import pkg.brideria.util.Copy;
import pkg.brideria.util.Util;
import pkg.brideria.wsocket.Paquete;
import pkg.brideria.wsocket.Texto;

public class Conexion extends pkg.brideria.wsocket.Cliente {

	/**
	 * True while the next error may still trigger a retry on the secondary address; the error
	 * listener switches it to false for that retry and back to true once the second failure is
	 * reported.
	 */
	private boolean bRemota = true;
	
	/**
	 * Sets every listener again on each call, including the retry that onError makes, so the
	 * latest set replaces the earlier ones before the base connect runs.
	 */
	@Override
	public void Conectar(String sIPSer, int iPort){
		this.setOnConectadoListener(new OnConectadoListener() {
			public void onConectado(boolean bCnx) {
				
				// On success the login packet identifies the device, program, version and
				// connection type. On failure the screen is chosen by its class name:
				// ComunicacionActivity is closed, while MainActivity shows a disconnect alert.
				if(bCnx){
					Global.bAviMensaje = true;
					
					Texto xSalida = new Texto();
					xSalida.Add("@CON>");
					xSalida.Add("USU", Config.sVENNUM);
					xSalida.Add("CLA", "");
					xSalida.Add("ORD", Global.sTelefono);
					xSalida.Add("PDA", Global.sTelefono);
					xSalida.Add("PRG", Global.APPNOM);
					xSalida.Add("VER", Global.APPVER);
					xSalida.Add("CNX", Global.sTipoCNX);
					xSalida.Add("TIP", "PDA");
					xSalida.Add("UNX", Global.UNX_NO);
					Enviar(xSalida.Encode());
				}else{
					if(Global.xActivity.getClass().getName().equals("com.brideria.form.ComunicacionActivity")){
						Global.xActivity.finish();
					}	
					if(Global.xActivity.getClass().getName().equals("com.brideria.newges.MainActivity")){
						Alerta.Show(R.drawable.information, "Conexion.Error", "Desconectado");
					}
				}
			}
		});
		
		this.setOnErrorListener( new OnErrorListener() {
			  public void onError(String sErr){
				  // On the first failure, retry once against the secondary address
				  if(bRemota && Config.sIPESEG.length() > 0){
					  bRemota = false;
					  Conectar(Config.sIPESEG, Config.iCNXPOR);
				  }else{
					  bRemota = true;
					  Alerta.Show(R.drawable.information, "Conexion.Error", sErr);
				  }
			  }
		 });	
		
		this.setOnBytesListener( new OnBytesListener() {
			  public void onBytes(int iLen, int iTot){
				 // Forwards transfer progress as handler message 4, with arg1 = iLen and arg2 =
				 // iTot, but only when ComunicacionActivity is in front.
				 if(Global.xActivity.getClass().getName().equals("com.brideria.form.ComunicacionActivity")){
					 ((ComunicacionActivity) Global.xActivity).xHandler.sendMessage(Message.obtain(null, 4, iLen, iTot));
				 } 
			  }
		 });
		
		this.setOnPaqueteListener( new OnPaqueteListener() {
			  public void onPaquete(Paquete xPaquete){
				  Texto xEntrada = new Texto();
				  xEntrada.Decode(xPaquete.getTexto());

				// "@$" closes the link and a bare "@" is ignored. Every other command is dropped
				// until the login reply has validated the session.
				if(xEntrada.Comando().equals("@$")){
				  Desconectar(false);
				  return;
				}else if(xEntrada.Comando().equals("@")){
					  return;
				}else if(!bValidado && 
						 !xEntrada.Comando().equals("@CON>") && 
						 !xEntrada.Comando().equals("@DES>")){
					  return;
				  }
				  
				  Texto xSalida;
				  if(xEntrada.Comando().equals("@CON>")){
					  // Validation is cleared on every @CON> reply, so a reply without CNX equal
					  // to OKI also withdraws an earlier validation.
					  bValidado = false;
					  if(xEntrada.Valor("CNX").equals("OKI")){
						  bValidado = true;
						  File xApk = new File(Global.sPathACT + Global.APPNOM + ".apk");
						  xSalida = new Texto();
						  xSalida.Add("@APA>");
						  if(!xApk.exists()){
							  xSalida.Add("APP", Global.APPNOM + ".apk#" + 
									  								Global.APPVER.charAt(0) + "." + 
									  								Global.APPVER.charAt(1) + "." + 
									  								Global.APPVER.charAt(2) + ".0#" + Config.sFICACT);
						  }else{
							  xSalida.Add("APP", Global.APPNOM + ".apk#" + 
									  								Global.APPVER.charAt(0) + "." + 
									  								Global.APPVER.charAt(1) + "." + 
									  								Global.APPVER.charAt(2) + ".0#" + Util.DateLongString(xApk.lastModified()));
						  }
						  Enviar(xSalida.Encode());
						  
						  // For each of the three template files the server gets its name and
						  // modification time. A missing file is sent with the all-zero
						  // placeholder date. These @PLT> messages are written out by hand instead
						  // of through Texto.
						  String sFCab = "0000/00/00 00:00";
						  File xPlt = new File(Global.sPathPLT + Global.sFICCAB);
						  if(xPlt.exists()) sFCab = Util.DateLongString(xPlt.lastModified());
						  Enviar("@PLT>" + "\u00a9" + "NOM" + "\u00f7" + 
								  Global.sFICCAB +  "\u00a9" + "FEC" + "\u00f7" + 
								  sFCab );
						  
						  String sFAlb = "0000/00/00 00:00";
						  xPlt = new File(Global.sPathPLT + Global.sFICALB);
						  if(xPlt.exists()) sFAlb = Util.DateLongString(xPlt.lastModified());
						  Enviar("@PLT>" + "\u00a9" + "NOM" + "\u00f7" + 
								  Global.sFICALB +  "\u00a9" + "FEC" + "\u00f7" + 
								  sFAlb );
						  
						  String sFFac = "0000/00/00 00:00";
						  xPlt = new File(Global.sPathPLT + Global.sFICFAC);
						  if(xPlt.exists()) sFFac = Util.DateLongString(xPlt.lastModified());
						  Enviar("@PLT>" + "\u00a9" + "NOM" + "\u00f7" + 
								  Global.sFICFAC +  "\u00a9" + "FEC" + "\u00f7" + 
								  sFFac );
						  
						  
						  // ComunicacionActivity is opened only after all the startup requests
						  // have been sent.
						  Intent xIntent = new Intent(Global.xActivity.getApplicationContext(), ComunicacionActivity.class );
						  Global.xActivity.startActivity(xIntent);
						  
					  }else{
						  Alerta.Show(R.drawable.information, "Conexion.Error", xEntrada.Valor("TXT"));
						  Desconectar(false);
					  }
				  }else if(xEntrada.Comando().equals("@LIS>")){
					  // Each list is rebuilt only when its field is non-empty; empty items are
					  // skipped. Handler message 1 follows a new update list and message 2 a new
					  // data list. The user list always starts with "SERV", ahead of the names
					  // from the server.
					  if(!xEntrada.Valor("ACT").equals("")){
						  Global.hActualizaciones.clear();
						  for(String sActualizacion : xEntrada.ValorArray("ACT"))
							  if(!sActualizacion.equals("")) Global.hActualizaciones.add(sActualizacion);
						  if(Global.xActivity.getClass().getName().equals("com.brideria.form.ComunicacionActivity")){
							  ((ComunicacionActivity) Global.xActivity).xHandler.sendEmptyMessage(1);
						  } 
					  }
					  if(!xEntrada.Valor("DAT").equals("")){
						  Global.hCargas.clear();
						  for(String sCarga : xEntrada.ValorArray("DAT"))
							  if(!sCarga.equals("")) Global.hCargas.add(sCarga);
						  if(Global.xActivity.getClass().getName().equals("com.brideria.form.ComunicacionActivity")){
							  ((ComunicacionActivity) Global.xActivity).xHandler.sendEmptyMessage(2);
						  } 
					  }				
					  if(!xEntrada.Valor("USU").equals("")){
						  Global.hUsuarios.clear();
						  Global.hUsuarios.add("SERV");
						  for(String sUsuario : xEntrada.ValorArray("USU"))
							  if(!sUsuario.equals("")) Global.hUsuarios.add(sUsuario);
					  }		 
				  }else if(xEntrada.Comando().equals("@FEC>")){
					  if(!xEntrada.Valor("HOR").equals("")){
					  }
				  }else if(xEntrada.Comando().equals("@MSG>")){
					  // The packet can carry several messages. Its first character is dropped and
					  // the rest is split on "@", so each piece is decoded on its own.
					  String [] vMensajes = xPaquete.getTexto().substring(1).split("@");
					  for(String sMsg : vMensajes){
						  Texto xMsg = new Texto();
						  xMsg.Decode(sMsg);
						  // Mensaje holds static fields, so it is cleared and filled anew for each
						  // piece before Add stores it. A @MSG< acknowledgement goes out only when
						  // Add returns true.
						  Mensaje.Clear();
						  
						  Mensaje.sNumero = xMsg.Valor("NUM");
						  Mensaje.sFecEnviado = xMsg.Valor("FEC");
						  Mensaje.sFecRecibido = Util.FechaHora();
						  Mensaje.sUsuEnvia = xMsg.Valor("ENV");
						  Mensaje.sUsuRecibe = xMsg.Valor("REC");
						  Mensaje.sDescripcion = xMsg.Valor("DES");
						  Mensaje.sTexto = xMsg.Valor("TXT");
						  
						  if(Mensaje.Add()){						  
							  xSalida = new Texto();
							  xSalida.Add("@MSG<");
							  xSalida.Add("NUM", Mensaje.sNumero);
							  Enviar(xSalida.Encode());
						  }
					  }
					  // The count shown is the number of pieces received, including any that Add
					  // rejected.
					  if(Global.xActivity.getClass().getName().equals("com.brideria.form.ComunicacionActivity")){
						  ((ComunicacionActivity) Global.xActivity).xHandler.sendMessage( 
								  Message.obtain(null, 5, String.valueOf(vMensajes.length) + " Mensajes Recibidos"));
					  }					  
				  }else if(xEntrada.Comando().equals("@MSF>")){
					  String [] vMensajes = xPaquete.getTexto().substring(1).split("@");
					  for(String sMsg : vMensajes){
						  Texto xMsg = new Texto();
						  xMsg.Decode(sMsg);
						  // Each piece updates the stored message from NUM, ANT and REC. A @MSF<
						  // reply is sent only when NUM equals ANT.
						  Mensaje.Update(xMsg.Valor("NUM"),
								  		 xMsg.Valor("ANT"),
								  		 xMsg.Valor("REC"));
						  
						  if(xMsg.Valor("NUM").equals(xMsg.Valor("ANT"))){					  
							  xSalida = new Texto();
							  xSalida.Add("@MSF<");
							  xSalida.Add("NUM", Mensaje.sNumero);
							  Enviar(xSalida.Encode());
						  }
					  }
				  }else if(xEntrada.Comando().equals("@INF>")){
					  if(!xEntrada.Valor("TXT").equals("")){
						  Alerta.Show(R.drawable.information, "Aviso", xEntrada.Valor("TXT"));
					  }					  
				  }else if(xEntrada.Comando().equals("@FIC>")){
					  if(!xEntrada.Valor("NOM").equals("")){
						  try{
							  // The whole file under sPathAPP + PTH/NOM is read into one array
							  // sized by the file length, then sent back through Global.xConexion
							  // with those bytes attached to the @FIC> header.
							  File xFile = new File(Global.sPathAPP + xEntrada.Valor("PTH") + "/" + xEntrada.Valor("NOM"));
							  InputStream xInput = new FileInputStream(xFile);
							  byte[] btLeidos = new byte[(int)xFile.length()];
							  xInput.read(btLeidos);
							  xInput.close();
							  
							  xSalida = new Texto();
							  xSalida.Add("@FIC>");
							  xSalida.Add("NOM", xFile.getName());
			                  Global.xConexion.Enviar(xSalida.Encode(), btLeidos);
						  }catch(Exception Exc){
							  Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
						  }	
					  }
				  }else if(xEntrada.Comando().equals("@DES>")){
					  // A @DES> without TXT is ignored; with TXT it is shown and the link is
					  // closed.
					  if(!xEntrada.Valor("TXT").equals("")){
						  Alerta.Show(R.drawable.exclamation, "Conexion.Error", xEntrada.Valor("TXT"));
						  Desconectar(false);
					  }	
				  }else if(xEntrada.Comando().equals("@DEL>")){
					  if(!xEntrada.Valor("NOM").equals("")){
						  // PTH is used as given, without an app folder in front, and nothing
						  // happens when the file does not exist.
						  File xFile = new File(xEntrada.Valor("PTH") + "/" + xEntrada.Valor("NOM"));
			        	  if(xFile.exists()) {				        		 
	                		  try{
	                			  xFile.delete();
	                		  }catch(Exception Exc){
	                			  Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
	                		  }	        			  
			        	  }
					  }						  
				  }else if(xEntrada.Comando().equals("@PED<") ||
						   xEntrada.Comando().equals("@LIQ<")){
					  // The server's @PED< or @LIQ< reply removes the matching file from sPathENV.
					  // A successful delete is reported as handler message 3 with the file name,
					  // and a failed delete as an alert.
					  if(!xEntrada.Valor("NOM").equals("")){
						  try{
							  File xFile = new File(Global.sPathENV + xEntrada.Valor("NOM"));
							  if(xFile.exists()){
								if( xFile.delete()){
									  if(Global.xActivity.getClass().getName().equals("com.brideria.form.ComunicacionActivity")){
										  ((ComunicacionActivity) Global.xActivity).xHandler.sendMessage(
												  					Message.obtain(null, 3, xEntrada.Valor("NOM")));
									  }				        				        		
							  	}else{
							  		Alerta.Show(R.drawable.exclamation, "Error", "Fichero NO Borrado: " + xEntrada.Valor("NOM"));
							  	}
						      }
						  }catch(Exception Exc){
							  Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
						  }
					  }
				  }else if(xEntrada.Comando().equals("@DAT>")){
					  if(!xEntrada.Valor("NOM").equals("")){
						  try{
							  // The received bytes go to sPathREC. Only after the write succeeds
							  // are @DAT< sent, the name removed from hCargas, and handler message
							  // 3 posted. A write error skips all three.
							  File xFile = new File(Global.sPathREC + xEntrada.Valor("NOM"));
							  OutputStream xOutput = new FileOutputStream(xFile);
							  xOutput.write(xPaquete.Fichero);
							  xOutput.close();
							  
							  xSalida = new Texto();
							  xSalida.Add("@DAT<");
							  xSalida.Add("NOM", xEntrada.Valor("NOM"));
			                  Enviar(xSalida.Encode());
			                  
			                  Global.hCargas.remove(xEntrada.Valor("NOM"));
							  if(Global.xActivity.getClass().getName().equals("com.brideria.form.ComunicacionActivity")){
								  ((ComunicacionActivity) Global.xActivity).xHandler.sendMessage(
										  				Message.obtain(null, 3, xEntrada.Valor("NOM")));
							  }					        	
						  }catch(Exception Exc){
							  Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
						  }
					  }
				  }else if(xEntrada.Comando().equals("@CFG>")){
					  if(!xEntrada.Valor("NOM").equals("")){
						  try{
							  File xFile = new File(Global.sPathCFG + xEntrada.Valor("NOM"));
							  OutputStream xOutput = new FileOutputStream(xFile);
							  xOutput.write(xPaquete.Fichero);
							  xOutput.close();
			                  
							  // The configuration is reloaded right after the new file is written,
							  // so the settings take effect without a new start.
							  Config.LeerCfg();
						  }catch(Exception Exc){
							  Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
						  }
					  }					  
				  }else if(xEntrada.Comando().equals("@PLT>")){
					  if(!xEntrada.Valor("NOM").equals("")){
						  try{
							  File xFile = new File(Global.sPathPLT + xEntrada.Valor("NOM"));
							  OutputStream xOutput = new FileOutputStream(xFile);
							  xOutput.write(xPaquete.Fichero);
							  xOutput.close();
						  }catch(Exception Exc){
							  Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
						  }
					  }						  
				  }else if(xEntrada.Comando().equals("@BDT>")){
					  if(!xEntrada.Valor("NOM").equals("")){
						  try{
							  // Writes into the same folder as @CFG> but does not reload the
							  // configuration.
							  File xFile = new File(Global.sPathCFG + xEntrada.Valor("NOM"));
							  OutputStream xOutput = new FileOutputStream(xFile);
							  xOutput.write(xPaquete.Fichero);
							  xOutput.close();
						  }catch(Exception Exc){
							  Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
						  }
					  }						  
				  }else if(xEntrada.Comando().equals("@ACT>")){
					  if(!xEntrada.Valor("NOM").equals("")){
						  String sNombre = xEntrada.Valor("NOM");
						  
						  // Keep a timestamped backup of the previous file before overwriting it
						  try{
							  File xFile = new File(Global.sPathACT + sNombre);
								if(xFile.exists()){
									// Builds the backup name as base + "." + yyMMddHHmm stamp +
									// extension, so "datos.db" becomes "datos.<stamp>.db". A name
									// without a dot makes substring throw; the empty catch then
									// skips only the backup, and the new file is still written.
									File xBack = new File(Global.sPathBCK + 
													sNombre.substring(0,sNombre.lastIndexOf(".")) + "." + 
													Util.DateString( new Date(),"yyMMddHHmm") + 
													sNombre.substring(sNombre.lastIndexOf(".")));
									Copy.File(xFile, xBack);	  
								}	
						  }catch(Exception Exc){}						  
						  
						  try{
							  File xFile = new File(Global.sPathACT + sNombre);
							  OutputStream xOutput = new FileOutputStream(xFile);
							  xOutput.write(xPaquete.Fichero);
							  xOutput.close();
			                  
							  xSalida = new Texto();
							  xSalida.Add("@ACT<");
							  xSalida.Add("NOM", sNombre);
							  xSalida.Add("NUM", xEntrada.Valor("NUM"));
			                  Enviar(xSalida.Encode());
								                          
			                  // After the update is acknowledged with its NUM, it is taken off the
			                  // pending list and handler message 3 reports the name.
			                  Global.hActualizaciones.remove(sNombre);
							  if(Global.xActivity.getClass().getName().equals("com.brideria.form.ComunicacionActivity")){
								  ((ComunicacionActivity) Global.xActivity).xHandler.sendMessage(
										  				Message.obtain(null, 3, sNombre));
							  }					        	
						  }catch(Exception Exc){
							  Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
						  }
					  }						  
				  }else if(xEntrada.Comando().equals("@ENV>")){
					  if(!xEntrada.Valor("NOM").equals("")){
						  String sNombre = xEntrada.Valor("NOM");
						  try{
							  // Writes to PTH/NOM exactly as the server gives them, then
							  // acknowledges with NOM and NUM. Any exception skips the
							  // acknowledgement and shows an alert instead.
							  File xFile = new File(xEntrada.Valor("PTH") + "/" + sNombre);
							  OutputStream xOutput = new FileOutputStream(xFile);
							  xOutput.write(xPaquete.Fichero);
							  xOutput.close();
			                  
							  if(xEntrada.Valor("EXE").equals("SI")){
							  }
							  
							  xSalida = new Texto();
							  xSalida.Add("@ENV<");
							  xSalida.Add("NOM", sNombre);
							  xSalida.Add("NUM", xEntrada.Valor("NUM"));
			                  Enviar(xSalida.Encode());
								                          							                  
						  }catch(Exception Exc){
							  Alerta.Show(R.drawable.exclamation, "Error", Exc.toString());
						  }
					  }						  
				  }
			  }	
		 });			
		// Runs only after all four listeners have been set for this attempt.
		super.Conectar(sIPSer, iPort);
	}
}
