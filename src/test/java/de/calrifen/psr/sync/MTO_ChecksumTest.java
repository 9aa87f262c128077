/*
 * Robolectric tests of MTO_Checksum on files in the app's private storage. Each test writes plain
 * XML, lets addChecksumToFile turn it into an export file, then copies that file under the import
 * name as if it had been received. checkFileCrc is expected to give 0 and restore the exact XML
 * bytes for an untouched file, 2 after one byte changes, and 1 when the import file is absent.
 */
package de.calrifen.psr.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MTO_ChecksumTest {

	/**
	 * The umlauts and ß make the bytes differ between UTF-8 and the declared ISO-8859-1, so a
	 * charset conversion anywhere in the round trip breaks the byte comparison.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><xmlBackup version=\"12\" os=\"Android\"><repName>Grüße</repName></xmlBackup>";

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void roundTripGivesZeroAndTheSameXml() throws Exception {
		write("psrexport.xml", XML.getBytes("UTF-8"));
		MTO_Checksum.addChecksumToFile(mContext, "psrexport.xml", "psrexport.psmobile");
		write("psrimport.xml", read("psrexport.psmobile"));

		assertEquals(0, MTO_Checksum.checkFileCrc(mContext, "psrimport.xml", "psrimport.psmobile"));
		assertArrayEquals(XML.getBytes("UTF-8"), read("psrimport.psmobile"));
	}

	@Test
	public void changedByteGivesTwo() throws Exception {
		write("psrexport.xml", XML.getBytes("UTF-8"));
		MTO_Checksum.addChecksumToFile(mContext, "psrexport.xml", "psrexport.psmobile");
		byte[] content = read("psrexport.psmobile");
		// Changing one byte near the end of the export file alters it after its checksum was made,
		// which is the case expected to give 2.
		content[content.length - 5]++;
		write("psrimport.xml", content);

		assertEquals(2, MTO_Checksum.checkFileCrc(mContext, "psrimport.xml", "psrimport.psmobile"));
	}

	@Test
	public void missingFileGivesOne() {
		// The file is deleted first, so the result does not depend on the order the tests run in.
		mContext.deleteFile("psrimport.xml");
		assertEquals(1, MTO_Checksum.checkFileCrc(mContext, "psrimport.xml", "psrimport.psmobile"));
	}

	private void write(String name, byte[] content) throws Exception {
		OutputStream out = mContext.openFileOutput(name, Context.MODE_PRIVATE);
		out.write(content);
		out.close();
	}

	private byte[] read(String name) throws Exception {
		InputStream in = mContext.openFileInput(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		// Copies in 1024-byte chunks until read reports end of stream with -1.
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
		in.close();
		return out.toByteArray();
	}
}
