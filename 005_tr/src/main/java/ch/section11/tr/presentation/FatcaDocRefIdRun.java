package ch.section11.tr.presentation;

import ch.section11.tr.Manager;

/**
 * Run-wide counter of the Document Reference IDs the import had to skip. A filer identified by its TIN
 * needs the ISO numeric code of its residence country for the document reference ID; without one
 * ("XX" or a country without a numeric code) none can be generated.
 *
 * The counter is kept per thread. The caller brackets the import run with start()/finish(manager):
 * start() resets, every skipped generation increments the counter, finish(manager) shows the warning once
 * when the counter is non-zero.
 */
public final class FatcaDocRefIdRun {

	/** Number of skipped Document Reference ID generations of the current run, per importing thread. */
	private static final ThreadLocal<int[]> RUN = new ThreadLocal<>();

	private FatcaDocRefIdRun() {
		// utility class, no instances
	}

	/** Start a new import run: reset this thread's counter of skipped Document Reference ID generations. */
	public static void start() {
		// A fresh one-element array replaces any earlier count of this thread; skipped() then
		// increments it in place without setting the ThreadLocal again.
		RUN.set(new int[1]);
	}

	/** Record one skipped Document Reference ID generation of the current run - no-op without a run. */
	static void skipped() {
		final int[] counter = RUN.get();
		// Without start() on this thread, skips are silently not counted.
		if (counter != null) {
			counter[0]++;
		}
	}

	/**
	 * End the current run and return the number of skipped document reference IDs. The run context is removed.
	 */
	public static int finish() {
		final int[] counter = RUN.get();
		// Removed before returning so a reused thread does not carry the count into a later run; a
		// second finish() returns 0.
		RUN.remove();
		return counter == null ? 0 : counter[0];
	}

	/**
	 * End the current run and show the warning when at least one document reference ID could not be generated.
	 *
	 * @return the number of skipped document reference IDs
	 */
	public static int finish(Manager manager) {
		final int skipped = finish();
		// With a null manager the count is still returned, but no warning is shown.
		if (skipped > 0 && manager != null) {
			manager.showWarning("Document Reference IDs", notice(skipped),
					"Not all document reference IDs could be generated.", "OK");
		}
		return skipped;
	}

	/** The warning text: what happened, why, and what the user should do next. */
	public static String notice(int skipped) {
		// 1 gives "1 document reference ID was not generated: ...", 3 gives "3 document reference
		// IDs were not generated: ...".
		return skipped + (skipped == 1 ? " document reference ID was" : " document reference IDs were")
				+ " not generated: a filer identified by its TIN needs the ISO numeric code of its residence country"
				+ " (\"XX\" and countries without a numeric code are not possible). The existing IDs were kept."
				+ " Please check the residence country of the sponsors and reporting FIs concerned.";
	}
}
