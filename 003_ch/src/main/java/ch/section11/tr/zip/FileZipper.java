/*
 * Packs files into zip archives and unpacks them through the zt-zip ZipUtil library, and reads
 * entry names, the entry list or a sender file ID from an archive through java.util.zip.ZipFile.
 * The overloads that take an errors list catch any exception, add its localized message to the
 * list and return false. The overloads without the list let exceptions from ZipUtil propagate and
 * otherwise return true. The reading methods log IOExceptions and return null, or an array of the
 * names read so far.
 */
package ch.section11.tr.zip;

import ch.section11.tr.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.zip.FileSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

public class FileZipper {

	private static final Logger logger = LoggerFactory.getLogger(FileZipper.class);

	public final static int BUFFER = 2048;

	public final boolean zipFile(String sourceFileZipPath, String sourceFileAbsoluteName, String targetZip,
			ArrayList<String> errors) {
		boolean retVal = true;
		// A null list is replaced by a local one, so the caller cannot see any error messages
		// added to it.
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		// The archive holds one entry, named by sourceFileZipPath, whose content is read from the
		// file at sourceFileAbsoluteName.
		final ZipEntrySource[] entries = { new FileSource(sourceFileZipPath, new File(sourceFileAbsoluteName)) };
		try {
			ZipUtil.pack(entries, new File(targetZip));
		} catch (Exception e) {
			retVal = false;
			errors.add(e.getLocalizedMessage());
		}
		return retVal;
	}
	
	public final boolean zipFile(String sourceFileZipPath, String sourceFileAbsoluteName, String targetZip) {
	
		final ZipEntrySource[] entries = { new FileSource(sourceFileZipPath, new File(sourceFileAbsoluteName)) };
		ZipUtil.pack(entries, new File(targetZip));
		return true;		
	}


	public final boolean zipFiles(String[] files, String[] filesPath, String targetZip, ArrayList<String> errors) {
		logger.debug("entering zipFiles: ");
		boolean retVal = true;
		if (errors == null) {
			errors = new ArrayList<String>();
		}
		// filesPath must be at least as long as files; files[i] is stored under the entry name
		// filesPath[i]. This loop runs outside the try, so a shorter filesPath throws
		// ArrayIndexOutOfBoundsException instead of being reported in errors.
		final ZipEntrySource[] entries = new ZipEntrySource[files.length];
		for (int i = 0; i < files.length; i++) {
			entries[i] = new FileSource(filesPath[i], new File(files[i]));
		}
		try {
			ZipUtil.pack(entries, new File(targetZip));
		} catch (Exception e) {
			retVal = false;
			errors.add(e.getLocalizedMessage());
		}
		return retVal;
	}
	
	public final boolean zipFiles(String[] files, String[] filesPath, String targetZip) {
		logger.debug("entering zipFiles: ");
		final ZipEntrySource[] entries = new ZipEntrySource[files.length];
		for (int i = 0; i < files.length; i++) {
			entries[i] = new FileSource(filesPath[i], new File(files[i]));
		}
		ZipUtil.pack(entries, new File(targetZip));
		return true;		
	}

	public final boolean unzipFiles(File zip, File outputDir, ArrayList<String> errors) {
		if (Objects.isNull(errors)) {
			errors = new ArrayList<String>();
		}
		if (zip != null && outputDir != null)
 {
			// Only an existing regular file is rejected here; a path that does not exist yet
			// passes this check.
			if (!outputDir.isFile()) {
				logger.debug("entering unzipFile: {}", zip.getAbsolutePath());
				boolean retVal = true;
				try {
					ZipUtil.unpack(zip, outputDir);
				} catch (Exception e) {
					retVal = false;
					errors.add(e.getLocalizedMessage());
					logger.error("unpacking failed: ", e);
				}
				return retVal;

			} else {
				// This branch is reached when outputDir is an existing file. It records the same
				// message as the null case, and the method then returns false.
				logger.error("one of the given parameter was null");
				errors.add("given parameter was null or outputDir is not a directory");
			}
		}else
		{
			logger.error("one of the given parameter was null");
			errors.add("given parameter was null or outputDir is not a directory");
		}
		return false;
	}

	/**
	 * Entries are scanned in archive order, and the first one whose lower-cased name ends with
	 * "_metadata.xml" is parsed by XMLUtils. The result is null if no entry matches or an
	 * IOException occurs.
	 */
	public String getSenderMetadataFromZip(String pathToZip) {
		ZipFile zf;
		try {
			zf = new ZipFile(pathToZip);
			try {
				Enumeration<? extends ZipEntry> en = zf.entries();
					while (en.hasMoreElements()) {
						ZipEntry entry = en.nextElement();
						if (entry.getName().toLowerCase().endsWith("_metadata.xml")) {
							try (InputStream is = zf.getInputStream(entry)) {
								return new XMLUtils().extractSenderFileIDFromMetadata(is);
							}
						}
					}
			}finally {
				// This closes the archive even when the loop returns early from inside the try.
				zf.close();
			}
		} catch (IOException e) {
			logger.error("", e);
		}
		return null;
	}

	public final String[] getFileNamesFromZip(String pathToZip) {
		File zip = new File(pathToZip);
		ArrayList<String> rets = new ArrayList<>();
		try (ZipFile zf = new ZipFile(zip)) {
			Enumeration<ZipEntry> zipEntries = (Enumeration<ZipEntry>) zf.entries();
			if (Objects.nonNull(zipEntries)) {
				while (zipEntries.hasMoreElements()) {
					ZipEntry z = zipEntries.nextElement();
					rets.add(z.getName());
				}
			}
		} catch (IOException e) {
			logger.error("Error reading entries from zip file", e);
		}
		return rets.toArray(new String[] {});

	}

	/**
	 * Returns null if the archive cannot be opened.
	 */
	public final Enumeration<ZipEntry> getFileListFromZip(File zip) {

		Enumeration<ZipEntry> zipEntries = null;
		try (ZipFile zf = new ZipFile(zip)) {
			// copy the entries, the enumeration of a closed zip file can no longer be read
			zipEntries = Collections.enumeration(new ArrayList<ZipEntry>(Collections.list(zf.entries())));

		} catch (IOException e) {
			logger.error("Error reading entries from zip file", e);
		}
		return zipEntries;
	}

}
