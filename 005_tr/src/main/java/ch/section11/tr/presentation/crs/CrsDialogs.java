package ch.section11.tr.presentation.crs;

import ch.section11.stream.BBDMStreamHelper;
import ch.section11.tr.presentation.LongTextDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.ImageView;

import jfxtras.scene.layout.GridPane;

import org.controlsfx.dialog.CommandLinksDialog;

/**
 * Shared CRS confirmation and the small value prompts (password, BBDM header,
 * Luxembourg RFI identifier) used across the CRS screens.
 */
final class CrsDialogs {

    private CrsDialogs() { }

    /** Shows OK/Cancel confirmation; returns whether the user confirmed. */
    static boolean confirm(String header, String content) {
        final Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
        dialog.setTitle("Please confirm");
        dialog.setHeaderText(header);
        LongTextDialogs.setContent(dialog, content);
        // Any outcome other than OK counts as declined, including closing the window.
        return dialog.showAndWait()
                .filter(b -> b == ButtonType.OK)
                .isPresent();
    }

    /**
     * Shows a command-links dialog and returns the chosen button. The
     * text/description pairs make each choice explicit; the first one is the
     * default. A "Cancel" link is appended automatically.
     */
    static Optional<ButtonType> commandLinks(String title, String content, String... textAndDescription) {

        final List<CommandLinksDialog.CommandLinksButtonType> links = new ArrayList<>();
        // Arguments are read as text/description pairs. A trailing unpaired text is dropped, so
        // four arguments give two links and one argument gives none. Only the first pair is marked
        // as default.
        for (int i = 0; i + 1 < textAndDescription.length; i += 2) {
            links.add(new CommandLinksDialog.CommandLinksButtonType(textAndDescription[i],
                    textAndDescription[i + 1],
                    i == 0));
        }
        // The Cancel link is always added last, so with no pairs it is the only choice.
        links.add(new CommandLinksDialog.CommandLinksButtonType("Cancel",
                "Nothing to do for now.", false));

        final CommandLinksDialog dlg = new CommandLinksDialog(links);
        dlg.setTitle(title);
        dlg.getDialogPane().setContentText(content);

        // The result is the chosen button type, so callers compare it with the texts they passed.
        return dlg.showAndWait();
    }

    /** Asks for the Luxembourg RFI Identifier used in the message reference ID. */
    static Optional<String> askLuxRfiIdentifier() {
        final TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Message Reference ID");
        dialog.setHeaderText("Luxembourg Message Reference ID requires the RFI_Identifier.");
        dialog.setContentText("Please enter:");
        return dialog.showAndWait();
    }

    /** Prompts for the password used to decrypt an encrypted file. */
    static Optional<String> askPassword() {
        final Dialog<String> dialog = new Dialog<>();
        dialog.setTitle("Password");
        dialog.setHeaderText("This file requires a password.");
        dialog.setContentText("Please enter password:");

        // Set the icon (must be included in the project).
        dialog.setGraphic(new ImageView(CrsDialogs.class.getResource("lock.png").toString()));

        // Set the button types.
        final ButtonType loginButtonType = new ButtonType("Decrypt", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(loginButtonType, ButtonType.CANCEL);

        // Create the PASSWORD label and field.
        final GridPane grid = grid(150);

        final PasswordField password = new PasswordField();
        password.setPromptText("Password");

        grid.add(new Label("Password:"), 0, 0);
        grid.add(password, 1, 0);

        // Enable/Disable the decrypt button depending on whether a password was entered.
        final Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
        // The field starts empty, so the button starts disabled. The listener trims, so a password
        // of spaces alone keeps it disabled.
        loginButton.setDisable(true);

        password.textProperty().addListener((observable, oldValue, newValue) -> loginButton.setDisable(newValue.trim().isEmpty()));

        dialog.getDialogPane().setContent(grid);

        // Request focus on the password field by default.
        Platform.runLater(password::requestFocus);

        // Convert the result to the password when the decrypt button is clicked, otherwise to an empty string.
        dialog.setResultConverter(dialogButton -> dialogButton == loginButtonType ? password.getText() : "");

        return dialog.showAndWait();
    }

    /** Asks for the BBDM header party information (sender identifier). */
    static Optional<BbdmHeader> askBbdmHeader(String identifierText, String senderIdentifier, String identifierName) {
        return bbdmHeaderDialog(identifierText, senderIdentifier, identifierName).showAndWait();
    }

    /**
     * Returns the dialog without showing it; askBbdmHeader shows it.
     */
    static Dialog<BbdmHeader> bbdmHeaderDialog(String identifierText, String senderIdentifier, String identifierName) {

        final Dialog<BbdmHeader> dialog = new Dialog<>();
        dialog.setTitle("BDDM Export Dialog");
        dialog.setHeaderText("Please enter BDDM Header party information:");

        // Set the button types.
        final ButtonType okType = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(okType, ButtonType.CANCEL);

        // Create the identifier labels and fields.
        final GridPane grid = grid(150);

        final ComboBox<String> identifierNameCB = new ComboBox<>();
        identifierNameCB.getItems().addAll(BBDMStreamHelper.IDENTIFIER_NAMES);
        // An identifier name outside the known list falls back to "ABN".
        identifierNameCB.setValue(BBDMStreamHelper.IDENTIFIER_NAMES.contains(identifierName) ? identifierName : "ABN");

        final TextField identifierValueTF = new TextField();
        identifierValueTF.setPromptText("Sender Identifier (ABN or TAN)");
        identifierValueTF.setText(senderIdentifier);

        final TextField identifierTextTF = new TextField();
        identifierTextTF.setPromptText("Identifier Text (ID)");
        if (Objects.nonNull(identifierText)) {
            identifierTextTF.setText(identifierText);
        }

        grid.add(new Label("Identifier Text (ID):"), 0, 0);
        grid.add(identifierTextTF, 1, 0);
        grid.add(new Label("Sender Identifier Name:"), 0, 1);
        grid.add(identifierNameCB, 1, 1);
        grid.add(new Label("Sender Identifier (ABN or TAN):"), 0, 2);
        grid.add(identifierValueTF, 1, 2);

        dialog.getDialogPane().setContent(grid);

        // Convert the result to a BbdmHeader when the OK button is clicked.
        dialog.setResultConverter(dialogButton -> dialogButton == okType
                ? new BbdmHeader((identifierNameCB).getValue(),
                identifierValueTF.getText(),
                identifierTextTF.getText())
                : null);

        return dialog;
    }

    /** Outcome of the BBDM header dialog. */
    static final class BbdmHeader {
        final String identifierName;
        final String identifierValue;
        final String identifierText;

        BbdmHeader(String identifierName, String identifierValue, String identifierText) {
            this.identifierName = identifierName;
            this.identifierValue = identifierValue;
            this.identifierText = identifierText;
        }
    }

    /**
     * Only the right padding varies; the gaps and other insets are fixed.
     */
    private static GridPane grid(double right) {
        final GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, right, 10, 10));
        return grid;
    }
}
