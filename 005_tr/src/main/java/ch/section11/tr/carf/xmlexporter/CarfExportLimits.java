package ch.section11.tr.carf.xmlexporter;

import ch.section11.tr.carf.configuration.CarfConfiguration;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUsersRootTreeItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Export limits from the configuration, applied to CARF XML export:
 * <ul>
 *   <li>{@code MaxFileSize} - maximum size of a single exported XML file in MB,
 *       checked against the serialized XML payload;</li>
 *   <li>{@code MaxAccountHolder} - maximum number of Crypto Users per exported
 *       XML file.</li>
 * </ul>
 * Exceeding a limit is a <b>hard stop with an explanation</b>; the fix is to
 * split the report into several XML files, <b>each with its own
 * {@code MessageRefID}</b>.
 */
public final class CarfExportLimits {

	private CarfExportLimits() {
	}

	/**
	 * @return human readable violations, empty when everything is within limits
	 *         (a {@code null} limit is not checked)
	 */
	public static List<String> check(final String xmlPayload, final CarfRootTreeItem rootTreeItem,
	                                 final CarfConfiguration configuration) {
		if (Objects.isNull(configuration)) {
			return Collections.emptyList();
		}
		List<String> problems = new ArrayList<>();

		// MaxFileSize in MB: a file size limit
		long maxFileSizeMb = parse(configuration.getMaxFileSize());
		if (maxFileSizeMb > 0 && Objects.nonNull(xmlPayload)) {
			// The size is measured in UTF-8 bytes, not characters. A null payload skips only the
			// size check.
			long payloadBytes = xmlPayload.getBytes(StandardCharsets.UTF_8).length;
			// For example, MaxFileSize 10 allows 10 * 1024 * 1024 = 10,485,760 bytes.
			if (payloadBytes > maxFileSizeMb * 1024L * 1024L) {
				problems.add("Export stopped: the CARF XML has "
						+ String.format("%.1f", payloadBytes / (1024.0 * 1024.0)) + " MB, the configuration"
						+ " allows at most " + maxFileSizeMb + " MB per file - split the report into several"
						+ " messages, each with its own MessageRefID");
			}
		}

		// MaxAccountHolder: maximum number of Crypto Users per exported file
		long maxCryptoUsers = parse(configuration.getMaxAccountHolder());
		// The users are counted even when the limit is off. The count is also available through
		// countCryptoUsers.
		int cryptoUserCount = countCryptoUsers(rootTreeItem);
		if (maxCryptoUsers > 0 && cryptoUserCount > maxCryptoUsers) {
			problems.add("Export stopped: the report has " + cryptoUserCount + " Crypto Users, the"
					+ " configuration allows at most " + maxCryptoUsers + " per file - split the report"
					+ " into several messages, each with its own MessageRefID");
		}

		return problems;
	}

	/** Crypto Users across all carf bodies of the tree */
	public static int countCryptoUsers(final CarfRootTreeItem rootTreeItem) {
		int count = 0;
		if (Objects.nonNull(rootTreeItem)) {
			for (CarfBodyTreeItem body : rootTreeItem.getCarfBodyList()) {
				// A body without a crypto users root adds 0.
				count += body.getCryptoUsersRootTreeItem()
						.map(CryptoUsersRootTreeItem::getCryptoUsersTreeItem)
						.orElse(Collections.emptyList()).size();
			}
		}
		return count;
	}

	private static long parse(final String value) {
		try {
			// Surrounding spaces are tolerated. Overflow throws NumberFormatException, which also
			// gives -1 and switches the limit off.
			return Objects.isNull(value) ? -1L : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1L;
		}
	}
}
