package ch.section11.tr.presentation;

import ch.section11.annotations.Migrated;
import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.model.masterdata.MasterdataConfiguration;
import ch.section11.tr.presentation.progress.ProgressView;
import ch.section11.tr.util.DocRefIdRules;
import ch.section11.tr.util.Utils;

import com.airhacks.afterburner.views.FXMLView;

import eu.hansolo.medusa.Gauge;

import java.awt.Desktop;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import javax.inject.Inject;
import javax.xml.datatype.XMLGregorianCalendar;

import jfxtras.scene.layout.GridPane;

import org.apache.commons.validator.routines.EmailValidator;
import org.controlsfx.control.PopOver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base presenter - provides basic functionality
 */
public abstract class AbstractPresenter {

    @Inject
    protected Manager manager;

    @Inject
    protected MasterdataConfiguration masterdata;

    static final Logger logger = LoggerFactory.getLogger(AbstractPresenter.class);

    /**
     * Starts at 0, so the first "next" running number is 1.
     */
    protected int currentRunningNumber = 0;

    protected String vendor, product, prod_ver, bbdm_crs;

    protected boolean unsavedChanges = false;

    protected ProgressView progressView;

    protected PopOver popover;

    protected FileChooser fC = new FileChooser();
    protected DirectoryChooser dC = new DirectoryChooser();

    protected Image okImage = new Image("ch/section11/tr/presentation/img/ok.png");
    protected Image nokImage = new Image("ch/section11/tr/presentation/img/nok.png");

    protected BooleanProperty changed = new SimpleBooleanProperty(false);

    private String password = "";

    protected static final String LOCK_ICON = "/ch/section11/tr/presentation/icons/32/lock.png";

    protected static final String CONTROLLING_PERSONS_TITLE = "Controlling Persons";

    protected boolean revertingSelection = false;

    public static final String AMOUNT_FORMAT = "a number with '.' as decimal separator, e.g. 1250.00";

    protected static final String NO_RUNNING_NUMBER = "No number given, cannot generate document reference ID!";

    /**
     * Caches the declared fields of each concrete presenter class, made accessible once, so the
     * reflective helpers do not call getDeclaredFields on every use. A field whose setAccessible
     * fails is logged and stays in the array. Reading it later then throws IllegalAccessException,
     * which each helper logs before moving on to the next field.
     */
    private static final ClassValue<Field[]> DECLARED_FIELDS = new ClassValue<Field[]>() {
        @Override
        protected Field[] computeValue(Class<?> type) {
            final Field[] fields = type.getDeclaredFields();
            for (final Field field : fields) {
                try {
                    field.setAccessible(true);
                } catch (final SecurityException e) {
                    logger.error("error accessing field", e);
                }
            }
            return fields;
        }
    };

    private static final String SHEET_NAMES_LOADED = "trsuite.sheetNamesLoaded";

    /**
     * Hides the shared popover and so depends on popover being set before an action fires.
     */
    protected EventHandler<ActionEvent> eventHandler = e -> popover.hide();

    /**
     * Indicates whether the current entry has unsaved changes or not.
     *
     * @return BooleanProperty for checks
     */
    @Deprecated
    public BooleanProperty getChanged() {
        return changed;
    }

    public BooleanProperty changedProperty() {
        return changed;
    }

    public void setChanged(final boolean changed) {
        this.changed.set(changed);
    }

    protected String getPassword() {
        return password;
    }

    protected void setPassword(final String password) {
        this.password = password;
    }

    /**
     * Builds the standard message for a rejected numeric (or date) input.
     */
    public static String invalidNumberMessage(final String field, final String format) {
        return field + ": the entry is not valid - please enter " + format + ".";
    }

    /**
     * Default handling for an entry that could not be applied: logs the rejected entry, shows a
     * warning and returns {@code false} so callers can write
     * {@code return entryRejected(name, errors, autoSave);}.
     *
     * @param entry         human-readable entry label for log and dialog title
     * @param errorMessages per-field validation errors to show in the dialog
     * @param isAutoSave    selects the dialog header text for an automatic save
     * @return always {@code false}
     */
    protected boolean entryRejected(final String entry, final List<String> errorMessages,
                                    final boolean isAutoSave) {
        // errorMessages must not be null. Without an injected manager, the rejection is only
        // logged.
        logger.warn("{} not applied: {} invalid field(s)", entry, errorMessages.size());
        if (Objects.nonNull(manager)) {
            manager.showWarning(entry + " not applied", String.join("\n", errorMessages),
                    isAutoSave
                            ? "Your changes could not be applied. The entry stays selected so that you can correct them:"
                            : "The entry could not be applied:",
                    "OK");
        }
        return false;
    }

    /**
     * Re-selects {@code previous} later on the FX thread, or clears the selection if it is null or
     * no longer in the table. {@link #revertingSelection} is set while the revert is pending.
     */
    protected <T> void keepRejectedSelection(final TableView<T> table, final T previous) {
        // Set synchronously and cleared only inside the deferred task, so selection listeners that
        // fire during the revert can check it and skip their own handling. If two reverts are
        // queued, the first one to run clears the flag while the second is still pending.
        revertingSelection = true;
        Platform.runLater(() -> {
            try {
                // contains uses equals. An item that was removed from the table in the meantime
                // leads to an empty selection instead of a selection that is not in the list.
                if (!Objects.isNull(previous) && table.getItems().contains(previous)) {
                    table.getSelectionModel().select(previous);
                } else {
                    table.getSelectionModel().clearSelection();
                }
            } finally {
                revertingSelection = false;
            }
        });
    }

