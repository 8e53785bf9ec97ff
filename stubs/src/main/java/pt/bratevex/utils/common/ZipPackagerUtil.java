/*
 * Stand-in for outside code (pt.bratevex.utils, not available): builds a zip in memory, with only
 * the members the module calls.
 */
package pt.bratevex.utils.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An in-memory zip archive; entries with a name already used get " (n)" before the extension.
 */
public class ZipPackagerUtil {

	private final String fileName;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	private final ZipOutputStream zip = new ZipOutputStream(bytes);

	private final Set<String> names = new HashSet<String>();

	public ZipPackagerUtil(String fileName) {
		this.fileName = fileName;
	}

	public void addEntryFromBuffer(byte[] data, String entryName) throws IOException {
		String name = entryName;
		for (int i = 2; !names.add(name); i++) {
			int dot = entryName.lastIndexOf('.');
			name = dot < 0 ? entryName + " (" + i + ")" : entryName.substring(0, dot) + " (" + i + ")" + entryName.substring(dot);
		}
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data == null ? new byte[0] : data);
		zip.closeEntry();
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getZipFileContent() throws IOException {
		zip.finish();
		return bytes.toByteArray();
	}
}
