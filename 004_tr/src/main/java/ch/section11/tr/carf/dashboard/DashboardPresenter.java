package ch.section11.tr.carf.dashboard;

import ch.section11.functions.TreeItemPredicate;
import ch.section11.tr.Manager;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.configuration.CarfConfiguration;
import ch.section11.tr.carf.configuration.ConfigurationPresenter;
import ch.section11.tr.carf.configuration.ConfigurationView;
import ch.section11.tr.carf.converter.CountryNameConverter;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.carf.refid.RefType;
import ch.section11.tr.carf.refid.ReferenceIDContext;
import ch.section11.tr.carf.refid.doc.DocRefIDGenerator;
import ch.section11.tr.carf.refid.msg.MsgRefIDGenerator;
import ch.section11.tr.carf.treeitem.AbstractTreeItem;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.TreeCellImpl;
import ch.section11.tr.carf.treeitem.TreeItemFactory;
import ch.section11.tr.carf.treeitem.TreeItemUtils;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.error.ErrorLevel;
import ch.section11.tr.validator.carf.CarfValidator;
import ch.section11.tr.validator.carf.CarfValidatorFactory;
import ch.section11.tr.validator.carf.ValidationContext;

import com.neovisionaries.i18n.CountryCode;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;

import javax.inject.Inject;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.InfoOverlay;
import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;

public class DashboardPresenter implements Initializable {

    private static final Logger logger = LogManager.getLogger();

    @FXML
    TreeView reportTree;
    @FXML
    BorderPane detailPane;
    @FXML
    Label reportingFI_LB;
    @FXML
    Label accountHolder_LB;
    @FXML
    Label totalAmount_LB;
    @FXML
    Label countries_LB;
    @FXML
    Label settings_LB;
    @FXML
    TextField search_TF;
    @FXML
    Label errorCntLabel;
    @FXML
    ComboBox<String> countryCodeComboBox;

    @Inject
    HostServices hostServices;
    @Inject
    Manager manager;

    private final ErrorBus errorBus = ErrorBus.getErrorBus();
    private InfoOverlay infoOverlay;
    private DashBoardTreeItemHelper treeItemHelper;

    private ObjectBinding<TreeItemPredicate<ReportItem>> searchObjectBindig;
    private ChangeListener changeListener;

    private ConfigurationView configurationView = new ConfigurationView();
    private LongProperty accountCount = new SimpleLongProperty(0);
    private LongProperty reportingFICount = new SimpleLongProperty(0);
    private LongProperty countryCount = new SimpleLongProperty(0);
    private DoubleProperty amountValue = new SimpleDoubleProperty(0.0);
    private HashMap<String, Integer> accountCounter = new HashMap();

    private ConfigurationPresenter configurationPresenter;

    PopOver popOver = new PopOver();
    private File workFile = null;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The helper and the change listener must exist before initTree registers the listener.
        // configurationPresenter must be set before fillData reads its country list.
        this.treeItemHelper = new DashBoardTreeItemHelper(detailPane);
        // Yields null for null or empty text. Otherwise the predicate reads the field's text each
        // time it tests an item, and the binding recomputes on every text change.
        this.searchObjectBindig = Bindings.createObjectBinding(() -> {
            if ((search_TF.getText() != null) && !search_TF.getText().isEmpty()) {
                return TreeItemPredicate.create(reportItem -> reportItem.matchesFilter(search_TF.getText()));
            }
            return null;
        }, search_TF.textProperty());

        this.changeListener = (ChangeListener<AbstractTreeItem>) (v, oldVal, newVal) -> this.treeItemHelper
                .showTreeItemDetails(newVal);