    /**
     * Removes the given item from the given table based on the given objects equality logic. Also clears
     * unsaved changes if the removed element was the one currently selected.
     *
     * @param table the table which contains the item
     * @param item  element to remove from table
     * @return true if removal was successful
     * @see ContextMenuRows
     */
    protected <T> boolean removeRow(final TableView<T> table, final T item) {
        // Identity comparison: unsaved changes are dropped only when this exact instance is the
        // selected row. The removal itself uses the equality rules of ContextMenuRows.
        if (unsavedChanges && Objects.nonNull(item) && table.getSelectionModel().getSelectedItem() == item) {
            unsavedChanges = false;
        }

        return ContextMenuRows.removeItem(table.getItems(), item);
    }

    /**
     * @return lock icon view, or null if the icon resource is missing
     */
    protected ImageView getLockIcon() {
        final URL url = AbstractPresenter.class.getResource(LOCK_ICON);
        if (Objects.isNull(url)) {
            logger.warn("Icon not found: " + LOCK_ICON);
            return null;
        }
        return new ImageView(url.toString());
    }

    /**
     * @return dialog for password input
     */
    protected Dialog<String> generatePasswordDialog() {
        final Dialog<String> dialog = new Dialog<>();
        dialog.setTitle("Password");
        dialog.setHeaderText("This file requires a password.");
        dialog.setContentText("Please enter password:");
        // getLockIcon may return null, in which case the dialog has no graphic.
        dialog.setGraphic(getLockIcon());

        final ButtonType loginButtonType = new ButtonType("Decrypt", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

        final GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        final PasswordField password = new PasswordField();
        password.setPromptText("Password");

        grid.add(new Label("Password:"), 0, 0);
        grid.add(password, 1, 0);

        final Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
        loginButton.setDisable(true);

        // Whitespace-only input keeps Decrypt disabled. The text returned on Decrypt is not
        // trimmed, so surrounding spaces stay part of the password.
        password.textProperty().addListener((observable, oldValue, newValue) -> loginButton.setDisable(newValue.trim().isEmpty()));

        dialog.getDialogPane().setContent(grid);

        // Deferred to a later pulse so that focus is requested after the current code, which
        // normally goes on to show the dialog.
        Platform.runLater(password::requestFocus);

        // Decrypt is disabled for blank input, so an empty result means the dialog was cancelled
        // or closed. It never means an empty password. Returns "" rather than null on cancel.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == loginButtonType) {
                return password.getText();
            }
            return "";
        });

        return dialog;
    }

    /**
     * Null or empty leaves the number unchanged, and so does text that does not parse, after
     * logging. parseInt accepts a sign: "-3" gives -3, while " 5" with a space fails.
     */
    protected void setCurrentRunningNumber(final String string) {
        if (Objects.nonNull(string) && !string.isEmpty()) {
            try {
                currentRunningNumber = Integer.parseInt(string);
            } catch (final NumberFormatException e) {
                logger.error("Not a valid number: " + string);
            }
        }
    }

    public void setCurrentRunningNumber(final int newVal) {
        currentRunningNumber = newVal;
    }

    /**
     * Asks the user for the running number of the given {@link DocRefIdRules.RunningNumber} rule and
     * applies it. Leaves the current number untouched when the user cancels.
     *
     * @return true if generation may proceed (no rule configured or a number was accepted)
     */
    protected boolean askRunningNumber(final DocRefIdRules.RunningNumber rn, final boolean forAll) {
        if (Objects.isNull(rn)) {
            return true; // no rule configured: nothing to ask
        }
        // An empty result means the user cancelled, and the current number stays as it was.
        final OptionalInt n = RunningNumberDialog.ask(rn, currentRunningNumber, forAll);
        if (!n.isPresent()) {
            return false; // cancelled
        }
        currentRunningNumber = n.getAsInt();
        return true;
    }

    public int getCurrentRunningNumber() {
        return currentRunningNumber;
    }

    /**
     * Utils.formatRunningNumber takes the width first and the number second.
     */
    protected String getNumberAsString(final int number, final int charCnt) {
        return Utils.formatRunningNumber(charCnt, number);
    }

    protected String getCurrentRunningNumberAsString(final int charCnt) {
        return Utils.formatRunningNumber(charCnt, currentRunningNumber);
    }

    /**
     * @return current running number in plain String format
     */
    protected String getCurrentRunningNumberAsString() {
        return Integer.toString(currentRunningNumber);
    }

    /**
     * @param charCnt count of characters for filling with 0
     * @return next running number
     */
    protected String getNextRunningNumberAsString(final int charCnt) {
        // A width of 0 means no padding: with current number 41 this returns "42". At
        // Integer.MAX_VALUE the increment overflows to Integer.MIN_VALUE.
        if (charCnt == 0) {
            return getNextRunningNumberAsString();
        }
        return Utils.formatRunningNumber(charCnt, currentRunningNumber + 1);
    }

    protected String getNextRunningNumberAsString() {
        return Integer.toString(currentRunningNumber + 1);
    }

    /**
     * Use {@link Utils#getFilling(int)} instead.
     *
     * @param charCnt number of filling characters
     * @return the filling
     * @see Utils#getFilling(int)
     */
    @Deprecated
    protected String getFilling(final int charCnt) {
        return Utils.getFilling(charCnt);
    }

    /**
     * The extension is compared with the lower-cased file name, so it must be passed in lower
     * case: ".xml" matches "A.XML", while ".XML" matches nothing. In single-file mode the path is
     * returned if it exists, whatever its extension. A missing path gives an empty array, not
     * null.
     */
    protected String[] createFileList(final ArrayList<String> errors, final String payloadPath,
                                      final boolean isFolder, final String extension) {
        String[] fileList = new String[0];
        if (isFolder) {
            final File folder = new File(payloadPath);
            if (folder.exists() && folder.isDirectory()) {
                fileList = folder.list(new FilenameFilter() {
                    public boolean accept(final File dir, final String name) {
                        return name.toLowerCase().endsWith(extension);
                    }
                });
            }
            if (fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    // Prefixes the folder path as given. A payloadPath that already ends in a
                    // separator yields a doubled separator.
                    fileList[i] = payloadPath + File.separator + fileList[i];
                }
            }
        } else {
            if (new File(payloadPath).exists()) {
                fileList = new String[1];
                fileList[0] = payloadPath;
            }
        }
        return fileList;
    }

    /**
     * Creates a folder and all the necessary parent folders.
     *
     * @param path path to generate
     * @return complete path
     * @see Utils#generateDir(String)
     */
    protected File generateDir(final String path) {
        return Utils.generateDir(path);
    }

    protected Field[] declaredFields() {
        // Keyed by the runtime class, and getDeclaredFields returns only that class's own fields.
        // Controls declared in this class or in an intermediate superclass are never seen by
        // clearTextFields, atLeastOneComboBoxIsSelected and the other reflective helpers.
        return DECLARED_FIELDS.get(getClass());
    }

    /**
     * Populates a sheet combo box: the currently configured sheet is always shown, while the sheets of
     * the Excel file are only loaded lazily when the popup is opened (see {@link #loadSheetNames}).
     *
     * @param combo       the sheet combo box
     * @param sheet       the currently configured sheet (may be null or empty)
     * @param excelFile   the currently configured Excel file (may be null or empty)
     * @param sheetReader reads the sheet names of an Excel file
     */
    protected void showConfiguredSheet(final ComboBox<String> combo, final String sheet,
                                       final String excelFile, final Function<File, List<String>> sheetReader) {
        combo.getItems().clear();
        if (!isNullOrEmpty(sheet)) {
            combo.getItems().add(sheet);
        }
        combo.getSelectionModel().select(sheet);
        // fresh combo box item => unloaded state
        combo.getProperties().put(SHEET_NAMES_LOADED, Boolean.FALSE);
        // Replaces any earlier onShowing handler, so a later opening reads the file passed here,
        // not one captured by an earlier call.
        combo.setOnShowing(event -> loadSheetNames(combo, excelFile, sheetReader));
    }

    /**
     * Marks the given sheet combo box as loaded, so that opening its popup no longer reads the Excel file.
     */
    protected void sheetNamesLoaded(final ComboBox<String> combo) {
        combo.getProperties().put(SHEET_NAMES_LOADED, Boolean.TRUE);
    }

    /**
     * Lazily adds the sheet names of the given Excel file to a sheet combo box. Runs at most once per
     * fresh combo box item and never reads a file when none is configured. If the combo box still only
     * shows the selected sheet, the other sheets are inserted around it in file order; otherwise the
     * missing sheet names are appended and the selection is kept.
     *
     * @param combo       the sheet combo box
     * @param excelFile   the currently configured Excel file
     * @param sheetReader reads the sheet names of an Excel file
     */
    protected void loadSheetNames(final ComboBox<String> combo, final String excelFile,
                                  final Function<File, List<String>> sheetReader) {
        if (Boolean.TRUE.equals(combo.getProperties().get(SHEET_NAMES_LOADED))) {
            return;
        }
        // only the first opening loads the sheet names
        sheetNamesLoaded(combo);
        if (isNullOrEmpty(excelFile)) {
            return;
        }
        final List<String> names = sheetReader.apply(new File(excelFile));
        if (Objects.isNull(names) || names.isEmpty()) {
            return;
        }
        final String selected = combo.getSelectionModel().getSelectedItem();
        // indexOf uses equals. A selected sheet that is not in the file gives -1 and takes the
        // append branch, so it stays first and the file's sheets follow it.
        final int at = Objects.isNull(selected) ? -1 : names.indexOf(selected);
        // Compares by identity. This holds when the only item is the instance added and selected
        // by showConfiguredSheet. Example: file sheets [S1, S2, S3] with [S2] shown gives [S1]
        // inserted at index 0 and [S3] appended, so the result is [S1, S2, S3].
        if (at >= 0 && combo.getItems().size() == 1 && combo.getItems().get(0) == selected) {
            // only the selected sheet is shown: insert the others around it, keeping it selected
            combo.getItems().addAll(0, names.subList(0, at));
            combo.getItems().addAll(names.subList(at + 1, names.size()));
        } else {
            // otherwise only append the missing sheet names
            for (final String name : names) {
                if (!combo.getItems().contains(name)) {
                    combo.getItems().add(name);
                }
            }
        }
    }

    /**
     * Clears all text fields in form. Text fields in the ignoreFields array are not cleared.
     *
     * @param ignoreFields fields that should not be cleared.
     */
    protected void clearTextFields(TextField... ignoreFields) {
        // Ignored fields are matched with equals. Fields that are already empty are skipped. An
        // explicit null array is treated as an empty ignore list.
        final Field[] fields = declaredFields();
        if (Objects.isNull(ignoreFields)) {
            ignoreFields = new TextField[0];
        }
        for (final Field field : fields) {
            try {
                field.setAccessible(true);
                final Object f = field.get(this);
                if (f instanceof TextField && !isNullOrEmpty((TextField) f)) {
                    boolean bFoundOnIgnoreList = false;
                    for (final TextField ignoreMe : ignoreFields) {
                        if (f.equals(ignoreMe)) {
                            bFoundOnIgnoreList = true;
                        }
                    }
                    if (!bFoundOnIgnoreList) {
                        ((TextField) f).clear();
                    }
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                logger.error("error accessing field", e);
            }
        }
    }

    /**
     * Returns at the first non-empty field that is not on the ignore list. Fields that fail to
     * read are logged and skipped.
     */
    protected boolean atLeastOneTextFieldContainsData(TextField... ignoreFields) {
        final Field[] fields = declaredFields();
        if (Objects.isNull(ignoreFields)) {
            ignoreFields = new TextField[0];
        }
        for (final Field field : fields) {
            try {
                field.setAccessible(true);
                final Object f = field.get(this);
                if (!(f instanceof TextField) || isNullOrEmpty((TextField) f)) {
                    continue;
                }

                boolean bFoundOnIgnoreList = false;
                for (final TextField ignoreMe : ignoreFields) {
                    if (f.equals(ignoreMe)) {
                        bFoundOnIgnoreList = true;
                    }
                }
                if (!bFoundOnIgnoreList) {
                    return true;
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                logger.error("error accessing field", e);
            }
        }
        return false;
    }

    /**
     * Checks if all text fields in parameter are empty or not.
     *
     * @param fieldsToCheck text fields that should be checked for data
     * @return true if all passed text fields are empty
     */
    protected boolean allTextFieldsAreEmpty(final TextField... fieldsToCheck) {
        for (final TextField field : fieldsToCheck) {
            if (!isNullOrEmpty(field)) {
                return false;
            }
        }
        return true;
    }

    protected boolean atLeastOneChoiceBoxIsSelected() {
        final Field[] fields = declaredFields();
        for (final Field field : fields) {
            try {
                field.setAccessible(true);
                final Object f = field.get(this);
                if (!(f instanceof ChoiceBox) || ((ChoiceBox<?>) f).getSelectionModel().getSelectedIndex() < 0) {
                    continue;
                }
                return true;
            } catch (IllegalArgumentException | IllegalAccessException e) {
                logger.error("error accessing field", e);
            }
        }
        return false;
    }

    protected void clearTextAreas() {
        final Field[] fields = declaredFields();
        for (final Field field : fields) {
            try {
                field.setAccessible(true);
                final Object f = field.get(this);
                // Clears every text area declared in the concrete class, including empty ones.
                if (f instanceof TextArea) {
                    ((TextArea) f).clear();
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                logger.error("error accessing field", e);
            }
        }
    }

    /**
     * Safely tries to convert the content of the given text field to an int.
     * In case the conversion fails, 0 (zero) is returned.
     *
     * @param field text field to convert
     * @return integer value used in text field
     */
    protected int getIntSave(final TextField field) {
        return getIntSaveWithDefault(field, 0);
    }

    /**
     * Any failure, including a null field or empty text, is logged and yields defVal. Example:
     * "007" gives 7, while "7.0" gives defVal.
     */
    protected int getIntSaveWithDefault(final TextField field, final int defVal) {
        int retVal = defVal;
        try {
            retVal = Integer.parseInt(field.getText());
        } catch (final Exception e) {
            logger.error("Cannot convert to int", e);
        }
        return retVal;
    }

    protected long getLongSaveWithDefault(final TextField field, final long defVal) {
        long retVal = defVal;
        try {
            retVal = Long.parseLong(field.getText());
        } catch (final Exception e) {
            logger.error("Cannot convert to long", e);
        }
        return retVal;
    }

    protected void clearComboBoxEntries(ComboBox<?>... ignoredBoxes) {
        final Field[] fields = declaredFields();
        if (Objects.isNull(ignoredBoxes)) {
            ignoredBoxes = new ComboBox[0];
        }
        for (final Field field : fields) {
            try {
                field.setAccessible(true);
                final Object f = field.get(this);
                // Only combo boxes that have a selection and are not in ignoredBoxes are cleared.
                if (f instanceof ComboBox && ((ComboBox<?>) f).getSelectionModel().getSelectedIndex() >= 0) {
                    boolean bFoundOnIgnoreList = false;
                    for (final ComboBox<?> ignoreMe : ignoredBoxes) {
                        if (f.equals(ignoreMe)) {
                            bFoundOnIgnoreList = true;
                        }
                    }
                    if (!bFoundOnIgnoreList) {
                        ((ComboBox<?>) f).getSelectionModel().clearSelection();
                    }
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                logger.error("error accessing field", e);
            }
        }
    }

    protected boolean atLeastOneComboBoxIsSelected(ComboBox<?>... ignoredBoxes) {
        final Field[] fields = declaredFields();
        if (Objects.isNull(ignoredBoxes)) {
            ignoredBoxes = new ComboBox[0];
        }
        for (final Field field : fields) {
            try {
                field.setAccessible(true);
                final Object f = field.get(this);
                if (!(f instanceof ComboBox) || ((ComboBox<?>) f).getSelectionModel().getSelectedIndex() < 0) {
                    continue;
                }

                boolean bFoundOnIgnoreList = false;
                for (final ComboBox<?> ignoreMe : ignoredBoxes) {
                    if (f.equals(ignoreMe)) {
                        bFoundOnIgnoreList = true;
                    }
                }
                if (!bFoundOnIgnoreList) {
                    return true;
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                logger.error("error accessing field", e);
            }
        }
        return false;
    }

    protected void clearChoiceBoxEntries() {
        final Field[] fields = declaredFields();
        for (final Field field : fields) {
            try {
                field.setAccessible(true);
                final Object f = field.get(this);
                // Clears every choice box declared in the concrete class; there is no ignore list.
                if (f instanceof ChoiceBox) {
                    ((ChoiceBox<?>) f).getSelectionModel().clearSelection();
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                logger.error("error accessing field", e);
            }
        }
    }

    /**
     * Checks if all elements in style are set or not
     *
     * @param style elements to check
     * @return true if all elements are not set.
     */
    protected boolean allNull(final Object... style) {
        // An empty argument list returns true.
        boolean retVal = true;
        for (final Object object : style) {
            if (Objects.nonNull(object)) {
                return false;
            }
        }
        return retVal;
    }

    /**
     * Checks if the given text field contains any type of data or not.
     *
     * @param tf textfield to check. Object will not be modified.
     * @return true if the text field contains a non-empty text.
     */
    protected boolean containsData(final TextField tf) {
        // tf must not be null. Whitespace-only text counts as data.
        return Objects.nonNull(tf.getText()) && !tf.getText().isEmpty();
    }

    /**
     * Check if string is null or empty.
     *
     * @param string string to check
     * @return true if string is either null or empty
     */
    protected boolean isNullOrEmpty(final String string) {
        return Objects.isNull(string) || string.isEmpty();
    }

    /**
     * Trims before testing, so "   " counts as empty, unlike isNullOrEmpty(String).
     */
    protected boolean isNullOrEmptyOrSpacesOnly(final String string) {
        return Objects.isNull(string) || string.trim().isEmpty();
    }

    /**
     * Checks if given text area is null or empty.
     *
     * @param area text area where the contents will be checked
     * @return true if the text area is null or empty
     */
    protected boolean isNullOrEmpty(final TextArea area) {
        return Objects.isNull(area) || Objects.isNull(area.getText()) || area.getText().isEmpty();
    }

    protected void setImage(final ImageView view, final boolean isOk) {
        view.setImage(isOk ? okImage : nokImage);
    }

    /**
     * Null removes the image, which is distinct from false, which shows the nok image.
     */
    protected void setImage(final ImageView view, final Boolean isOk) {
        if (Objects.isNull(isOk)) {
            view.setImage(null);
        } else {
            setImage(view, isOk.booleanValue());
        }
    }

    /**
     * Adds the class only when it is absent. The style class list accepts duplicates, and remove
     * takes out a single occurrence, so a duplicate would survive a later removal.
     */
    protected void resetAddButton(final Button but, final String style, final boolean remove) {
        if (remove) {
            but.getStyleClass().remove(style);
        } else if (!but.getStyleClass().contains(style)) {
            but.getStyleClass().add(style);
        }
    }

    /**
     * Does nothing when Desktop is unsupported. The file is opened with the platform's default
     * application for its type, and only IOException is caught.
     */
    public static void showPDF(final String pdfDoc) {
        if (Desktop.isDesktopSupported()) {
            try {
                final File myFile = new File(pdfDoc);
                Desktop.getDesktop().open(myFile);
            } catch (final IOException ex) {
                logger.error("no application registered for PDFs", ex);
            }
        }
    }

    protected void setTextInputControlSave(final String value, final TextInputControl field) {
        if (Objects.nonNull(value)) {
            field.setText(value);
        } else {
            field.clear();
        }
    }

    @Deprecated
    protected void setTextFieldSave(final String value, final TextField field) {
        setTextInputControlSave(value, field);
    }

    protected void setTextFieldSave(final XMLGregorianCalendar cal, final TextField field) {
        if (Objects.nonNull(cal)) {
            field.setText(cal.toXMLFormat());
        } else {
            field.clear();
        }
    }

    protected void setTextFieldSave(final BigInteger integer, final TextField field) {
        if (Objects.nonNull(integer)) {
            field.setText(integer.toString());
        } else {
            field.clear();
        }
    }

    protected void setTextInputControlSave(final Integer integer, final TextField field) {
        if (Objects.nonNull(integer)) {
            field.setText(integer.toString());
        } else {
            field.clear();
        }
    }

    protected void setLabeledSave(final String value, final Labeled label, final String defaultValue) {
        if (Objects.nonNull(value)) {
            label.setText(value);
        } else {
            label.setText(defaultValue);
        }
    }

    protected void setCheckBoxSave(final Boolean checked, final CheckBox checkBox) {
        if (Objects.nonNull(checked)) {
            checkBox.setSelected(checked);
        } else {
            checkBox.setSelected(false);
        }
    }

    protected void setCheckBoxSave(final Boolean checked, final ToggleButton checkBox) {
        if (Objects.nonNull(checked)) {
            checkBox.setSelected(checked);
        } else {
            checkBox.setSelected(false);
        }
    }

    /**
     * Only "true", in any letter case, selects the button; any other text leaves it unselected.
     */
    protected void setCheckBoxSave(final String checked, final ToggleButton checkBox) {
        if (Objects.nonNull(checked)) {
            checkBox.setSelected(Boolean.parseBoolean(checked));
        } else {
            checkBox.setSelected(false);
        }
    }

    /**
     * Checks if the element contains valid data or is empty
     *
     * @param validat validator valid element to check
     * @return true if the element does not contain any data or if the element contains valid data.
     */
    protected boolean isValidatorValid(final Validateable validat) {
        // isValid is always called with null. An element without data counts as valid.
        return !validat.containsData() || validat.containsData() && validat.isValid(null);
    }

    /**
     * Checks if the element contains valid data
     *
     * @param validat validator element to check
     * @return true if the element contains data and is valid
     */
    protected boolean isValidatorValidAndContainsData(final Validateable validat) {
        return validat.containsData() && validat.isValid(null);
    }

    /**
     * Checks if the given text field contains a valid int-number or an empty string.
     *
     * @param field TextField to check
     * @return true if the given text field contains an int-number or an empty string.
     */
    protected boolean validIntNumberOrEmpty(final TextField field) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            // Only unsigned digits of any length are accepted. "[0-9]*" already matches the empty
            // string, so the isEmpty check adds nothing.
            return Pattern.matches("[0-9]*", field.getText()) || field.getText().isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Checks if the given text field contains a valid int-number in the given range between minValue and maxValue.
     *
     * @param field    TextField to check
     * @param minValue minimum value within range is valid
     * @param maxValue maximum value within range is valid
     * @return true if the given text field contains an int-number in the given range
     */
    protected boolean validIntNumberOrEmptyMinMax(final TextField field, final int minValue, final int maxValue) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            if (field.getText().isEmpty()) {
                return true;
            }
            // Digits only, so a leading minus sign fails here. Bounds are inclusive: "05" with
            // range 1..10 parses to 5 and passes.
            if (Pattern.matches("[0-9]*", field.getText())) {
                try {
                    final int integer = Integer.parseInt(field.getText());
                    return integer >= minValue && integer <= maxValue;
                } catch (final NumberFormatException nfe) {
                    return false;
                }
            }
        }
        return false;
    }

    protected boolean validIntNumberNegativOrEmpty(final TextField field) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            // An optional leading minus and at least one digit, so "-0" is accepted and "+1" is
            // not.
            return Pattern.matches("^-?\\d+$", field.getText()) || field.getText().isEmpty();
        } else {
            return false;
        }
    }

    protected boolean validDecimalNumberOrEmpty(final TextField field) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            return validDecimalNumber(field) || field.getText().isEmpty();
        } else {
            return false;
        }
    }

    protected boolean validDecimalNumber(final TextField field) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            // The regex admits comma groups, but BigDecimal rejects any comma, so "1,250.00" is
            // refused and "1250.00" is accepted. An exponent needs a fraction and a lowercase e:
            // "1.5e3" passes, "1e3" and "+5" do not.
            if (Pattern.matches("^-?\\d+(,\\d+)*(\\.\\d+(e\\d+)?)?$", field.getText())) {
                try {
                    new BigDecimal(field.getText());
                    return true;
                } catch (final NumberFormatException nof) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    protected boolean isValidDateTimeFormatOrEmpty(final TextField field) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            if (field.getText().isEmpty()) {
                return true;
            }
            // Two layouts are accepted, with a space or a 'T' between date and time. Non-lenient
            // parsing rejects impossible values such as a 30th of February or minute 60, which the
            // regex alone lets through.
            if (Pattern.matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$", field.getText())
                    || Pattern.matches("^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}$", field.getText())) {

                SimpleDateFormat df = null;
                if (Pattern.matches("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}$", field.getText())) {
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                } else {
                    df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                }

                df.setLenient(false);
                try {
                    df.parse(field.getText());
                } catch (final ParseException ex) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    protected boolean isValidPattern(final TextField field, final String regexPattern) {
        return isValidPattern(field, regexPattern, true);
    }

    protected boolean isValidPattern(final TextField field, final String regexPattern, final boolean allowEmpty) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            if (field.getText().isEmpty()) {
                return allowEmpty;
            }
            return Pattern.matches(regexPattern, field.getText());
        } else {
            return false;
        }
    }

    protected boolean isValidEmail(final TextField field, final int maxLength) {
        return isValidEmail(field, maxLength, true);
    }

    protected boolean isValidEmail(final TextField field, final int maxLength, final boolean allowEmpty) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            if (field.getText().isEmpty()) {
                return allowEmpty;
            }
            // maxLength is inclusive and is checked only after the address passes EmailValidator.
            return EmailValidator.getInstance().isValid(field.getText()) && field.getText().length() <= maxLength;
        } else {
            return false;
        }
    }

    protected boolean isValidDateFormatOrEmpty(final TextField field) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText())) {
            if (field.getText().isEmpty()) {
                return true;
            }
            // Only the yyyy-MM-dd layout matches. The non-lenient parse then rejects impossible
            // dates.
            if (Pattern.matches("^\\d{4}-\\d{2}-\\d{2}$", field.getText())) {
                final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                df.setLenient(false);
                try {
                    df.parse(field.getText());
                } catch (final ParseException ex) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    protected <T> EventHandler<WindowEvent> generateButtonStyleEventHandler(final Button button,
                                                                            final Validateable validator, final T t,
                                                                            final Consumer<T> callback) {
        // The button style is updated before the callback runs, so the callback sees the new
        // style.
        return event -> {
            setButtonStyleClass(button, validator);
            callback.accept(t);
        };
    }

    protected EventHandler<WindowEvent> generateButtonStyleEventHandler(final Button button,
                                                                        final Validateable validator) {
        return event -> setButtonStyleClass(button, validator);
    }

    /**
     * Reset first so that at most one of validData and invalidData remains. An element without
     * data gets neither class. The subclass hook runs in every case.
     */
    protected void setButtonStyleClass(final Button button, final Validateable validator) {
        resetButtonStyle(button);
        if (validator.containsData()) {
            if (validator.isValid(null)) {
                button.getStyleClass().add("validData");
            } else {
                button.getStyleClass().add("invalidData");
            }
        }
        setButtonStyleClassManaged(button, validator);
    }

    /**
     * This method is called for managed buttons for each setButtonStyleClass call.
     * If the button does not contain any data it must remove the style class from it.
     *
     * @param button    button to work on
     * @param validator on element for the button
     */
    protected abstract void setButtonStyleClassManaged(final Button button, final Validateable validator);

    /**
     * Initializes the directory chooser for user input of either input or output folder.
     * Sets the start directory to the users folder if iniDir is null or
     * points to a non-existing folder.
     *
     * @param title  title for user
     * @param iniDir default directory for start
     */
    @Migrated(targetClass = "ch.section11.tr.controller.BaseController")
    protected void initDC(final String title, final File iniDir) {
        dC.setTitle(title);
        if (Objects.nonNull(iniDir) && iniDir.exists() && iniDir.isDirectory()) {
            dC.setInitialDirectory(iniDir);
        } else {
            // Falls back to the user's home directory when iniDir is null, missing or not a
            // directory.
            dC.setInitialDirectory(new File(System.getProperty("user.home")));
        }
    }

    /**
     * Initializes the file chooser for user inputs.
     * All old extension filters will be removed from the list and replaced with the new ones.
     *
     * @param title    title for user
     * @param iniDir   default directory for start. Will only be a valid directory if the directory exists.
     * @param iniName  default name in name field. Can be null
     * @param filters  extensions for user
     */
    @Migrated(targetClass = "ch.section11.tr.controller.BaseController")
    protected void initFC(final String title, final File iniDir, final String iniName,
                          final FileChooser.ExtensionFilter... filters) {
        fC.setTitle(title);
        fC.getExtensionFilters().clear();
        fC.getExtensionFilters().addAll(filters);
        // Unlike initDC, an invalid iniDir keeps whatever initial directory the reused chooser
        // already had.
        if (Objects.nonNull(iniDir) && iniDir.exists() && iniDir.isDirectory()) {
            fC.setInitialDirectory(iniDir);
        }
        if (Objects.nonNull(iniName) && !iniName.isEmpty()) {
            fC.setInitialFileName(iniName);
        } else {
            // The chooser is reused, so the name is reset explicitly to avoid offering the
            // previous call's name.
            fC.setInitialFileName("");
        }
    }

    protected void showPopOver(final FXMLView view, final String title, final Node owner,
                               final PopOver.ArrowLocation location) {
        showPopOver(view, title, owner, location, null);
    }

    protected boolean isNullOrEmpty(final TextField field) {
        return Objects.isNull(field) || Objects.isNull(field.getText()) || field.getText().isEmpty();
    }

    protected boolean isNullOrEmptyOrLengthExceeded(final TextField field, final int maxLength) {
        return Objects.isNull(field) || Objects.isNull(field.getText()) || field.getText().isEmpty()
                || field.getText().length() > maxLength;
    }

    protected boolean isNullOrEmptyOrLengthExceeded(final TextArea field, final int maxLength) {
        return Objects.isNull(field) || Objects.isNull(field.getText()) || field.getText().isEmpty()
                || field.getText().length() > maxLength;
    }

    /**
     * Null or empty text never counts as exceeding the limit.
     */
    protected boolean isLengthExceedIfSet(final TextField field, final int maxLength) {
        if (Objects.nonNull(field) && Objects.nonNull(field.getText()) && !field.getText().isEmpty()) {
            return field.getText().length() > maxLength;
        }
        return false;
    }

    protected void validateLength(final String newValue, final String oldValue, final TextField field,
                                  final int maxLength) {
        // equalsIgnoreCase means a change in letter case alone does not restyle the field. A null
        // newValue leaves the style unchanged.
        if (Objects.nonNull(newValue) && !newValue.equalsIgnoreCase(oldValue)) {
            if (newValue.length() <= maxLength) {
                field.setStyle("-fx-background-color: #FEFEFE"); // Default color
            } else {
                field.setStyle("-fx-background-color: #DB5427");
            }
        }
    }

    /**
     * True only when the text is present and its length is at most maxLength.
     */
    protected boolean notNullOrEmptyOrLengthExceeded(final TextField field, final int maxLength) {
        return Objects.nonNull(field) && Objects.nonNull(field.getText()) && !field.getText().isEmpty()
                && field.getText().length() <= maxLength;
    }

    /**
     * @param view               view to show in popover
     * @param title              optional title for popover
     * @param owner              owner of popover
     * @param location           arrow location
     * @param windowEventHandler optional consumer that is executed if popover window is hidden
     */
    protected void showPopOver(final FXMLView view, final String title, final Node owner,
                               final PopOver.ArrowLocation location, final EventHandler<WindowEvent> windowEventHandler) {
        // Requires popover to be assigned beforehand; createPopOver only returns a new instance. A
        // showing popover is hidden at once, without its fade, before the content is swapped.
        if (popover.isShowing()) {
            popover.hide(Duration.ZERO);
        }
        if (Objects.nonNull(title)) {
            popover.setTitle(title);
        } else {
            popover.setTitle("");
            // These two settings are changed only when there is no title. A later call with a
            // title does not restore them, so they keep the values left by the last title-less
            // call.
            popover.detachedProperty().set(false);
            popover.headerAlwaysVisibleProperty().setValue(false);
        }
        popover.setContentNode(view.getView());
        popover.arrowLocationProperty().setValue(location);
        popover.show(owner);
        final EventHandler<WindowEvent> old = popover.getOnHidden();
        if (Objects.nonNull(old)) {
            popover.removeEventHandler(WindowEvent.WINDOW_HIDDEN, old);
        }
        // The onHidden property is always reassigned, so without a handler it is cleared.
        popover.setOnHidden(windowEventHandler);
    }

    /**
     * Does not assign the popover field; callers store the result themselves.
     */
    protected PopOver createPopOver() {
        final PopOver popOver = new PopOver();
        popOver.headerAlwaysVisibleProperty().setValue(true);
        popOver.setAnimated(true);
        popOver.setHideOnEscape(true);
        popOver.setDetached(true);
        popOver.setAutoHide(true);
        popOver.setAutoFix(true);
        return popOver;
    }

    public abstract void setCloseButtonListener(EventHandler<ActionEvent> handler);

    public abstract void clearForm();

    protected void resetButtonStyle(final Button but) {
        but.getStyleClass().remove("invalidData");
        but.getStyleClass().remove("validData");
    }

    /**
     * Safely returns the text string of the given TextField
     *
     * @param tf text field to mask null for
     * @return empty string if input is null or actual text field text
     */
    public String trimAndMaskNull(final TextField tf) {
        if (Objects.nonNull(tf)) {
            return trimAndMaskNull(tf.getText());
        }
        return "";
    }

    /**
     * Trims the input and converts it to "" (empty text) if it is null
     *
     * @param tf text to trim
     * @return empty string if input is null or actual text field text (trimmed)
     */
    public String trimAndMaskNull(final String tf) {
        // Null becomes "", and leading and trailing whitespace is removed.
        return maskNull(tf).trim();
    }

    protected String maskNull(final String obj) {
        if (Objects.nonNull(obj)) {
            return obj;
        }
        return "";
    }

    protected VBox getTopicBox(final String text, final Color color, final Gauge gauge) {
        final Rectangle bar = new Rectangle(100, 3);
        bar.setArcWidth(6);
        bar.setArcHeight(6);
        bar.setFill(color);

        final Label label = new Label(text);
        label.setTextFill(color);
        label.setAlignment(Pos.CENTER);
        label.setPadding(new Insets(0, 0, 10, 0));

        // Changes the passed gauge in place; with animation off, value changes are drawn at once.
        gauge.setBarColor(color);
        gauge.setUnitColor(color);
        gauge.setBarBackgroundColor(Color.rgb(39, 44, 50));
        gauge.setAnimated(false);

        final VBox vBox = new VBox(bar, label, gauge);
        vBox.setSpacing(3);
        vBox.setAlignment(Pos.CENTER);
        return vBox;
    }

}
