package de.calrifen.psr.sync;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers and the checksum of sync files. A sync file is one line with the lower-case MD5
 * hex of the XML, a line break, then the XML. The MD5 is taken over the XML bytes with "\r\n"
 * read as "\n" and line breaks at the end left out, so resending the file line by line keeps it
 * valid.
 */
public class MTO_Checksum {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of the text.
	 */
	public static String getMD5FromString(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the private file outName as checksum line + content of the private file tmpName.
	 */
	public static void addChecksumToFile(Context context, String tmpName, String outName) {
		try {
			byte[] xml = readFile(context, tmpName);
			OutputStream out = context.openFileOutput(outName, Context.MODE_PRIVATE);
			try {
				out.write((getChecksum(xml, xml.length) + "\n").getBytes("US-ASCII"));
				out.write(xml);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the private file inName and writes its XML without the checksum line to the private
	 * file outName. Returns 0 if the checksum matches, 1 if the file cannot be read or written, 2
	 * if the checksum is missing or does not match.
	 */
	public static int checkFileCrc(Context context, String inName, String outName) {
		byte[] content;
		try {
			content = readFile(context, inName);
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}

		int lineEnd = 0;
		while (lineEnd < content.length && content[lineEnd] != '\n')
			lineEnd++;
		if (lineEnd == content.length)
			return 2;
		String checksum = new String(content, 0, lineEnd).trim();
		int start = lineEnd + 1;
		int length = content.length - start;
		byte[] xml = new byte[length];
		System.arraycopy(content, start, xml, 0, length);
		if (!checksum.equalsIgnoreCase(getChecksum(xml, length)))
			return 2;

		try {
			OutputStream out = context.openFileOutput(outName, Context.MODE_PRIVATE);
			try {
				out.write(xml);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	private static String getChecksum(byte[] xml, int length) {
		while (length > 0 && (xml[length - 1] == '\n' || xml[length - 1] == '\r'))
			length--;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			for (int i = 0; i < length; i++) {
				if (xml[i] != '\r' || i + 1 >= length || xml[i + 1] != '\n')
					md5.update(xml[i]);
			}
			return toHex(md5.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readFile(Context context, String name) throws IOException {
		InputStream in = context.openFileInput(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
