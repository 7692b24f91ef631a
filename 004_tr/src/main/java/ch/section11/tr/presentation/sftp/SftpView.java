/*
 * Empty subclass of JavaFX's FXMLLoader that adds no fields or behaviour.
 */
package ch.section11.tr.presentation.sftp;

import javafx.fxml.FXMLLoader;

public class SftpView extends FXMLLoader {

}
