package ch.section11.tr.presentation.form8966;

import ch.section11.tr.presentation.LongTextDialogs;

import java.util.Arrays;
import java.util.Optional;
import java.util.UUID;

import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.util.Pair;

import jfxtras.scene.layout.GridPane;

import org.controlsfx.dialog.CommandLinksDialog;
import org.controlsfx.dialog.CommandLinksDialog.CommandLinksButtonType;

/**
 * Helpers for the various FATCA dialogs.
 */
final class FatcaDialogs {

    /**
     * Only static helpers; never instantiated.
     */
    private FatcaDialogs () {}

    /**
     * Ask for the BBDM Identifiers of the Sending Entity (GIIN) and on the file
     * Identifier (ID). If present, the GIIN is preset.
     * 
     * @param senderGiin the optional preset sender GIIN
     * @return a pair with the selected values (Identifier ID, Sending Entity GIIN) - if Ok is clicked
     */
    static Optional<Pair<String, String>> askBbdmIdentifiers(String senderGiin) {
        // The result pair is (ID, GIIN), in that order, although the GIIN field is created first.
        Dialog<Pair<String, String>> dialog = new Dialog<>();
        dialog.setTitle("BDDM Export Dialog");
        dialog.setHeaderText("Please enter BDDM Header party information:");

        ButtonType okButtonType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, ButtonType.CANCEL);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        // identifierValue
        TextField identifierValueTF = new TextField();
        identifierValueTF.setPromptText("Sender Identifier (GIIN)");
        identifierValueTF.setText(senderGiin);

        // identifier
        TextField identifierTextTF = new TextField();
        identifierTextTF.setPromptText("Identifier Text (ID)");
        // Each opening proposes a new random upper-case UUID as ID, which the user may overwrite.
        identifierTextTF.setText(UUID.randomUUID().toString().toUpperCase());

        grid.add(new Label("Identifier Text (ID):"), 0, 0);
        grid.add(identifierTextTF, 1, 0);
        grid.add(new Label("Sender Identifier (GIIN):"), 0, 1);
        grid.add(identifierValueTF, 1, 1);
   
        dialog.getDialogPane().setContent(grid);
        // Cancel or closing the window yields null, which showAndWait turns into an empty
        // Optional.
        dialog.setResultConverter(button -> 
            button == okButtonType ? new Pair<String, String>(identifierTextTF.getText(), identifierValueTF.getText()) : null);

        return dialog.showAndWait(); 
    }
   
    /**
     * Ask for the type of the source to add a whole file or to import individual data.
     * 
     * @return The button type that was taken.
     */
	static Optional<ButtonType> askAddSource() {
        // The boolean marks the default link, here the XML file option. Callers receive the chosen
        // ButtonType, so the link texts and their order go together.
        return commandLinks("Add data",
            new CommandLinksButtonType("Add data from FATCA XML 2.0.x payload file", "Here you choose an existing FATCA XML 2.0 file to be added.", true),
            new CommandLinksButtonType("Add data from Excel data source", "Here you add relevant data from a provided excel sheet", false)
            , new CommandLinksButtonType("Cancel", "Nothing to do for now.", false));
    }

    /**
     * Ask for the type of the source to import as a new XML file.
     * 
     * @return The button type that was taken.
     */
	static Optional<ButtonType> askLoadSource() {
        return commandLinks("Load data",
            new CommandLinksButtonType("Import FATCA XML 2.0.x payload file", "Here you choose an existing FATCA XML 2.0.x file to be loaded.", true),    
            new CommandLinksButtonType("Void a FATCA XML 2.0.x payload file", "Here you choose an existing FATCA XML 2.0.x file to be voided.", false),    
            new CommandLinksButtonType("Correct a FATCA XML 2.0.x payload file", "Here you choose an existing FATCA XML 2.0.x file to be corrected.", false),    
            new CommandLinksButtonType("Import FATCA XML 1.1 payload file", "Here you choose an existing FATCA XML 1.1 file to be loaded.", false)
            , new CommandLinksButtonType("Cancel", "Nothing to do for now.", false));
    }

    /**
     * Ask for an ok or cancel with help of Command Links.
     * 
     * @param title - the title
     * @param links - all link buttons
     * @return The button type that was taken.
     */
    private static Optional<ButtonType> commandLinks(final String title, CommandLinksButtonType... links) {
        CommandLinksDialog dlg = new CommandLinksDialog(Arrays.asList(links));
        dlg.setTitle(title);
        // The same prompt text is shown for both the add and the load choices.
        dlg.getDialogPane().setContentText("Please select your source for the import?");
        return dlg.showAndWait(); 
    }
    
    /**
     * Confirm an action or cancel it.
     * 
     * @param header - a short header
     * @param content - the full message
     * @return true if confirmed
     */
    static boolean confirm(final String header, final String content) {
        Alert dialog = new Alert(AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText(header);
        LongTextDialogs.setContent(dialog, content);
        // Only OK counts as confirmation. Cancel or closing the dialog returns false.
        return dialog.showAndWait().filter(b -> b == ButtonType.OK).isPresent();
    }

}
