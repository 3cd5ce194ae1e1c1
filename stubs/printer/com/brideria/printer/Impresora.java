package com.brideria.printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * STAND-IN for the van's Bluetooth ticket printer, which is not here. Robolectric shadows for
 * running the app's printing (pkg.brideria.print.Bluetooth) on the JVM: Emparejar() switches the
 * Bluetooth adapter on with one paired printer; the socket that Bluetooth.Open gets through the
 * hidden BluetoothDevice.createRfcommSocket (which Robolectric leaves unshadowed) appends every
 * byte the app sends to the file Impresora.xTicket, read back with Ticket().
 * Use: @Config(shadows = {Impresora.class, Impresora.Socket.class}), then Impresora.Emparejar().
 */
@Implements(BluetoothDevice.class)
public class Impresora extends ShadowBluetoothDevice {

	public static File xTicket = new File("target/ticket.txt");

	/** Adapter on, one printer paired, empty ticket file; returns the file. */
	public static File Emparejar() throws IOException {
		BluetoothAdapter xAdapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(xAdapter).setEnabled(true);
		shadowOf(xAdapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
		xTicket.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(xTicket.toPath(), new byte[0]);
		return xTicket;
	}

	/** What the printer has received so far, as the app encodes it (ISO-8859-1). */
	public static String Ticket() throws IOException {
		return new String(Files.readAllBytes(xTicket.toPath()), StandardCharsets.ISO_8859_1);
	}

	/** A new link each time (the shadowed createRfcommSocketToServiceRecord hands out one shared socket). */
	@Implementation
	protected BluetoothSocket createRfcommSocket(int iCanal) {
		// iCanal is ignored here, whereas Android's hidden createRfcommSocket builds its socket
		// for that RFCOMM channel.
		return Shadow.newInstanceOf(BluetoothSocket.class);
	}

	/** The printer's end of the link: what is written goes to the ticket file. */
	@Implements(BluetoothSocket.class)
	public static class Socket extends ShadowBluetoothSocket {
		private OutputStream xOutput;

		@Override
		@Implementation
		protected OutputStream getOutputStream() {
			try {
				if (xOutput == null)
					xOutput = new FileOutputStream(xTicket, true);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// Writes are appended to the ticket file through one stream kept per socket, where
			// Android's BluetoothSocket sends them over the link to the paired device.
			return xOutput;
		}

		@Override
		@Implementation
		protected void close() throws IOException {
			if (xOutput != null)
				xOutput.close();
			super.close();
		}
	}
}
