/*
 * Opens an RFCOMM link to the first paired Bluetooth device, sends text lines to it as ISO-8859-1
 * bytes, and records the print in the output database. Call Open first, then Imprimir once per
 * document, then Close. All three share the socket and stream fields. Each failure leaves its
 * message in sError instead of throwing.
 */
package pkg.brideria.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;

import com.brideria.global.Config;
import com.brideria.global.Global;
import com.brideria.global.Incidencia;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;

import pkg.brideria.database.Sqlite;

public class Bluetooth {

	/**
	 * Cleared at the start of Open and Imprimir and set to the exception message on failure, so
	 * callers read it after a false result.
	 */
	public String sError = "";
	private BluetoothSocket xSocket;
	private OutputStream xOutput;
	private boolean bPrint;

	public boolean Open(Activity xActivity) {
		boolean Linked = false;
		BluetoothAdapter xBluetooth;
		BluetoothDevice xDevice = null;
		try {
			sError = "";
			xBluetooth = BluetoothAdapter.getDefaultAdapter();
			if (xBluetooth == null) {
				sError = "Bluetooth NO Disponible";
			} else {
				// When this branch runs, xDevice stays null and Open returns false with sError
				// empty, so the caller has to call Open again after the user responds.
				if (!xBluetooth.isEnabled() || xBluetooth.getBondedDevices().size() < 1) {
					// Bluetooth disabled or no device paired: ask the user to enable it
					Intent xActivar = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					xActivity.startActivityForResult(xActivar, 0);
				} else {
					// Takes the first device the bonded set yields; with several paired devices,
					// the choice depends on the set's iteration order.
					for (BluetoothDevice xDev : xBluetooth.getBondedDevices()) {
						xDevice = xDev;
						break;
					}
				}
				if (xDevice != null) {
					// The socket is obtained by reflection on RFCOMM channel 1 rather than by a
					// service UUID.
					Method m = xDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
					xSocket = (BluetoothSocket) m.invoke(xDevice, 1);
					xSocket.connect();
					xOutput = xSocket.getOutputStream();
					Linked = true;
				}
			}
		} catch (Exception e) {
			Linked = false;
			sError = e.getMessage();
		}
		return Linked;
	}

	public void Close() {
		try {
			// If Open never succeeded, these fields are null; the resulting exception is caught
			// and its message stored in sError.
			xOutput.close();
			xSocket.close();
		} catch (Exception e) {
			sError = e.getMessage();
		}
	}

	public boolean Imprimir(List<String> hLines, String sSerNum, boolean bDup) {
		Sqlite xDbOut = null;
		try {
			sError = "";
			bPrint = true;
			// Esperar segundos definidos para consolidacion
			Thread.sleep(Config.iTIMIMP * 1000);
			for (String sLine : hLines) {
				// ISO-8859-1 maps each char to one byte, and characters outside it are sent as
				// '?'.
				byte[] vbData = sLine.getBytes("ISO-8859-1");
				xOutput.write(vbData);
			}
			// Actualizar cabecera como impreso
			xDbOut = new Sqlite(Global.xEmpresa.DbOut());
			// A duplicate print only logs a DUP incident. A first print instead sets IMPRESION to
			// "Duplicado" on the FACCAB row with this SERIENUMERO.
			if (bDup) {
				Incidencia.New(xDbOut, "DUP", "'DUPLICADO DOCUMENTO N. " + sSerNum, "S");
			} else {
				ContentValues xVCab = new ContentValues();
				xVCab.put("IMPRESION", "Duplicado");
				xDbOut.Update("FACCAB", xVCab, "SERIENUMERO", sSerNum);
			}
		} catch (Exception e) {
			// Also reached if the database step fails after every line was written, so false does
			// not mean nothing reached the printer.
			bPrint = false;
			sError = e.getMessage();
		} finally {
			if (xDbOut != null) {
				xDbOut.BaseClose();
			}
		}
		return bPrint;
	}
}
