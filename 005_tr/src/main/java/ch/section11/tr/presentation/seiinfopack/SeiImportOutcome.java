package ch.section11.tr.presentation.seiinfopack;

import ch.section11.sei.SEIError;
import ch.section11.sei.SEIImportServiceResult;
import ch.section11.tr.Manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Outcome semantics of an Excel→SEI import — three qualities (none / partial /
 * complete) and the matching folder link — separated from the GUI.
 */
public final class SeiImportOutcome {

	/** The FX operations the decision needs. */
	public interface Dialogs {

		/** Error/note bullet list dialog ({@code showSEIValidationError}). */
		void errorList(String title, List<SEIError> errors);

		/** Clickable folder link ({@code showLinkNotification}). */
		void folderLink(String text, String path);
	}

	/** The three import qualities. */
	public enum Kind {
		COMPLETE, PARTIAL, NONE
	}

	public static final String NONE_TITLE = "Excel Import Failed! No information package was generated";

	public static final String NO_ACCOUNT_REASON = "The Excel file contains no account, therefore no information package was generated.";

	public static final String INTERRUPTED_FOLDER_TEXT = "Partial Package Generation done in folder: ";

	private SeiImportOutcome() {
	}

	/**
	 * Classifies the import outcome: zero packages are {@link Kind#NONE},
	 * packages together with errors count as {@link Kind#PARTIAL} and packages
	 * without errors as {@link Kind#COMPLETE}.
	 *
	 * @param seis      Number of generated packages out of the import.
	 * @param seiErrors From the import given list of thrown errors or warnings.
	 * @return Quality of the import outcome.
	 */
	public static Kind of(int seis, List<SEIError> seiErrors) {
		// Negative counts are also treated as NONE.
		if (seis <= 0)
			return Kind.NONE;
		// A null error list is treated as having no errors.
		return (seiErrors != null && !seiErrors.isEmpty()) ? Kind.PARTIAL : Kind.COMPLETE;
	}

	/**
	 * The reason list shown for none/partial outcomes: the zero-account
	 * statement first (for {@link Kind#NONE} only, and only without import
	 * errors), then errors and notes.
	 *
	 * @param kind        Kind of the outcome.
	 * @param seiErrors   From the import given list of thrown errors or warnings.
	 * @param remarkNotes Remarks from import operation.
	 * @return Full list of information about what happened and where some manual
	 *         correction is needed.
	 */
	public static List<SEIError> reasons(Kind kind, List<SEIError> seiErrors, List<SEIError> remarkNotes) {
		List<SEIError> list = new ArrayList<>();
		// The zero-account reason is added only when no import error already explains the missing
		// packages.
		if (kind == Kind.NONE && (seiErrors == null || seiErrors.isEmpty()))
			list.add(SEIError.create(NO_ACCOUNT_REASON));
		// Order of the list: zero-account reason, then errors, then notes.
		if (seiErrors != null)
			list.addAll(seiErrors);
		if (remarkNotes != null)
			list.addAll(remarkNotes);
		return list;
	}

	/** The clickable folder notification the kind calls for, or {@code null}
	 * for {@link Kind#NONE}. */
	public static String folderNotification(Kind kind, String folderName) {
		switch (kind) {
			case COMPLETE:
				return "Info Package Generation done in folder: " + folderName;
			case PARTIAL:
				return "Partial Info Package Generation done in folder: " + folderName;
			// Callers must check for null before showing a link.
			default:
				return null;
		}
	}

	/** The number of packages an interrupted import left behind. */
	public static int interruptedPackages(SEIImportServiceResult result, File stepDir) {
		// The account list from the result takes precedence. Otherwise every entry in stepDir is
		// counted, and a missing or unreadable dir gives 0 because File.list returns null.
		if (result != null && result.getAcctList() != null)
			return result.getAcctList().size();
		String[] f = (stepDir == null) ? null : stepDir.list();
		return (f == null) ? 0 : f.length;
	}

	/**
	 * Notifies the interrupted-import folder step of generation (if a partial
	 * list of packages found).
	 *
	 * @param ui          Dialog seam.
	 * @param seis        Number of found interrupted packages.
	 * @param stepDir     Folder of given interrupted infopack export step.
	 * @return Whether a folder link was notified.
	 */
	public static boolean showInterruptedFolderLink(Dialogs ui, int seis, File stepDir) {
		if (seis <= 0)
			return false;
		// stepDir must be non-null whenever seis is positive.
		ui.folderLink(INTERRUPTED_FOLDER_TEXT + stepDir.getName(), stepDir.getAbsolutePath());
		return true;
	}

	/**
	 * Notifies the interrupted-import folder step of generation, with the
	 * packages counted from the import result (or the step dir).
	 *
	 * @param manager G(raphical)U(ser)I(nterface) manager, facade for utility and
	 *                functions.
	 * @param result  Result resulting from a SEI import service.
	 * @param stepDir Folder of given interrupted infopack export step.
	 * @return Whether a folder link was notified.
	 */
	public static boolean showInterruptedFolderLink(Manager manager, SEIImportServiceResult result, File stepDir) {
		return showInterruptedFolderLink(managerDialogs(manager), interruptedPackages(result, stepDir), stepDir);
	}

	/**
	 * One call for the whole post-import outcome dialog set, shown through the
	 * given manager.
	 */
	public static Kind show(Manager manager, int seis, List<SEIError> seiErrors,
			List<SEIError> remarkNotes, File stepDir) {
		return show(managerDialogs(manager), seis, seiErrors, remarkNotes, stepDir);
	}

	/**
	 * One call for the whole post-import outcome dialog set. For
	 * {@link Kind#COMPLETE} the (non-blocking) notes are shown only if
	 * present; for the other kinds the errors list is replaced by the full
	 * reason list.
	 *
	 * @param seis        Number of created packages out of the import operation.
	 * @param seiErrors   From the import given list of thrown errors or warnings.
	 * @param remarkNotes Remarks from import operation.
	 * @param stepDir     Folder of given interrupted infopack export step.
	 * @param ui          Dialog seam.
	 * @return The outcome kind.
	 */
	public static Kind show(Dialogs ui, int seis, List<SEIError> seiErrors, List<SEIError> remarkNotes, File stepDir) {
		Kind kind = of(seis, seiErrors);
		if (kind == Kind.COMPLETE) {
			if (remarkNotes != null && !remarkNotes.isEmpty())
				ui.errorList("Notes during import (recommendations, not errors)", remarkNotes);
		} else {
			// The full list is built before clearing, because reasons reads seiErrors. For NONE
			// and PARTIAL, seiErrors must be a non-null, modifiable list; the caller sees it
			// replaced by the full reason list after return.
			List<SEIError> list = reasons(kind, seiErrors, remarkNotes);
			seiErrors.clear();
			seiErrors.addAll(list);
			ui.errorList((kind == Kind.NONE) ? NONE_TITLE : "Errors during import", seiErrors);
		}
		// stepDir must be non-null for every kind, NONE included.
		String notification = folderNotification(kind, stepDir.getName());
		if (notification != null)
			ui.folderLink(notification, stepDir.getAbsolutePath());
		return kind;
	}

	private static Dialogs managerDialogs(Manager manager) {
		return new Dialogs() {
			@Override
			public void errorList(String title, List<SEIError> errors) {
				manager.showSEIValidationError("SEI Information Packages", title, errors);
			}

			@Override
			public void folderLink(String text, String path) {
				manager.showLinkNotification(text, path, 1);
			}
		};
	}
}
