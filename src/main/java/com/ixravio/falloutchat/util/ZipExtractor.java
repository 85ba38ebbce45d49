/*
 * Unpacks a downloaded zip into a JSON folder and an Emoji folder below a base path. It picks
 * which entries to keep by matching names that embed a date string, and writes them under fixed
 * names. Entries that match no rule are skipped, and the first exception ends extraction with a
 * log entry and a false result.
 */
package com.ixravio.falloutchat.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
	//For logging and debugging purposes
	static final String TAG = "Unzip";

	//For String manipulation
	static final String SLASH = "/";

	//Buffer size used in extractFile()
	final int bufferSize;

	public ZipExtractor() {
		bufferSize = 8192;
	}

	/*
	 * This method extracts the zipped JSON files and emoji images into the
	 * JSON and Emoji folders below folderPath
	 *
	 * @param stream the zipped data to be extracted
	 * @return whether every entry was extracted
	 */
	public boolean unzip(final InputStream stream, final String folderPath, final String date) {
		try (ZipInputStream zipIn = new ZipInputStream(stream)) {

			ZipEntry entry = null;

			// folderPath is joined by plain concatenation, so it must end with a separator for the
			// folders to be created inside it.
			createDirectory("Emoji", folderPath);
			createDirectory("JSON", folderPath);

			while ((entry = zipIn.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					if (entry.getName().equals("manifest-" + date + ".json")) {
						extractFile(zipIn, folderPath + "JSON/", "manifest.json");
					} else if (entry.getName().equals("emojis-" + date + ".json")) {
						extractFile(zipIn, folderPath + "JSON/", "emoji.json");
					} else if (entry.getName().equals("gifs.json")) {
						extractFile(zipIn, folderPath + "JSON/", "gif.json");
					} else if (entry.getName().equals("legal.json")) {
						extractFile(zipIn, folderPath + "JSON/", "legal.json");
					} else if (entry.getName().equals("promos-" + date + ".json")) {
						extractFile(zipIn, folderPath + "JSON/", "promo.json");
					} else if (entry.getName().startsWith("emojis/android/" + date)) {
						// Keeps the file name with its leading slash. For example, entry
						// emojis/android/D/smile.png with date D gives /smile.png, which appended
						// to the Emoji folder path yields Emoji/smile.png.
						String fileName = entry.getName().substring(entry.getName().lastIndexOf(SLASH), entry.getName().length());
						extractFile(zipIn, folderPath + "Emoji", fileName);
					}
				}
			}
			return true;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return false;
	}

	/*
	 * this method writes the current entry of a zipped stream into the given file
	 *
	 */
	void extractFile(ZipInputStream zipIn, final String directory, final String fileName) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(directory + fileName)) {
			byte[] buf = new byte[bufferSize];

			int bytesRead = 0;
			// Reads only the current entry, until read returns -1, then closes the entry so the next
			// getNextEntry starts cleanly.
			while((bytesRead = zipIn.read(buf)) != -1)
				fos.write(buf, 0, bytesRead);
		}
		zipIn.closeEntry();
	}

	private boolean createDirectory(final String name, final String targetLocation) {
		File dirFile = new File(targetLocation + name);
		boolean isDirMade = true;

		// Returns true if the folder already exists; otherwise returns whether mkdirs created it.
		if (!dirFile.isDirectory())            {
			isDirMade = dirFile.mkdirs();
		}

		return isDirMade;
	}
}
