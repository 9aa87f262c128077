/*
 * Sends one message to a TCP server on a background thread and reads the reply. doInBackground
 * connects with a ten-second timeout and sends either the message text or, when the message
 * contains <sendFile>, the lines of the stored export file. It then reads until the server closes
 * the stream; the full reply goes to every listener's onTcpReceived, and any exception goes to
 * onTcpError. Both callbacks run on the worker thread, not the UI thread, and the socket and
 * streams are closed when the task ends.
 */
package de.calrifen.psr.sync;

import android.content.Context;
import android.os.AsyncTask;

import de.calrifen.psr.MTO_Controls;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;

public class MTO_Tcp extends AsyncTask < Void, Integer, Void > {
	private final static String TAG = MTO_Tcp.class.getSimpleName();

	public interface ITcpListener {
		void onTcpReceived(String response);
		void onTcpError();
	}
	
	private ArrayList<ITcpListener> tcpListener = new ArrayList<ITcpListener>();
	
	private Context mContext;
	private Socket mSocket;
	private PrintWriter mOut;
	private BufferedReader mIn;
	private String mIp;
	private int mPort;
	private String mResponse;
	private String mMessage;
	
	public MTO_Tcp(Context context, String ip, int port, String message) {
		mContext = context;
		mIp = ip;
		mPort = port;
		mMessage = message;
	}
	
	public void addITcpListener(ITcpListener listener) {
		tcpListener.add(listener);
	}
	
	public void removeITcpListener(ITcpListener listener) {
		tcpListener.remove(listener);
	}
	
	private void notifyResponseReceived() {
		for(ITcpListener listener : tcpListener) {
			listener.onTcpReceived(mResponse);
		}
	}
	
	private void notifyErrorOccurred() {
		for(ITcpListener listener : tcpListener) {
			listener.onTcpError();
		}
	}

	@Override
	protected void finalize()
			throws Throwable {
		closeConnections();	
	
		super.finalize();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			MTO_Controls.log(TAG, "Connecting to " + mIp);
	
			// resolve the server address
			SocketAddress addr = new InetSocketAddress(mIp, mPort);
	
			mSocket = new Socket();
	
			// connect with a timeout of 10000ms = 10sec
			mSocket.connect(addr, 10000);
	
			sendMessage();
			
			// An exception thrown by a listener inside onTcpReceived also lands in the catch below
			// and is reported through onTcpError.
			receiveResponse();
			
			MTO_Controls.log(TAG, "Socket disconnected");
		} catch(Exception e) {
			e.printStackTrace();
			
			notifyErrorOccurred();
			
			closeConnections();
		} finally {			
			closeConnections();
		}
		return null;
	}
	
	private void sendMessage() throws IOException {
		// write a message to server
		mOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream()), 8192), true);
		
		// When the marker is present the message text itself is not sent.
		if(mMessage.contains("<sendFile>")) {
			sendFile();
		} else {
			mOut.println(mMessage);
		}
	}
	
	/**
	 * opens the stored export file and sends its content line by line; a failure is passed on to
	 * doInBackground, which reports it to the listeners
	 */
	private void sendFile() throws IOException {
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader in = null;

		try {
			fis = mContext.openFileInput("psrexport.psmobile");
			isr = new InputStreamReader(fis);
			in = new BufferedReader(isr, 8192);

			String line = null;
			while ((line = in.readLine()) != null) {
				mOut.println(line);
			}
		} catch(Throwable t) {
			t.printStackTrace();
			throw t;
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void receiveResponse() throws IOException {
		mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"), 8192);
		StringBuilder result = new StringBuilder();
		
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		
		char[] buffer = new char[1024];
		// Reads until the server closes its side and read returns -1; no read timeout is set, so a
		// server that keeps the connection open blocks this loop.
		while(true) {
			int readSize = mIn.read(buffer);
			if(readSize == -1) break;
			
			// fos is null until the first full read, so the file is opened at most once;
			// MODE_PRIVATE replaces any earlier import file, and result keeps the whole reply in
			// memory as well.
			if(readSize == buffer.length && fos == null) {
				// a full buffer means a large response, so it is also written to the import file,
				// starting with what was received before it
				fos = mContext.openFileOutput("psrimport.xml", Context.MODE_PRIVATE);
				osw = new OutputStreamWriter(fos);
				osw.write(result.toString());
				osw.write(buffer, 0, readSize);
				result.append(buffer, 0, readSize);
			}
			else if(fos != null) {
				result.append(buffer, 0, readSize);
				osw.write(buffer, 0, readSize);
			} else {
				result.append(buffer, 0, readSize);
			}
		}
		
		if(osw != null) {
			try {
				osw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		mResponse = result.toString();
		notifyResponseReceived();
	}
	
	/**
	 * Closing the socket also closes its streams; the null checks let this run again from finalize
	 * or after a partial connect.
	 */
	private void closeConnections() {
		try {
			if(mSocket != null) mSocket.close();
			if(mOut != null) mOut.close();
			if(mIn != null) mIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
