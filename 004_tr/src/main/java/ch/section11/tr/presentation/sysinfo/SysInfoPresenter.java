/*
 * Shows the JVM system properties as key/value rows in a single-selection table and hands a
 * caller-supplied handler to the close button. initialize copies each property into an immutable
 * Pair and adds it to the table, then the column factories read the key and the value from each
 * Pair. The style-class and clear-form hooks have no work to do here.
 */
package ch.section11.tr.presentation.sysinfo;

import ch.section11.tr.Validateable;
import ch.section11.tr.presentation.AbstractPresenter;

import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysInfoPresenter extends AbstractPresenter implements Initializable {
    /**
     * Shared by every instance of this presenter.
     */
    static final Logger logger = LoggerFactory.getLogger(SysInfoPresenter.class);
    @FXML
    private TableView<Pair<String,String>> sysTable;
    @FXML
    private TableColumn<Pair<String,String>, String> keyColumn;
    @FXML
    private TableColumn<Pair<String,String>, String> valueColumn;
    @FXML
    private Button closeBT;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // System.getProperties() returns the live JVM property set, so the table reflects its
        // contents at the moment initialize runs.
        Properties ps =System.getProperties();
        Enumeration<Object> keys = ps.keys();
        while(keys.hasMoreElements()){
            // Assumes every key and value is a String; a non-String entry would throw
            // ClassCastException here.
            String key = (String)keys.nextElement();
            String value = (String)ps.get(key);
            sysTable.getItems().add(new Pair<String,String>(key, value));
        }

        sysTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        // Each cell gets a fresh property wrapping the Pair's key. Because Pair is immutable, rows
        // never need updating after load.
        keyColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getKey()));
        valueColumn.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getValue()));
    }

    @FXML
    private void handleCloseClick(){

    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        // Nothing to do here
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        // setOnAction replaces any action the button already had.
        closeBT.setOnAction(eventHandler);
    }

    @Override
    public void clearForm() {
        // NTD
    }
}