        configurationPresenter = (ConfigurationPresenter) configurationView.getPresenter();
        countryCodeComboBox.getEditor().focusedProperty()
                .addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue,
                              Boolean newValue) -> {
                    // Deferred so selectAll runs after the focus change has been handled. The
                    // focus and non-empty checks are repeated because either may have changed by
                    // then.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if (countryCodeComboBox.getEditor().isFocused()
                                    && !countryCodeComboBox.getEditor().getText().isEmpty()) {
                                countryCodeComboBox.getEditor().selectAll();
                            } /* end of if */
                        } /* end of run() */
                    });
                });
        fillData();

        initTree();
        bindLabels();

    } /* end of initialize() */

    private void fillData() {
        countryCodeComboBox.getItems().addAll(configurationPresenter.getReportingCountryList());
        TextFields.bindAutoCompletion(countryCodeComboBox.getEditor(), countryCodeComboBox.getItems());
        // Each selection change, including a cleared one (null), is pushed to the configuration
        // presenter.
        countryCodeComboBox.getSelectionModel().selectedItemProperty()
                .addListener((ObservableValue<? extends String> observable,
                              String oldValue, String newValue) -> {
                    configurationPresenter.setConfigurationCountry(newValue);
                }); /* end of addListener() */
    } /* end of fillData() */

    public List<String> getConfigurationCountryList() {
        return configurationPresenter.getReportingCountryList();
    } /* end of getConfigurationCountryList() */

    @FXML
    private void handleSwitchToMain() {

    }

    @FXML
    private void showCarfConfiguration() {
        // Clearing fires the selection listener, which passes null to showTreeItemDetails. Doing
        // it first leaves the configuration view as the final center.
        reportTree.getSelectionModel().clearSelection();
        detailPane.setCenter(configurationView.getView());
    }

    /**
     * Selects the first tree item whose internal value equals the item. A null item or no match
     * leaves the selection as it was.
     */
    public void setReportItem(ReportItem item) {
        if (item != null) {
            List<AbstractTreeItem> list = TreeItemUtils.collectAllTreeItems((AbstractTreeItem) reportTree.getRoot());
            Optional<AbstractTreeItem> item2Select = list.stream()
                    .filter(abstractTreeItem -> item.equals(abstractTreeItem.getInternalValue()))
                    .findFirst();
            if (item2Select.isPresent()) {
                reportTree.getSelectionModel().select(item2Select.get());
            }
        }
    }

    public CarfConfiguration getCurrentValidatorCountry() {
        return configurationPresenter
                .getConfiguration(countryCodeComboBox.getSelectionModel().getSelectedItem());
    }/* end of getCurrentValidatorCountry() */

    /**
     * A name not in the list clears the selection, and the selection listener then passes null to
     * setConfigurationCountry.
     */
    public void setCurrentValidatorCountry(String countryName) {
        if (countryCodeComboBox.getItems().contains(countryName)) {
            countryCodeComboBox.getSelectionModel().select(countryName);
        } /* end of if */
        else {
            countryCodeComboBox.getSelectionModel().clearSelection();
        } /* end of else */
    } /* end of setCurrentValidatorCountry(countryName) */

    @FXML
    private void validateReport() {
        ValidationContext validationContext = new ValidationContext();
        validationContext.setCarfConfiguration(getCurrentValidatorCountry());
        CarfValidator validator = CarfValidatorFactory.createValidator(
                CountryNameConverter.apply(countryCodeComboBox.getSelectionModel().getSelectedItem()));
        boolean isValid = validator.test((CarfRootTreeItem) reportTree.getRoot(), validationContext);
        if (isValid) {
            manager.showNotification("Validation Result", "Validation successful.", true);
        } else {
            manager.showNotification("Validation Result", "Validation failed!"
                    + "\nPlease check error view for further information.", false);
        }
    }

    @FXML
    public void generateMessageRefID(boolean moveMsgRefIDToCorrected) {
        // Does nothing if the root has no message spec.
        Optional<MessageSpec> msgSpecOpt = ((CarfRootTreeItem) reportTree.getRoot()).getOptionalMessageSpec();

        if (msgSpecOpt.isPresent()) {
            ReferenceIDContext baseContext = getBaseContextFromMsgSpec();
            baseContext.setRefType(RefType.MSG);
            MsgRefIDGenerator msgRefFactory = getCurrentValidatorCountry().getMsgRefIDGenerator().getMsgRefIDRule();
            // These errors are only posted to the error bus; generation below still runs.
            if (msgRefFactory.isRunningNoRequired()) {
                errorBus.adError(ErrorLevel.SEVERE, "Running number not yet supported");
            } /* end of if */
            if (msgRefFactory.is2ndRunningNoRequired()) {
                errorBus.adError(ErrorLevel.SEVERE, "2nd Running number not yet supported");
            } /* end of if */

            baseContext.setCurrentItem(msgSpecOpt.get());

            // The old ID is copied into the corrected list only if it is non-empty and not already
            // there, so repeated calls add no duplicates. baseContext was built before this, so it
            // still carries the old MsgRefID.
            if (moveMsgRefIDToCorrected) {
                String currentMsgRefID = msgSpecOpt.get().getMessageRefId();
                if (currentMsgRefID != null &&
                        !currentMsgRefID.isEmpty() &&
                        !msgSpecOpt.get().getCorrMessageRefId().contains(currentMsgRefID)) {
                    msgSpecOpt.get().getCorrMessageRefId().add(currentMsgRefID);
                } /* end of if */
            } /* end of if */

            msgSpecOpt.get().setMessageRefId(msgRefFactory.apply(baseContext));
        } /* end of if */
    } /* end of generateMessageRefID() */

    public ReferenceIDContext getBaseContextFromMsgSpec() {
        return loadBaseContextFromMsgSpec(((CarfRootTreeItem) reportTree.getRoot()).getOptionalMessageSpec());
    } /* end of getBaseContextFromMsgSpec() */

    public DocRefIDGenerator getAccountDocRefIDGenerator() {
        return getCurrentValidatorCountry().getAccountDocRefIDGenerator()
                .getDocRefIDGenerator();
    } /* end of getAccountDocRefIDGenerator() */

    public DocRefIDGenerator getRepFIDocRefIDGenerator() {
        return getCurrentValidatorCountry().getFiDocRefIDGenerator()
                .getDocRefIDGenerator();
    } /* end of getRepFIDocRefIDGenerator() */
    public String getCurrentReportingFiTin() {
        AbstractTreeItem selectedItem = (AbstractTreeItem) reportTree.getSelectionModel().getSelectedItem();
        CarfBodyTreeItem carfBody = (CarfBodyTreeItem)selectedItem.getParent().getParent();

        return null;
    }

    /**
     * An empty Optional gives a context with no fields set.
     */
    private ReferenceIDContext loadBaseContextFromMsgSpec(Optional<MessageSpec> optMsgSpec) {
        ReferenceIDContext baseContext = new ReferenceIDContext();
        if (optMsgSpec.isPresent()) {
            MessageSpec msgSpec = optMsgSpec.get();
            if (msgSpec != null) {
                baseContext.setMsgRefID(msgSpec.getMessageRefId());
                baseContext.setReportingYear(msgSpec.getReportingPeriod());
                baseContext.setSendingFiIN(msgSpec.getSendingCompanyIN());
                baseContext.setSendingCountryCode(msgSpec.getTransmittingCountry());
                baseContext.setReceivingCountryCode(msgSpec.getReceivingCountry());
            } /* end of if */
        } /* end of if */
        return baseContext;
    } /* end of loadBaseContextFromMsgSpec() */

    /**
     * Only when the selected name equals CountryCode.GB's name; any other selection returns 0. The
     * first call for a given accountReport seeds from the reporting year, and later calls count up
     * from it. Example: year "2024" gives substring "24", so 240, then 241, 242 for the same key.
     * A year shorter than four characters seeds 0; non-digits at those two positions make parseInt
     * throw.
     */
    private int getRunningNumber(String accountReport, ReferenceIDContext baseContext) {
        if (CountryCode.GB.getName().equalsIgnoreCase(countryCodeComboBox.getSelectionModel().getSelectedItem())) {
            if (accountCounter.containsKey(accountReport)) {
                Integer value = accountCounter.get(accountReport);
                value += 1;
                accountCounter.put(accountReport, value);
                return value;
            } else {
                int startValue = 0;
                if (baseContext != null &&
                        baseContext.getReportingYear().isPresent() &&
                        baseContext.getReportingYear().get().length() >= 4) {
                    startValue = Integer.parseInt(baseContext.getReportingYear().get().substring(2, 4)) * 10;
                } /* end of if */
                accountCounter.put(accountReport, startValue);
                return startValue;
            }/* end of else */

        } else {
            return 0;
        }/* end of else */

    } /* end of getRunningNumber() */

    private void initTree() {
        reportTree.setCellFactory(tree -> new TreeCellImpl());
        setRoot(TreeItemFactory.buildEmptyRoot(this));
        reportTree.getSelectionModel().selectedItemProperty().addListener(changeListener);
    }

    public void setRoot(CarfRootTreeItem newRoot) {

        // Unbinds the outgoing root first, so that only the displayed root follows the search
        // binding.
        if (reportTree.getRoot() != null) {
            ((CarfRootTreeItem) reportTree.getRoot()).predicateProperty().unbind();

        }
        newRoot.predicateProperty().bind(this.searchObjectBindig);
        reportTree.setRoot(newRoot);
        newRoot.getMessageSpecTreeItem()
                .ifPresent(messageSpecTreeItem -> {
                    if (messageSpecTreeItem.getInternalValue() != null) {
                    } /* end of if */
                });
        calculateAllLabels();
    } /* end of setRoot() */

    public void calculateAllLabels() {
        // Guards calls made before FXML injection has set reportTree.
        if (reportTree != null) {
            List<AbstractTreeItem> list = TreeItemUtils.collectAllTreeItems((AbstractTreeItem) reportTree.getRoot());
            calcReportingFILabel(list);
            calcCountriesLabel(list);
        } /* end of if */
    } /* end of calculateAllLabels() */

    public void calcReportingFILabel() {
        List<AbstractTreeItem> list = TreeItemUtils.collectAllTreeItems((AbstractTreeItem) reportTree.getRoot());
        calcReportingFILabel(list);
    }

    /**
     * NYI
     */
    public void calcReportingFILabel(List<AbstractTreeItem> list) {
    }

    public void calcCountriesLabel() {
        List<AbstractTreeItem> list = TreeItemUtils.collectAllTreeItems((AbstractTreeItem) reportTree.getRoot());
        calcCountriesLabel(list);
    }

    public void calcCountriesLabel(List<AbstractTreeItem> list) {
    }

    private void bindLabels() {
        reportingFI_LB.textProperty().bind(Bindings.format("Reporting FIs (%d)", reportingFICount));
        // Registered before the bind below, so it also sees the first value the binding sets. Any
        // count other than "0" adds the style class.
        errorCntLabel.textProperty().addListener((observable, oldValue, newValue) -> {
            if ("0".equals(newValue)) {
                errorCntLabel.getStyleClass().remove("noti-num");
            } else {
                errorCntLabel.getStyleClass().add("noti-num");
            }/* end of else */
        });
        errorCntLabel.textProperty().bind(Bindings.format("%d", Bindings.size(errorBus.getErrorsList())));
        accountHolder_LB.textProperty().bind(Bindings.format("Accounts (%d)", accountCount));
        totalAmount_LB.textProperty().bind(Bindings.format("Amount (%,.2f)", amountValue));
        countries_LB.textProperty().bind(Bindings.format("Tax Residences (%d)", countryCount));
    }

    @FXML
    private void handleExcelExport() {
    } /* end of handleExcelExport() */


    @FXML
    private void handleXMLImport() {
    } /* end of handleXMLImport() */

    @FXML
    private void handleXMLExport() {
    } /* end of handleXMLExport() */

    @FXML
    private void handleExcelImport() {
    } /* end of handleExcelImport() */


    @FXML
    private void showSettingsPopOver() {
    }

    @FXML
    private void addError() {
    } /* end of addError() */

    private PopOver createPopOver() {
        this.popOver = new PopOver();
        // Header visibility and close button are bound to one constant true property, so setting
        // either directly would throw.
        final ObservableValue<? extends Boolean> masterHeaderAlwaysVisible = new SimpleBooleanProperty(true);
        popOver.headerAlwaysVisibleProperty().bind(masterHeaderAlwaysVisible);
        popOver.setAnimated(true);
        popOver.closeButtonEnabledProperty().bind(masterHeaderAlwaysVisible);
        return popOver;

    }

    public PopOver getPopOver() {
        return popOver;
    }

    @FXML
    public void generateDocRefIDs() {
        moveAndGenerateDocRefIDs(false);
    }

    private void moveAndGenerateDocRefIDs(boolean moveIDs) {
        // Resets running numbers so each generation pass starts again from the year-based seed.
        accountCounter.clear();
        DocRefIDGenerator accountDocRefIDGenerator = getAccountDocRefIDGenerator();
        DocRefIDGenerator fiDocRefIDGenerator = getRepFIDocRefIDGenerator();
        List<AbstractTreeItem> treeItemsList = TreeItemUtils.collectAllTreeItems((AbstractTreeItem) reportTree.getRoot());
        ReferenceIDContext baseContext = getBaseContextFromMsgSpec();
        List<CarfBodyTreeItem> bodyListItems = ((CarfRootTreeItem) reportTree.getRoot()).getCarfBodyList();
        for (CarfBodyTreeItem item : bodyListItems) {
        } /* end of for-loop */
    }

    public CarfRootTreeItem getRoot() {
        return (CarfRootTreeItem) reportTree.getRoot();
    } /* end of getRoot() */

    /**
     * Falls back to a display text when nothing is selected.
     */
    public String getCurrentValidatorCountryAsString() {
        return Optional.ofNullable(countryCodeComboBox.getSelectionModel().getSelectedItem())
                .orElse("No country validator selected");
    } /* end of getCurrentValidatorCountryAsString() */

    public void generateCorrectedReport(OECDDocTypeIndicEnumType docTypeIndic) {

    }

    /**
     * A null file leaves workFile unchanged and returns false.
     */
    public boolean loadWork(File workItemFile) {
        boolean retVal = false;
        if (Objects.nonNull(workItemFile)) {
            workFile = workItemFile;
            retVal = loadWork();
        } /* end of if */
        return retVal;
    } /* end of loadWork() */

    private boolean loadWork() {
        // A missing or nonexistent file logs an error and returns false.
        if ((Objects.isNull(workFile) != true) && (workFile.exists() == true)) {
            logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
            throw new NotImplementedException("load work");
        } else {
            logger.error("work file parameter was null or file does not exist");
            return false;
        } /* end of else */
    } /* end of loadWork() */

} /* end of class DashboardPresenter */
