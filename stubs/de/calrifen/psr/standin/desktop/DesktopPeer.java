/*
 * Stand-in for the desktop program a phone syncs with over WLAN (Settings "WLAN sync"): a TCP server
 * on 127.0.0.1 holding one database (name and master password) that answers one message per
 * connection as sync/MTO_Tcp and sync/WlanSyncActivity expect, then closes the connection:
 *   <device>AES(master; ...)</device>  -> <connect>0</connect>, or <WrongPassword> if it does not
 *                                         decrypt with the desktop's password
 *   the export file (checksum line, XML) -> <SyncStart>, or <WrongDatabase> if its repName is not
 *                                         the desktop's database; the file is kept (getReceived())
 *   <SyncCheck>       -> <SyncRun><title>..</title></SyncRun> once, then <SyncReady>
 *   <GetSyncXML>      -> the desktop's backup file: the one given to setBackup(), else the received one
 *   <SyncXMLReceived> -> <StartImport>
 * The app reaches it when the repository's WLAN IP is 127.0.0.1 and its port is getPort().
 */
package de.calrifen.psr.standin.desktop;

import de.calrifen.psr.crypt.MTO_Aes;
import de.calrifen.psr.sync.MTO_SyncHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class DesktopPeer {
	private final ServerSocket mServer;
	private final String mDatabase;
	private final String mPassword;
	private volatile String mReceived;
	private volatile String mBackup;
	private int mChecks;

	public DesktopPeer(String database, String password) throws IOException {
		mDatabase = database;
		mPassword = password;
		mServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, "desktop-peer");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	/**
	 * The export file as the app sent it (checksum line, XML), or null.
	 */
	public String getReceived() {
		return mReceived;
	}

	public void setBackup(String file) {
		mBackup = file;
	}

	public void stop() {
		try {
			mServer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void serve() {
		while (!mServer.isClosed()) {
			try {
				Socket socket = mServer.accept();
				try {
					answer(socket);
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				if (!mServer.isClosed())
					e.printStackTrace();
			}
		}
	}

	private void answer(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		String line = in.readLine();
		if (line == null)
			return;
		String reply;
		if (line.startsWith("<device>")) {
			mChecks = 0;
			String info = new MTO_Aes().decrypt(line.replace("<device>", "").replace("</device>", ""), mPassword, 256);
			reply = info.startsWith("<repSyncUUID>") ? "<connect>0</connect>" : "<WrongPassword>";
		} else if (line.startsWith("<SyncCheck>")) {
			reply = mChecks++ == 0 ? "<SyncRun><title>Synchronising " + MTO_SyncHelper.xmlEncode(mDatabase) + "</title></SyncRun>" : "<SyncReady>";
		} else if (line.startsWith("<GetSyncXML>")) {
			reply = (mBackup != null ? mBackup : mReceived).replaceAll("[\r\n]+$", "");
		} else if (line.startsWith("<SyncXMLReceived>")) {
			reply = "<StartImport>";
		} else {
			StringBuilder file = new StringBuilder(line);
			while (!line.endsWith("</xmlBackup>") && (line = in.readLine()) != null)
				file.append('\n').append(line);
			mReceived = file.toString();
			reply = mReceived.contains("<repName>" + MTO_SyncHelper.xmlEncode(mDatabase) + "</repName>") ? "<SyncStart>" : "<WrongDatabase>";
		}
		OutputStream out = socket.getOutputStream();
		out.write(reply.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
