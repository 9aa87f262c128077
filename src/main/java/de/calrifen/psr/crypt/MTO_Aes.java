package de.calrifen.psr.crypt;

import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in counter mode, text in and Base64 text out, in the format of the JavaScript AES/CTR
 * library that webview.html and the other platforms use: the key is the UTF-8 password (first
 * nBits/8 bytes, zero-padded) encrypted with itself, the output is Base64(8-byte nonce +
 * UTF-8 text XOR key stream). Also holds the master password of the open repository.
 */
public class MTO_Aes {

	public interface IMasterPasswordListener {
		void passwordSet();
	}

	private static volatile String sMasterPassword = "";
	private static final List<WeakReference<IMasterPasswordListener>> sListeners = new ArrayList<WeakReference<IMasterPasswordListener>>();
	private static final SecureRandom sRandom = new SecureRandom();

	public MTO_Aes() {
	}

	public String encrypt(String plain, String password, int nBits) {
		String text = MTO_Utf8.encode(plain);
		char[] data = new char[8 + text.length()];
		byte[] nonce = new byte[8];
		sRandom.nextBytes(nonce);
		for (int i = 0; i < 8; i++)
			data[i] = (char) (nonce[i] & 0xff);
		text.getChars(0, text.length(), data, 8);
		try {
			crypt(data, password, nBits);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return MTO_Base64.encode(new String(data), false);
	}

	/**
	 * Never throws: null, "", too short or otherwise odd input gives "", a wrong password gives
	 * some other text.
	 */
	public String decrypt(String cipherText, String password, int nBits) {
		try {
			char[] data = MTO_Base64.decode(cipherText, false).toCharArray();
			if (data.length < 8)
				return "";
			crypt(data, password, nBits);
			return MTO_Utf8.decode(new String(data, 8, data.length - 8));
		} catch (Exception e) {
			return "";
		}
	}

	public String encryptWithMasterPassword(String plain) {
		return encrypt(plain, getMasterPassword(), 256);
	}

	public String decryptWithMasterPassword(String cipherText) {
		return decrypt(cipherText, getMasterPassword(), 256);
	}

	/**
	 * XORs data[8..] with the key stream of the counter blocks nonce (data[0..7]) + block number
	 * (64 bit, big-endian).
	 */
	private static void crypt(char[] data, String password, int nBits) throws GeneralSecurityException {
		int nBytes = nBits / 8;
		String pw = MTO_Utf8.encode(password);
		byte[] pwBytes = new byte[nBytes];
		for (int i = 0; i < nBytes && i < pw.length(); i++)
			pwBytes[i] = (byte) pw.charAt(i);

		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pwBytes, "AES"));
		byte[] firstBlock = cipher.doFinal(pwBytes, 0, 16);
		byte[] key = new byte[nBytes];
		for (int i = 0; i < nBytes; i++)
			key[i] = firstBlock[i % 16];
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));

		byte[] counter = new byte[16];
		for (int i = 0; i < 8; i++)
			counter[i] = (byte) data[i];
		for (int b = 0; 8 + b * 16 < data.length; b++) {
			for (int i = 0; i < 4; i++)
				counter[15 - i] = (byte) (b >>> (i * 8));
			byte[] stream = cipher.doFinal(counter);
			for (int i = 0; i < 16 && 8 + b * 16 + i < data.length; i++)
				data[8 + b * 16 + i] = (char) ((data[8 + b * 16 + i] ^ stream[i]) & 0xff);
		}
	}

	public static String getMasterPassword() {
		return sMasterPassword;
	}

	/**
	 * Sets the master password ("" = locked/logged out) and tells every listener, on the
	 * caller's thread.
	 */
	public static void setMasterPassword(String password) {
		sMasterPassword = password == null ? "" : password;
		List<IMasterPasswordListener> listeners = new ArrayList<IMasterPasswordListener>();
		synchronized (sListeners) {
			for (int i = sListeners.size() - 1; i >= 0; i--) {
				IMasterPasswordListener listener = sListeners.get(i).get();
				if (listener == null)
					sListeners.remove(i);
				else
					listeners.add(0, listener);
			}
		}
		for (IMasterPasswordListener listener : listeners)
			listener.passwordSet();
	}

	public static boolean isMasterPasswordSet() {
		return sMasterPassword.length() > 0;
	}

	public static void addMasterPasswordListener(IMasterPasswordListener listener) {
		synchronized (sListeners) {
			sListeners.add(new WeakReference<IMasterPasswordListener>(listener));
		}
	}
}
