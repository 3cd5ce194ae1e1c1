package server;

/*
 * STAND-IN for the company server, which is not part of this code. It speaks the app's sync protocol
 * (pkg.brideria.wsocket, com.brideria.global.Conexion, com.brideria.form.ComunicacionActivity) over TCP
 * on 127.0.0.1, written from the app's side of it. Plain Java 17, no dependencies:
 *
 *     java stubs/server/CompanyServer.java <folder> <port> <vendor,vendor...>
 *
 * (stubs/server/serve.sh builds the sample load with sqlite3 first). It serves <folder>:
 *   dat/<vendor>/<code>.db   the company loads of each vendor (@LIS> DAT, @DAT>)
 *   act/<name>               updates, e.g. Newges.apk (@LIS> ACT; pushed as @ACT> when newer, on @APA>)
 *   plt/<name>               print templates in plain text, pushed encrypted as Util.Decrypt reads them (@PLT>)
 *   cfg/CFG_V4.RXT           the company settings (plain text, as Config.LeerCfg reads them), pushed when a vendor connects (@CFG>)
 *   rec/<vendor>/<name>      files received from the vendor (@PED>, @LIQ>)
 *   msg/<user>/<number>      messages waiting for a user (@MSG>), dropped when the user acknowledges (@MSG<)
 * Only the vendors given at start are accepted. Port 0 takes a free port (tests start it in-process).
 */

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CompanyServer {
    static final String SEP = "\u00a9", KV = "\u00f7";
    // The key of the app's file format (pkg.brideria.util.Util.Encrypt/Decrypt: AES over the whole file).
    static final String KEY = "CHANGE_ME_KEY_16";

    final File xDir;
    final Set<String> hVendors;
    final Map<String, Session> hOnline = new ConcurrentHashMap<>();
    ServerSocket xServer;

    public CompanyServer(File xDir, Collection<String> hVendors) {
        this.xDir = xDir;
        this.hVendors = new LinkedHashSet<>(hVendors);
    }

    public static void main(String[] vArg) throws Exception {
        if (vArg.length < 3) {
            System.err.println("usage: java stubs/server/CompanyServer.java <folder> <port> <vendor,vendor...>");
            System.exit(2);
        }
        CompanyServer xSrv = new CompanyServer(new File(vArg[0]), Arrays.asList(vArg[2].split(",")));
        int iPort = xSrv.start(Integer.parseInt(vArg[1]));
        System.out.println("Company server stand-in on 127.0.0.1:" + iPort + " serving " + xSrv.xDir.getAbsolutePath() + " for " + xSrv.hVendors);
        Runtime.getRuntime().addShutdownHook(new Thread(xSrv::stop));
        Thread.currentThread().join(); // serves until stopped (Ctrl+C)
    }

    /** Listens on 127.0.0.1 (0 = a free port) and returns the port. */
    public int start(int iPort) throws IOException {
        xServer = new ServerSocket(iPort, 50, InetAddress.getLoopbackAddress());
        Thread xAccept = new Thread(() -> {
            while (!xServer.isClosed()) {
                try {
                    Session xSes = new Session(xServer.accept());
                    Thread xThread = new Thread(xSes, "company-session");
                    xThread.setDaemon(true);
                    xThread.start();
                } catch (IOException Exc) { }
            }
        }, "company-server");
        xAccept.setDaemon(true);
        xAccept.start();
        return xServer.getLocalPort();
    }

    /** Ends every session with @$ (never silently) and stops listening. */
    public void stop() {
        try { xServer.close(); } catch (Exception Exc) { }
        for (Session xSes : hOnline.values()) xSes.end();
    }

    static String date(File xFile) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(xFile.lastModified()));
    }

    static String field(String sTxt, String sKey) {
        for (String sDat : sTxt.split(SEP)) {
            String[] vDat = sDat.split(KV, 2);
            if (vDat[0].equals(sKey)) return vDat.length > 1 ? vDat[1] : "";
        }
        return "";
    }

    static byte[] encrypt(byte[] vbDat) throws Exception {
        Cipher xCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        xCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return xCipher.doFinal(vbDat);
    }

    File folder(String... vPath) {
        File xFile = xDir;
        for (String sPart : vPath) xFile = new File(xFile, new File(sPart).getName()); // names only, no paths
        return xFile;
    }

    static List<String> names(File xFolder, String sEnd) {
        List<String> hNames = new ArrayList<>();
        File[] vFiles = xFolder.listFiles();
        if (vFiles != null) {
            Arrays.sort(vFiles);
            for (File xFile : vFiles) if (xFile.isFile() && xFile.getName().endsWith(sEnd)) hNames.add(xFile.getName());
        }
        return hNames;
    }

    class Session implements Runnable {
        final Socket xSocket;
        OutputStream xOut;
        String sUser = "";
        boolean bValid = false;
        String sUpdate = null; // update to push after the next @LIS> answer

        Session(Socket xSocket) { this.xSocket = xSocket; }

        public void run() {
            try {
                DataInputStream xIn = new DataInputStream(xSocket.getInputStream());
                xOut = xSocket.getOutputStream();
                while (true) {
                    int iTxt = Integer.reverseBytes(xIn.readInt());
                    int iFic = Integer.reverseBytes(xIn.readInt());
                    if (iTxt < 0 || iFic < 0) throw new IOException("bad header");
                    byte[] vbTxt = new byte[iTxt];
                    byte[] vbFic = new byte[iFic];
                    xIn.readFully(vbTxt);
                    xIn.readFully(vbFic);
                    if (!handle(new String(vbTxt, StandardCharsets.ISO_8859_1), vbFic)) break;
                }
            } catch (Exception Exc) {
                // the app closed the connection
            } finally {
                if (bValid) hOnline.remove(sUser, this);
                try { xSocket.close(); } catch (Exception Exc) { }
            }
        }

        /** One packet: int32 LE text length, int32 LE file length, text (ISO-8859-1), file; in one write. */
        synchronized void send(String sTxt, byte[] vbFic) {
            try {
                byte[] vbTxt = sTxt.getBytes(StandardCharsets.ISO_8859_1);
                if (vbFic == null) vbFic = new byte[0];
                ByteBuffer xPqt = ByteBuffer.allocate(8 + vbTxt.length + vbFic.length);
                xPqt.putInt(Integer.reverseBytes(vbTxt.length)).putInt(Integer.reverseBytes(vbFic.length)).put(vbTxt).put(vbFic);
                xOut.write(xPqt.array());
                xOut.flush();
            } catch (IOException Exc) {
                try { xSocket.close(); } catch (Exception Ex) { }
            }
        }

        void end() {
            send("@$", null);
            try { xSocket.close(); } catch (Exception Exc) { }
        }

        void log(String sTxt) {
            System.out.println("[company server] " + (sUser.isEmpty() ? "?" : sUser) + " " + sTxt);
        }

        /** Handles one packet from the app; false ends the session. */
        boolean handle(String sTxt, byte[] vbFic) throws Exception {
            String sCmd = sTxt.split(SEP, 2)[0];
            if (sCmd.equals("@")) { send("@", null); return true; }        // ping
            if (sCmd.equals("@$")) { log("@$"); return false; }              // the app ends
            if (sCmd.equals("@CON>")) sUser = field(sTxt, "USU");
            log(sCmd + (vbFic.length > 0 ? " +" + vbFic.length + " bytes" : ""));
            if (sCmd.equals("@CON>")) {
                bValid = hVendors.contains(sUser);
                if (bValid) {
                    Session xOld = hOnline.put(sUser, this);
                    if (xOld != null && xOld != this) xOld.end();
                    send("@CON>" + SEP + "CNX" + KV + "OKI", null);
                    File xCfg = folder("cfg", "CFG_V4.RXT");
                    if (xCfg.isFile()) send("@CFG>" + SEP + "NOM" + KV + xCfg.getName(), Files.readAllBytes(xCfg.toPath()));
                } else
                    send("@CON>" + SEP + "CNX" + KV + "ERR" + SEP + "TXT" + KV + "Vendedor " + sUser + " no autorizado", null);
                return true;
            }
            if (!bValid) return true;
            switch (sCmd) {
                case "@APA>": {
                    // APP: name#version#date of the copy the app holds (yyyy/MM/dd HH:mm)
                    String[] vApp = field(sTxt, "APP").split("#");
                    File xAct = folder("act", vApp[0]);
                    if (vApp.length >= 3 && xAct.isFile() && date(xAct).compareTo(vApp[2]) > 0) sUpdate = xAct.getName();
                    break;
                }
                case "@PLT>": {
                    File xPlt = folder("plt", field(sTxt, "NOM"));
                    if (xPlt.isFile() && date(xPlt).compareTo(field(sTxt, "FEC")) > 0)
                        send("@PLT>" + SEP + "NOM" + KV + xPlt.getName(), encrypt(Files.readAllBytes(xPlt.toPath())));
                    break;
                }
                case "@LIS>": {
                    List<String> hAct = new ArrayList<>();
                    for (String sName : names(folder("act"), "")) hAct.add(sName + "&" + date(folder("act", sName)));
                    List<String> hUsu = new ArrayList<>(hVendors);
                    hUsu.remove(sUser);
                    send("@LIS>" + SEP + "ACT" + KV + String.join("~", hAct) + SEP + "DAT" + KV + String.join("~", names(folder("dat", sUser), ".db"))
                            + SEP + "USU" + KV + String.join("~", hUsu), null);
                    if (sUpdate != null) {
                        send("@ACT>" + SEP + "NOM" + KV + sUpdate + SEP + "NUM" + KV + "1", Files.readAllBytes(folder("act", sUpdate).toPath()));
                        sUpdate = null;
                    }
                    deliver();
                    break;
                }
                case "@DAT>": {
                    File xDat = folder("dat", sUser, field(sTxt, "NOM"));
                    if (xDat.isFile())
                        send("@DAT>" + SEP + "NOM" + KV + xDat.getName(), Files.readAllBytes(xDat.toPath()));
                    else
                        send("@INF>" + SEP + "TXT" + KV + "Carga no encontrada: " + xDat.getName(), null);
                    break;
                }
                case "@PED>":
                case "@LIQ>": {
                    File xRec = folder("rec", sUser, field(sTxt, "NOM"));
                    xRec.getParentFile().mkdirs();
                    Files.write(xRec.toPath(), vbFic);
                    send(sCmd.replace('>', '<') + SEP + "NOM" + KV + xRec.getName(), null);
                    break;
                }
                case "@MSG>": {
                    // Stored for its recipient; delivered now if the recipient is connected.
                    File xMsg = folder("msg", field(sTxt, "REC"), field(sTxt, "NUM"));
                    xMsg.getParentFile().mkdirs();
                    Files.write(xMsg.toPath(), sTxt.getBytes(StandardCharsets.ISO_8859_1));
                    Session xRec = hOnline.get(field(sTxt, "REC"));
                    if (xRec != null) xRec.send(sTxt, null);
                    break;
                }
                case "@MSG<":
                    folder("msg", sUser, field(sTxt, "NUM")).delete();
                    break;
                default: // @DAT<, @ACT<, @ENV<, @FIC>: acknowledgements, logged only
            }
            return true;
        }

        void deliver() throws IOException {
            for (String sName : names(folder("msg", sUser), ""))
                send(new String(Files.readAllBytes(folder("msg", sUser, sName).toPath()), StandardCharsets.ISO_8859_1), null);
        }
    }
}
