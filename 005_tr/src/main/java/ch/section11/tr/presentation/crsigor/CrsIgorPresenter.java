/*
 * Lets the user list, create and delete reporting financial institutions on an IGOR server from a
 * JavaFX dialog. Each button or context-menu action builds an IgorService.Request from the form
 * fields and proxy masterdata, then hands it to the single background IgorService through
 * startIgor. The service's success handler refreshes fiList_View from the list the server returns
 * and shows any collected errors. Local reporting FIs arrive through setRepFiList, and
 * buildMissingList matches them to the remote list by name, ignoring case, to find those not yet
 * on the server. Closing stores the API key and organisation ID and cancels a running call.
 */
package ch.section11.tr.presentation.crsigor;

import ch.section11.igor.IGORUtils;
import ch.section11.igor.get.FinancialInstitution;
import ch.section11.igor.post.GGReportingFI;
import ch.section11.igor.post.ReportingTypePeriod;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.CorrectableOrganisationPartyType;
import ch.section11.tr.crs3.NameOrganisationType;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.util.Utils;

import java.net.URL;
import java.time.Year;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrsIgorPresenter extends AbstractPresenter implements Initializable {

    static final Logger logger = LoggerFactory.getLogger(CrsIgorPresenter.class);

    @Inject
    IGORUtils igorUtils;

    @FXML
    private TextField igorOrgaID_TF;

    @FXML
    private PasswordField igorAPIKey_TF;

    @FXML
    private ListView<FinancialInstitution> fiList_View;

    @FXML
    private ListView<CorrectableOrganisationPartyType> repFI_View;

    @FXML
    private ComboBox<String> url_CB;

    private Stage dialogStage;
    /**
     * Set only in handleCloseClick and read by callers through isOkClicked.
     */
    private boolean okClicked = false;

    private List<CorrectableOrganisationPartyType> repFiList;

    /**
     * Subset of repFiList with no remote FI of the same name, rebuilt by buildMissingList. It
     * keeps its previous value, possibly null, while repFiList is null.
     */
    private List<CorrectableOrganisationPartyType> missingFiList;

    @FXML
    private CheckBox acceptAllCertsCB;

    @FXML
    private GridPane igorPane;

    /**
     * One service instance serves every call; startIgor refuses new work while it runs, so at most
     * one IGOR operation is in flight.
     */
    private final IgorService igorService = new IgorService();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // JavaFX Service runs these handlers on the application thread, so they may touch the list
        // views and dialogs directly.
        igorService.setOnSucceeded(event -> showIgorResult(igorService.getValue()));
        igorService.setOnFailed(event -> {
            Throwable error = igorService.getException();
            logger.error("IGOR call failed", error);
            manager.showError(
                    "IGOR call failed",
                    Objects.isNull(error) ? "unknown error" : error.toString(),
                    "Following error occured",
                    "OK"
            );
        });
        igorService.setOnCancelled(event -> logger.info("IGOR call cancelled"));
        if (Objects.nonNull(igorPane)) {
            // Disables the whole pane while a call runs, which blocks further clicks until the
            // service finishes. The null check covers an FXML layout without this pane.
            igorPane.disableProperty().bind(igorService.runningProperty());
        }

        // Restores the values saved by handleCloseClick.
        igorAPIKey_TF.setText(Utils.getEncryptedPreferences("IGOR_API_KEY"));
        igorOrgaID_TF.setText(Utils.getPreferences("IGOR_ID"));
        url_CB.getItems().add("igor.gov.gg");
        url_CB.getItems().add("crs.cookislands.gov.ck");
        // The system property igor.host offers one more IGOR server, e.g. one on this machine (see igor.port).
        if (System.getProperty("igor.host") != null) {
            url_CB.getItems().add(System.getProperty("igor.host"));
        }
        // Preselects the first host, so a request never starts without a host chosen.
        url_CB.getSelectionModel().select(0);
        // clear any stored accept-all setting; certificates are checked unless the user opts out
        Utils.setPreferences("IGOR_ACCEPT_ALL", null);
        acceptAllCertsCB.setSelected(false);

        fiList_View.setCellFactory(listView -> {
            ListCell<FinancialInstitution> listCell = new ListCell<FinancialInstitution>() {
                @Override
                protected void updateItem(FinancialInstitution item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null) {
                        setText(item.toString());
                        // Institutions that already have reports get a highlight colour;
                        // handleDeleteFI refuses to delete them.
                        if (item.isHasReports()) {
                            setStyle("-fx-background-color: #D9534F");
                        } else {
                            // Cells are reused for other items, so the style must be reset on
                            // every update or the highlight would stick to the wrong row.
                            setStyle("");
                        }
                    } else {
                        setText(null);
                        setStyle("");
                    }
                }
            };
            ContextMenu contextMenu = new ContextMenu();
            MenuItem removeMenuItem = new MenuItem("Delete Reporting FI");
            // The menu item acts on the list's current selection, not on the cell object itself.
            removeMenuItem.setOnAction(event -> handleDeleteFI());
            contextMenu.getItems().add(removeMenuItem);
            listCell.setContextMenu(contextMenu);
            return listCell;
        });

        repFI_View.setCellFactory(listView -> {
            ListCell<CorrectableOrganisationPartyType> listCell = new ListCell<CorrectableOrganisationPartyType>() {
                @Override
                protected void updateItem(CorrectableOrganisationPartyType item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null) {
                        setText(getRepFIName(item));
                    } else {
                        setText(null);
                        setStyle("");
                    }
                }
            };
            ContextMenu contextMenu = new ContextMenu();
            MenuItem removeMenuItem = new MenuItem("Post Reporting FI");
            removeMenuItem.setOnAction(event -> handlePostFI());
            contextMenu.getItems().add(removeMenuItem);
            listCell.setContextMenu(contextMenu);
            return listCell;
        });
    }

    /**
     * Does nothing when nothing is selected or the FI has reports. Otherwise the task deletes it
     * and then reloads the remote list.
     */
    private void handleDeleteFI() {
        FinancialInstitution fi = fiList_View.getSelectionModel().getSelectedItem();
        if (Objects.nonNull(fi) && !fi.isHasReports()) {
            IgorService.Request request = newIgorRequest();
            request.deleteId = Integer.toString(fi.getId());
            request.deleteName = fi.getName();
            startIgor(request);
        }
    }

    private void handlePostFI() {
        // Refreshes the missing list first, so an FI that already exists remotely is not posted
        // again.
        buildMissingList();
        CorrectableOrganisationPartyType item = repFI_View.getSelectionModel().getSelectedItem();
        IgorService.Request request = newIgorRequest();
        // If the selected item is not missing, posts stays empty and the request only reloads the
        // list.
        if (Objects.nonNull(item) && missingFiList.contains(item)) {
            try {
                request.posts = Collections.singletonList(toReportingFI(item));
            } catch (NumberFormatException e) {
                // Only toReportingFI can throw here, by parsing the organisation ID field.
                // Returning skips the call entirely.
                manager.showError("IGOR call failed", "Organisation ID is not a valid number", "Following error occured", "OK");
                return;
            }
        }
        startIgor(request);
    }

    private GGReportingFI toReportingFI(CorrectableOrganisationPartyType upload) {
        ReportingTypePeriod repPer = new ReportingTypePeriod();
        repPer.setReportingType("CRS");
        // Uses the last day of the previous calendar year as the CRS reporting period, in
        // year-12-31 form.
        repPer.setReportingPeriod(Year.now().minusYears(1).toString() + "-12-31");

        GGReportingFI gg = new GGReportingFI();
        gg.setExternalId(null);
        gg.setName(getRepFIName(upload));
        gg.addReportingType(repPer);
        // Throws NumberFormatException on a blank or non-numeric organisation ID; both callers
        // catch it.
        gg.setOrganisationId(Integer.parseInt(igorOrgaID_TF.getText()));
        return gg;
    }

    /**
     * Captures the form values at click time. posts defaults to empty and deleteId to null, so an
     * unmodified request only fetches the FI list.
     */
    private IgorService.Request newIgorRequest() {
        IgorService.Request request = new IgorService.Request();
        request.igorUtils = igorUtils;
        request.host = url_CB.getValue();
        request.apiKey = igorAPIKey_TF.getText();
        request.organisationId = igorOrgaID_TF.getText();
        request.proxyHost = masterdata.getProxyHostname();
        request.proxyPort = masterdata.getProxyPortAsint();
        request.acceptAllCertificates = acceptAllCertsCB.isSelected();
        return request;
    }

    /**
     * Returns false without queuing while a call runs; no caller checks the result. restart is
     * used because a finished Service must be reset before it can run again.
     */
    boolean startIgor(IgorService.Request request) {
        if (igorService.isRunning()) {
            return false;
        }
        igorService.setRequest(request);
        igorService.restart();
        return true;
    }

    private void showIgorResult(IgorService.Result result) {
        // Guards against a missing service value. A null list means the task stopped before
        // loading, so the old entries stay.
        if (Objects.isNull(result)) {
            return;
        }
        if (Objects.nonNull(result.list)) {
            fiList_View.getItems().clear();
            fiList_View.getItems().addAll(result.list);
        }
        // Errors, one per line, take precedence over the success notification. Only
        // handlePostListClick sets notifyOnSuccess.
        if (!result.errors.isEmpty()) {
            manager.showError(
                    "IGOR call failed",
                    String.join("\n", result.errors),
                    "Following error occured",
                    "OK"
            );
        } else if (result.notifyOnSuccess) {
            manager.showNotification("IGORList", "Missing entries generated successfully", true);
        }
    }

    @Override
    protected void setButtonStyleClassManaged(Button button, Validateable validator) {
        // nothing to do
    }

    @Override
    public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {
        // nothing to do
    }

    @Override
    public void clearForm() {
        // nothing to do
    }

    public void setRepFiList(List<CorrectableOrganisationPartyType> repFiList) {
        clearForm();
        this.repFiList = repFiList;
        repFI_View.getItems().clear();
        // The given list is kept by reference, and handleShowAllClick later reloads the view from
        // it.
        repFI_View.getItems().addAll(repFiList);
    }

    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    public boolean isOkClicked() {
        return okClicked;
    }

    /**
     * Works on a copy, removing each local FI whose joined name equals a remote name regardless of
     * case. For example, local "Alpha Bank" matches remote "ALPHA BANK". Each pair is compared, so
     * the cost grows with the product of both list sizes.
     */
    private void buildMissingList() {
        if (Objects.nonNull(repFiList)) {
            missingFiList = new ArrayList<>(repFiList);
            ObservableList<FinancialInstitution> remoteList = fiList_View.getItems();
            for (CorrectableOrganisationPartyType correctableOrganisationPartyType : repFiList) {
                for (FinancialInstitution financialInstitution : remoteList) {
                    if (financialInstitution.getName().equalsIgnoreCase(getRepFIName(correctableOrganisationPartyType))) {
                        missingFiList.remove(correctableOrganisationPartyType);
                    }
                }
            }
        }
    }

    @FXML
    private void handleShowOnlyMissingClick() {
        // Filters the view to FIs not yet on the server, based on the remote list last loaded.
        buildMissingList();
        repFI_View.getItems().clear();
        repFI_View.getItems().addAll(missingFiList);
    }

    @FXML
    private void handleShowAllClick() {
        // Undoes handleShowOnlyMissingClick by showing the full local list again.
        repFI_View.getItems().clear();
        repFI_View.getItems().addAll(repFiList);
    }

    @FXML
    private void handleGetListClick() {
        // A default request only fetches and shows the remote FI list.
        startIgor(newIgorRequest());
    }

    @FXML
    private void handlePostListClick() {
        // Posts every missing FI in one background task. An invalid organisation ID aborts before
        // any call, since the first conversion already fails.
        buildMissingList();
        IgorService.Request request = newIgorRequest();
        List<GGReportingFI> posts = new ArrayList<>();
        if (Objects.nonNull(missingFiList)) {
            for (CorrectableOrganisationPartyType correctableOrganisationPartyType : missingFiList) {
                if (Objects.nonNull(correctableOrganisationPartyType)) {
                    try {
                        posts.add(toReportingFI(correctableOrganisationPartyType));
                    } catch (NumberFormatException e) {
                        manager.showError("IGOR call failed", "Organisation ID is not a valid number", "Following error occured", "OK");
                        return;
                    }
                }
            }
        }
        request.posts = posts;
        request.notifyOnSuccess = true;
        startIgor(request);
    }

    @FXML
    private void handleCloseClick() {
        // A failed encrypted save keeps the earlier stored key and warns the user, but closing
        // still continues.
        if (!Utils.setEncryptedPreferences("IGOR_API_KEY", igorAPIKey_TF.getText())) {
            manager.showWarning(
                    "API key not saved",
                    "The IGOR API key could not be stored protected on this computer. The previously stored value was kept. Details are in the application log.",
                    "The IGOR API key was not saved.",
                    "OK"
            );
        }
        Utils.setPreferences("IGOR_ID", igorOrgaID_TF.getText());
        // Cancels a running call so it does not go on after the dialog closes.
        if (igorService.isRunning()) {
            igorService.cancel();
        }
        okClicked = true;
        // setDialogStage must have been called before this.
        dialogStage.close();
    }

    /**
     * Joins all non-null name values with single spaces and trims the result, so names "Alpha" and
     * "Bank" give "Alpha Bank". A null record gives "No name found", and no names give an empty
     * string. This text is what buildMissingList compares.
     */
    protected String getRepFIName(CorrectableOrganisationPartyType singleRecord) {
        String retVal = "";

        if (Objects.isNull(singleRecord)) {
            return "No name found";
        }
        List<NameOrganisationType> names = singleRecord.getName();
        if (Objects.nonNull(names)) {
            for (NameOrganisationType nameOrganisationType : names) {
                if (Objects.nonNull(nameOrganisationType)) {
                    try {
                        retVal += nameOrganisationType.getValue() + " ";
                    } catch (NullPointerException npe) {
                        // ignore
                    }
                }
            }
        }
        return retVal.trim();
    }

}
