/*
 * JavaFX controller of the CARF dashboard. It holds the report tree, filters it by the search
 * text, shows details of the selected item and keeps summary labels up to date. It also runs
 * validation, MessageRefID and DocRefID generation, Excel and XML import and export, Finnish
 * actions, corrections and periodic auto-save. The tree root in reportTree is the shared data. The
 * name selected in countryCodeComboBox picks the configuration that supplies the validator scope,
 * the ID generators and the auto-save settings. dataChanged is set by imports, tree edits and
 * corrections, and cleared by markDataSaved and loadWork; auto-save writes only while it is set.
 */
package ch.section11.tr.carf.dashboard;

import ch.section11.functions.TreeItemPredicate;
import ch.section11.tr.Manager;
import ch.section11.tr.carf.CarfMessageTypeIndicEnumType;
import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;
import ch.section11.tr.carf.configuration.CarfConfiguration;
import ch.section11.tr.carf.configuration.CarfReportingScope;
import ch.section11.tr.carf.configuration.ConfigurationPresenter;
import ch.section11.tr.carf.configuration.ConfigurationView;
import ch.section11.tr.carf.excel.CarfExcelExporter;
import ch.section11.tr.carf.excel.CarfExcelImporter;
import ch.section11.tr.carf.finland.CarfFinlandActions;
import ch.section11.tr.carf.finland.CarfFinlandSplit;
import ch.section11.tr.carf.model.CARF_WorkingItem;
import ch.section11.tr.carf.model.CarfTransactionKind;
import ch.section11.tr.carf.model.Correctable;
import ch.section11.tr.carf.model.CryptoUser;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.RCASP;
import ch.section11.tr.carf.model.RelevantTransactionBase;
import ch.section11.tr.carf.model.ReportItem;
import ch.section11.tr.carf.refid.RefType;
import ch.section11.tr.carf.refid.ReferenceIDContext;
import ch.section11.tr.carf.refid.doc.DocRefIDGenerator;
import ch.section11.tr.carf.refid.msg.MsgRefIDGenerator;
import ch.section11.tr.carf.treeitem.AbstractTreeItem;
import ch.section11.tr.carf.treeitem.CarfBodyTreeItem;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.treeitem.ControlPersonTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUserTreeItem;
import ch.section11.tr.carf.treeitem.CryptoUsersRootTreeItem;
import ch.section11.tr.carf.treeitem.IndividualUserIDTreeItem;
import ch.section11.tr.carf.treeitem.OrganisationUserIdTreeItem;
import ch.section11.tr.carf.treeitem.RCASPTreeItem;
import ch.section11.tr.carf.treeitem.TreeCellImpl;
import ch.section11.tr.carf.treeitem.TreeItemFactory;
import ch.section11.tr.carf.treeitem.TreeItemUtils;
import ch.section11.tr.carf.xml.stax.CarfTreeToXMLConverter;
import ch.section11.tr.carf.xml.stax.CarfXMLToTreeConverter;
import ch.section11.tr.carf.xmlexporter.XMLExporterView;
import ch.section11.tr.carf.xmlloader.XMLLoaderView;
import ch.section11.tr.error.ErrorBus;
import ch.section11.tr.error.ErrorLevel;
import ch.section11.tr.util.Utils;
import ch.section11.tr.validator.carf.CarfValidator;
import ch.section11.tr.validator.carf.CarfValidatorFactory;
import ch.section11.tr.validator.carf.ValidationContext;

import com.neovisionaries.i18n.CountryCode;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.HostServices;
import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.controlsfx.control.InfoOverlay;
import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.TextFields;

public class DashboardPresenter implements Initializable {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Raw TreeView whose root is cast to CarfRootTreeItem throughout, so every root must be of
     * that type and should be set through setRoot to stay tied to the search filter.
     */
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
    /**
     * Shows the number of errors on the error bus; its style class changes with that number (see
     * bindLabels).
     */
    @FXML
    Label errorCntLabel;
    /**
     * The selected name is the key for the configuration, the reporting scope and the validator
     * country stored in work files; it is null when nothing is selected.
     */
    @FXML
    ComboBox<String> countryCodeComboBox;

    @Inject
    HostServices hostServices;
    @Inject
    Manager manager;

    /**
     * Shared error bus: validators and ID generation add errors to it, and the error count label
     * and error view read its list.
     */
    private final ErrorBus errorBus = ErrorBus.getErrorBus();
    private InfoOverlay infoOverlay;
    /**
     * Shows the details of a selected tree item inside detailPane; created in initialize because
     * detailPane is injected only then.
     */
    private DashBoardTreeItemHelper treeItemHelper;

    /**
     * Yields a predicate for the current search text, or null when the field is empty; every root
     * set through setRoot binds to it.
     */
    private ObjectBinding<TreeItemPredicate<ReportItem>> searchObjectBindig;
    /**
     * Passes each newly selected tree item to treeItemHelper; registered once in initTree.
     */
    private ChangeListener changeListener;

    /**
     * Built at field initialisation; its presenter holds the per-country configurations used by
     * the dashboard.
     */
    private ConfigurationView configurationView = new ConfigurationView();
    /**
     * Counters written by calcReportingFILabel and calcCountriesLabel and shown through the
     * bindings in bindLabels.
     */
    private LongProperty accountCount = new SimpleLongProperty(0);
    private LongProperty reportingFICount = new SimpleLongProperty(0);
    private LongProperty countryCount = new SimpleLongProperty(0);
    private DoubleProperty amountValue = new SimpleDoubleProperty(0.0);
    /**
     * Per-key running numbers handed out by getRunningNumber; cleared at the start of each
     * DocRefID generation.
     */
    private HashMap<String, Integer> accountCounter = new HashMap();

    private ConfigurationPresenter configurationPresenter;

    PopOver popOver = new PopOver();
    /**
     * Last file passed to loadWork(File); loadWork() reads from it.
     */
    private File workFile = null;

    /** True while the tree holds changes that are not saved or exported. */
    private final BooleanProperty dataChanged = new SimpleBooleanProperty(false);
    /**
     * Target of auto-save; restartAutoSave sets its folder, autoSave writes to it and
     * shutdownAutoSave closes it.
     */
    private final CarfAutoSaveStore autoSaveStore = new CarfAutoSaveStore();
    /**
     * Null whenever no periodic auto-save is running.
     */
    private Timeline autoSaveTimeline;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Helper, search binding and change listener must exist before initTree, because setRoot
        // binds the root to searchObjectBindig and initTree registers changeListener.
        this.treeItemHelper = new DashBoardTreeItemHelper(detailPane);
        // Recomputed on each change of the search text. A null or empty text yields null, which
        // clears the predicate on the bound root.
        this.searchObjectBindig = Bindings.createObjectBinding(() -> {
            if ((search_TF.getText() != null) && !search_TF.getText().isEmpty()) {
                // The predicate reads the field text when it tests, which is the text that
                // triggered this recomputation.
                return TreeItemPredicate.create(reportItem -> reportItem.matchesFilter(search_TF.getText()));
            }
            return null;
        }, search_TF.textProperty());

        this.changeListener = (ChangeListener<AbstractTreeItem>) (v, oldVal, newVal) -> this.treeItemHelper
                .showTreeItemDetails(newVal);

        configurationPresenter = (ConfigurationPresenter) configurationView.getPresenter();
        // Selecting all text on focus lets the user overtype the current country. runLater defers
        // this until the focus change is processed, and the focus is checked again inside because
        // it may have moved in between.
        countryCodeComboBox.getEditor().focusedProperty()
                .addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue,
                              Boolean newValue) -> {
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
        // Needs configurationPresenter, assigned above.
        fillData();

        initTree();
        bindLabels();

    } /* end of initialize() */

    private void fillData() {
        // The same list backs both the combo box items and the autocompletion of its editor.
        countryCodeComboBox.getItems().addAll(configurationPresenter.getReportingCountryList());
        TextFields.bindAutoCompletion(countryCodeComboBox.getEditor(), countryCodeComboBox.getItems());
        // Forwards each selection change to the configuration presenter; a cleared selection
        // passes null.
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
        // Without a selected item, a later click on any tree item, including the one shown before,
        // is a selection change again and brings its details back.
        reportTree.getSelectionModel().clearSelection();
        detailPane.setCenter(configurationView.getView());
    }

    /**
     * Selects the tree item whose internal value equals the given report item, scanning all items
     * in tree order and taking the first match. A null item or no match leaves the selection
     * unchanged. validateReport passes this method to the error view so that clicking an error
     * selects its item.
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

    /**
     * Looks up the configuration under the selected name, which is null when nothing is selected.
     */
    public CarfConfiguration getCurrentValidatorCountry() {
        return configurationPresenter
                .getConfiguration(countryCodeComboBox.getSelectionModel().getSelectedItem());
    }/* end of getCurrentValidatorCountry() */

    /**
     * A name not in the list, including null, clears the selection. Through the listener from
     * fillData this sets the configuration country to null.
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
        // The configuration and the validator scope both come from the current combo box
        // selection.
        ValidationContext validationContext = new ValidationContext();
        validationContext.setCarfConfiguration(getCurrentValidatorCountry());
        CarfValidator validator = CarfValidatorFactory.createValidator(getCurrentScope());
        boolean isValid = validator.test((CarfRootTreeItem) reportTree.getRoot(), validationContext);
        if (isValid) {
            manager.showNotification("Validation Result", "Validation successful.", true);
        } else {
            manager.showNotification("Validation Result", "Validation failed!"
                    + "\nPlease check error view for further information.", false);
            // Shows all errors on the bus with a locator for each error and setReportItem as the
            // way to jump to the item.
            manager.showCarfErrors("CARF Dashboard", errorBus.getErrorsList(),
                    item -> CarfErrorLocator.describe(reportTree.getRoot(), item), this::setReportItem);
        }
    }

    /**
     * Sets a new MessageRefID on the MessageSpec; without a MessageSpec nothing happens. The
     * context carries the MessageSpec fields and the MSG reference type. Running-number
     * requirements of the rule only add SEVERE errors to the bus; the generator is still applied
     * afterwards.
     */
    @FXML
    public void generateMessageRefID() {
        Optional<MessageSpec> msgSpecOpt = ((CarfRootTreeItem) reportTree.getRoot()).getOptionalMessageSpec();

        if (msgSpecOpt.isPresent()) {
            ReferenceIDContext baseContext = getBaseContextFromMsgSpec();
            baseContext.setRefType(RefType.MSG);
            MsgRefIDGenerator msgRefFactory = getCurrentValidatorCountry().getMsgRefIDGenerator().getMsgRefIDRule();
            if (msgRefFactory.isRunningNoRequired()) {
                errorBus.adError(ErrorLevel.SEVERE, "Running number not yet supported");
            } /* end of if */
            if (msgRefFactory.is2ndRunningNoRequired()) {
                errorBus.adError(ErrorLevel.SEVERE, "2nd Running number not yet supported");
            } /* end of if */

            // Set just before applying, so the generator sees the MessageSpec it builds the ID
            // for.
            baseContext.setCurrentItem(msgSpecOpt.get());

            msgSpecOpt.get().setMessageRefId(msgRefFactory.apply(baseContext));
        } /* end of if */
    } /* end of generateMessageRefID() */

    /**
     * Builds a fresh context from the MessageSpec on each call, so it reflects the current
     * MessageRefID and reporting period.
     */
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
     * Copies MessageRefID, reporting period, sending company IN and both country codes into a new
     * context. An empty Optional or a null MessageSpec gives a context with none of them set.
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
     * Running numbers apply only when the selected name equals the name of CountryCode.GB (case
     * ignored); for any other selection the result is 0.
     */
    private int getRunningNumber(String accountReport, ReferenceIDContext baseContext) {
        if (CountryCode.GB.getName().equalsIgnoreCase(countryCodeComboBox.getSelectionModel().getSelectedItem())) {
            // A key seen before gets the next number: after 240, the following calls return 241,
            // 242 and so on.
            if (accountCounter.containsKey(accountReport)) {
                Integer value = accountCounter.get(accountReport);
                value += 1;
                accountCounter.put(accountReport, value);
                return value;
            } else {
                // The first number for a key is the two digits after the century of the reporting
                // year times ten: "2024" gives "24" and 240. A missing year, or one shorter than
                // four characters, starts at 0. Non-digit characters there make parseInt throw
                // NumberFormatException.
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
        // The empty root is set before the selection listener is added, and setRoot already binds
        // it to the search filter.
        reportTree.setCellFactory(tree -> new TreeCellImpl());
        setRoot(TreeItemFactory.buildEmptyRoot(this));
        reportTree.getSelectionModel().selectedItemProperty().addListener(changeListener);
    }

    public void setRoot(CarfRootTreeItem newRoot) {

        // The old root is unbound first so it stops following the search text; binding the new
        // root applies the current search at once.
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
        // Labels are recalculated from the new tree on every root change.
        calculateAllLabels();
    } /* end of setRoot() */

    public void calculateAllLabels() {
        // The tree items are collected once and the list is shared by both label calculations;
        // nothing happens while reportTree is not yet injected.
        if (reportTree != null) {
            List<AbstractTreeItem> list = TreeItemUtils.collectAllTreeItems((AbstractTreeItem) reportTree.getRoot());
            calcReportingFILabel(list);
            calcCountriesLabel(list);
        } /* end of if */
    } /* end of calculateAllLabels() */

    /**
     * Convenience overload that collects the whole tree first.
     */
    public void calcReportingFILabel() {
        List<AbstractTreeItem> list = TreeItemUtils.collectAllTreeItems((AbstractTreeItem) reportTree.getRoot());
        calcReportingFILabel(list);
    }

    /**
     * Counts the RCASPs and the Crypto Users of the tree and sums the amounts of their transactions.
     */
    public void calcReportingFILabel(List<AbstractTreeItem> list) {
        // The users count skips Crypto User items without a value. The amount sums every non-null
        // transaction amount of every user as a double, so 10.50 and 2.25 give 12.75, with the
        // rounding of double arithmetic.
        reportingFICount.set(list.stream().filter(item -> item instanceof RCASPTreeItem).count());
        List<CryptoUser> users = list.stream().filter(item -> item instanceof CryptoUserTreeItem)
                .map(item -> ((CryptoUserTreeItem) item).getInternalValue()).filter(Objects::nonNull)
                .collect(Collectors.toList());
        accountCount.set(users.size());
        amountValue.set(users.stream().flatMap(user -> user.getRelevantTransactionsList().stream())
                .flatMap(CarfTransactionKind::allTransactions).map(RelevantTransactionBase::getAmount)
                .filter(Objects::nonNull).mapToDouble(BigDecimal::doubleValue).sum());
    }

    /**
     * Convenience overload that collects the whole tree first.
     */
    public void calcCountriesLabel() {
        List<AbstractTreeItem> list = TreeItemUtils.collectAllTreeItems((AbstractTreeItem) reportTree.getRoot());
        calcCountriesLabel(list);
    }

    /** Counts the distinct tax residence countries of the Crypto Users and their controlling persons. */
    public void calcCountriesLabel(List<AbstractTreeItem> list) {
        // The set drops duplicates: a user resident in CH and DE with a controlling person
        // resident in CH counts as 2. Individual and control-person items both hold an Individual.
        Set<CountryCodeType> countries = new HashSet<>();
        for (AbstractTreeItem item : list) {
            if (item instanceof IndividualUserIDTreeItem || item instanceof ControlPersonTreeItem) {
                countries.addAll(((Individual) item.getInternalValue()).getTaxResidenceCountryCodeList());
            } else if (item instanceof OrganisationUserIdTreeItem) {
                countries.addAll(((OrganisationUserIdTreeItem) item).getInternalValue().getTaxResidenceCountryCodeList());
            }
        }
        countryCount.set(countries.size());
    }

    private void bindLabels() {
        reportingFI_LB.textProperty().bind(Bindings.format("Reporting FIs (%d)", reportingFICount));
        // Registered before the binding below so that the first bound value already sets the
        // style: "0" removes the highlight, any other count adds it.
        errorCntLabel.textProperty().addListener((observable, oldValue, newValue) -> {
            if ("0".equals(newValue)) {
                errorCntLabel.getStyleClass().remove("noti-num");
            } else {
                errorCntLabel.getStyleClass().add("noti-num");
            }/* end of else */
        });
        errorCntLabel.textProperty().bind(Bindings.format("%d", Bindings.size(errorBus.getErrorsList())));
        accountHolder_LB.textProperty().bind(Bindings.format("Accounts (%d)", accountCount));
        // Formats with grouping and two decimals in the default locale, for example 1234.5 as
        // "1,234.50" in an English locale.
        totalAmount_LB.textProperty().bind(Bindings.format("Amount (%,.2f)", amountValue));
        countries_LB.textProperty().bind(Bindings.format("Tax Residences (%d)", countryCount));
    }

    @FXML
    private void handleExcelExport() {
        // A cancelled dialog returns null and nothing is exported; the exporter's boolean chooses
        // between the link and the failure notification.
        File file = chooseFile("Export CARF to Excel", true);
        if (Objects.nonNull(file)) {
            if (new CarfExcelExporter().export(getRoot(), file)) {
                manager.showLinkNotification("CARF Excel export", file.getAbsolutePath(), Manager.excelImage);
            } else {
                manager.showNotification("CARF Excel export", "The Excel file could not be written:\n" + file.getAbsolutePath(), false);
            }
        }
    } /* end of handleExcelExport() */


    @FXML
    private void handleXMLImport() {
        // Blocks until the loader dialog is closed.
        showDialog("Load CARF XML", new XMLLoaderView().getView());
    } /* end of handleXMLImport() */

    @FXML
    private void handleXMLExport() {
        // Blocks until the exporter dialog is closed.
        showDialog("Export CARF XML", new XMLExporterView().getView());
    } /* end of handleXMLExport() */

    @FXML
    private void handleExcelImport() {
        // The importer gets this presenter. A null result leaves the current tree in place. Import
        // problems are shown even when a tree was imported, and the success notice only appears
        // when there were none.
        File file = chooseFile("Import CARF Excel", false);
        if (Objects.nonNull(file)) {
            CarfExcelImporter importer = new CarfExcelImporter(this);
            CarfRootTreeItem imported = importer.apply(file);
            if (Objects.nonNull(imported)) {
                setRoot(imported);
                // An imported tree is not yet saved as a work file.
                dataChanged.set(true);
            }
            if (!importer.getProblems().isEmpty()) {
                manager.showValidationError2("CARF Dashboard", "CARF Excel import", importer.getProblems());
            } else if (Objects.nonNull(imported)) {
                manager.showNotification("CARF Excel import", "Imported:\n" + file.getAbsolutePath(), true);
            }
        }
    } /* end of handleExcelImport() */

    @FXML
    private void handleFicarfNilReport() {
        new CarfFinlandActions(this, manager).createNilReport();
    }

    @FXML
    private void handleFicarfFileCheck() {
        new CarfFinlandActions(this, manager).checkFile();
    }

    /** Shows a dialog view modal over the main window. */
    private void showDialog(String title, javafx.scene.Parent view) {
        Stage stage = new Stage();
        stage.setTitle(title);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initOwner(manager.getStage());
        stage.setScene(new Scene(view));
        stage.showAndWait();
    }

    /** Asks for an Excel file in the last used folder; null when the user cancels. */
    private File chooseFile(String title, boolean save) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(title);
        File dir = Utils.getLastUsedFolderAsFile();
        if (Objects.nonNull(dir) && dir.isDirectory()) {
            fileChooser.setInitialDirectory(dir);
        }
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Excel", "*.xlsx"));
        File file = save ? fileChooser.showSaveDialog(manager.getStage()) : fileChooser.showOpenDialog(manager.getStage());
        if (Objects.nonNull(file)) {
            Utils.setLastUsedFolder(file.getParent());
        }
        return file;
    }


    @FXML
    private void showSettingsPopOver() {
    }

    @FXML
    private void addError() {
    } /* end of addError() */

    private PopOver createPopOver() {
        this.popOver = new PopOver();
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

    /**
     * Numbering is continuous across the whole report. With body 1 holding an RCASP and two users
     * and body 2 an RCASP and one user, the RCASPs get 1 and 2 and the users 1, 2 and 3.
     * generateDocRefID(RCASP) and generateDocRefID(CryptoUser) count the same way.
     */
    private void moveAndGenerateDocRefIDs(boolean moveIDs) {
        accountCounter.clear();
        DocRefIDGenerator accountDocRefIDGenerator = getAccountDocRefIDGenerator();
        DocRefIDGenerator fiDocRefIDGenerator = getRepFIDocRefIDGenerator();
        List<AbstractTreeItem> treeItemsList = TreeItemUtils.collectAllTreeItems((AbstractTreeItem) reportTree.getRoot());
        ReferenceIDContext baseContext = getBaseContextFromMsgSpec();
        // Finnish DocRefIDs need Crypto Users with exactly one asset and transaction type
        if (getCurrentScope() == CarfReportingScope.FI && CarfFinlandSplit.countUsersToSplit(getRoot()) > 0) {
            setRoot(CarfFinlandSplit.split(getRoot(), this));
        }
        List<CarfBodyTreeItem> bodyListItems = ((CarfRootTreeItem) reportTree.getRoot()).getCarfBodyList();
        int rcaspNo = 0;
        int userNo = 0;
        for (CarfBodyTreeItem item : bodyListItems) {
            Optional<RCASP> rcasp = item.getOptionalRCASP();
            if (rcasp.isPresent()) {
                rcaspNo++;
                rcasp.get().setDocRefID(docRefID(RefType.FI, rcasp.get(), rcaspNo));
            }
            for (CryptoUser user : cryptoUsers(item)) {
                userNo++;
                user.setDocRefID(docRefID(RefType.AR, user, userNo));
            }
        } /* end of for-loop */
    }

    /** The Crypto Users of a CARF body, in tree order. */
    private static List<CryptoUser> cryptoUsers(CarfBodyTreeItem body) {
        List<CryptoUser> users = new ArrayList<>();
        Optional<CryptoUsersRootTreeItem> root = body.getCryptoUsersRootTreeItem();
        if (root.isPresent()) {
            for (CryptoUserTreeItem userItem : root.get().getCryptoUsersTreeItem()) {
                if (Objects.nonNull(userItem.getInternalValue())) {
                    users.add(userItem.getInternalValue());
                }
            }
        }
        return users;
    }

    /** DocRefID of an RCASP (RefType.FI) or Crypto Users record (RefType.AR) with its running number. */
    private String docRefID(RefType refType, ReportItem item, int runningNumber) {
        ReferenceIDContext baseContext = getBaseContextFromMsgSpec();
        ReferenceIDContext context = refType == RefType.FI ? ReferenceIDContext.createForFI(baseContext)
                : ReferenceIDContext.createForAR(baseContext);
        context.setCurrentItem(item);
        context.setRunningNumber(runningNumber);
        DocRefIDGenerator generator = refType == RefType.FI ? getRepFIDocRefIDGenerator() : getAccountDocRefIDGenerator();
        return generator.apply(context);
    }

    /** DocRefID for the RCASP; its running number is its position among the RCASPs of the tree. */
    public String generateDocRefID(RCASP rcasp) {
        int number = 1;
        for (CarfBodyTreeItem body : getRoot().getCarfBodyList()) {
            if (body.getOptionalRCASP().map(r -> r == rcasp).orElse(false)) {
                break;
            }
            number += body.getOptionalRCASP().isPresent() ? 1 : 0;
        }
        return docRefID(RefType.FI, rcasp, number);
    }

    /** DocRefID for a Crypto Users record; its running number is its position among all Crypto Users. */
    public String generateDocRefID(CryptoUser cryptoUser) {
        int number = 0;
        for (CarfBodyTreeItem body : getRoot().getCarfBodyList()) {
            for (CryptoUser user : cryptoUsers(body)) {
                number++;
                if (user == cryptoUser) {
                    return docRefID(RefType.AR, cryptoUser, number);
                }
            }
        }
        return docRefID(RefType.AR, cryptoUser, number + 1);
    }

    /** Sets the DocTypeIndic of every Crypto Users record. */
    public void updateAllCryptoUserDocType(OECDDocTypeIndicEnumType docType) {
        for (CarfBodyTreeItem body : getRoot().getCarfBodyList()) {
            for (CryptoUser user : cryptoUsers(body)) {
                user.setDocType(docType);
            }
        }
    }

    /** The reporting scope of the configuration selected in the dashboard; null if none is selected. */
    public CarfReportingScope getCurrentScope() {
        // The selected name is the scope key, so the scope changes with the combo box.
        return CarfReportingScope.fromKey(countryCodeComboBox.getSelectionModel().getSelectedItem());
    }

    /** Called by the tree items when children were added or removed. */
    public void childrenChanged(AbstractTreeItem<?> treeItem) {
        // Recounts the labels from the whole tree after every structural change.
        dataChanged.set(true);
        calculateAllLabels();
    }

    /** The tree now matches a saved or exported file. */
    public void markDataSaved() {
        dataChanged.set(false);
    }

    /**
     * Validates the report before an export; with findings the user decides whether to export
     * anyway.
     */
    public boolean approveExport() {
        // Uses the same configuration and scope as validateReport. CarfExportPrecheck decides, and
        // manager::askExportAnyway is the callback it is given for asking the user.
        ValidationContext validationContext = new ValidationContext();
        validationContext.setCarfConfiguration(getCurrentValidatorCountry());
        return CarfExportPrecheck.approve(CarfValidatorFactory.createValidator(getCurrentScope()), getRoot(),
                validationContext, errorBus, manager::askExportAnyway);
    }

    /**
     * (Re)starts the periodic auto-save of changed work with the period and folder of the current
     * configuration; stops it when auto-save is disabled there.
     */
    public void restartAutoSave() {
        // Any running timeline is stopped first, so repeated calls never leave two timers running
        // and a disabled configuration leaves none.
        if (Objects.nonNull(autoSaveTimeline)) {
            autoSaveTimeline.stop();
            autoSaveTimeline = null;
        }
        CarfConfiguration configuration = getCurrentValidatorCountry();
        if (Objects.isNull(configuration) || !configuration.isAutoSaveEnabled()) {
            return;
        }
        String folder = configuration.getWorkingFolder();
        // A missing or blank folder falls back to the user's home directory; the folder is set
        // even when the period below turns out to be unusable.
        autoSaveStore.setFolder(new File(Objects.isNull(folder) || folder.trim().isEmpty()
                ? System.getProperty("user.home") : folder.trim()));
        int seconds;
        try {
            // A period such as " 300 " means every 300 seconds. A non-numeric or null value throws
            // a RuntimeException that is caught here, and no timer is started.
            seconds = Integer.parseInt(configuration.getAutoSavePeriodSeconds().trim());
        } catch (RuntimeException e) {
            logger.error("Invalid auto-save period: " + configuration.getAutoSavePeriodSeconds());
            return;
        }
        if (seconds <= 0) {
            return;
        }
        // KeyFrame handlers run on the JavaFX application thread, so autoSave reads the tree on
        // the same thread as the UI.
        autoSaveTimeline = new Timeline(new KeyFrame(Duration.seconds(seconds), event -> autoSave()));
        autoSaveTimeline.setCycleCount(Animation.INDEFINITE);
        autoSaveTimeline.play();
    }

    /** Writes the work to the auto-save file when it holds unsaved changes. */
    private void autoSave() {
        // The flag is not cleared after writing, so every tick writes again until the work is
        // saved or loaded. A failed write is only logged and the timer keeps running.
        if (dataChanged.get()) {
            try {
                autoSaveStore.write(createWorkingItem());
            } catch (Exception e) {
                logger.error("CARF auto-save failed", e);
            }
        }
    }

    /** Stops the auto-save and releases the auto-save file of this instance. */
    public void shutdownAutoSave() {
        // Stops the timer before closing the store, so no tick can write to a closed store.
        if (Objects.nonNull(autoSaveTimeline)) {
            autoSaveTimeline.stop();
            autoSaveTimeline = null;
        }
        autoSaveStore.close();
    }

    /**
     * Serialises the tree in work-file form together with the selected validator country; loadWork
     * restores both.
     */
    private CARF_WorkingItem createWorkingItem() {
        CARF_WorkingItem workingItem = new CARF_WorkingItem();
        workingItem.setCarfXML(CarfTreeToXMLConverter.forWorkFile().apply(getRoot()));
        workingItem.setValidatorCountry(countryCodeComboBox.getSelectionModel().getSelectedItem());
        return workingItem;
    }

    public CarfRootTreeItem getRoot() {
        return (CarfRootTreeItem) reportTree.getRoot();
    } /* end of getRoot() */

    public String getCurrentValidatorCountryAsString() {
        return Optional.ofNullable(countryCodeComboBox.getSelectionModel().getSelectedItem())
                .orElse("No country validator selected");
    } /* end of getCurrentValidatorCountryAsString() */

    /**
     * Turns the loaded report into a correction (or deletion) of it: every record refers to its
     * former DocRefID and MessageRefID, gets the DocTypeIndic and new reference IDs; the message
     * becomes a CARF702 (corrections/deletions).
     */
    public void generateCorrectedReport(OECDDocTypeIndicEnumType docTypeIndic) {
        // Captured before generateMessageRefID below replaces the MessageRefID. Without a
        // MessageSpec it is null, and no new MessageRefID is generated.
        String previousMessageRefID = getRoot().getOptionalMessageSpec().map(MessageSpec::getMessageRefId).orElse(null);
        for (CarfBodyTreeItem body : getRoot().getCarfBodyList()) {
            // Gathers the body's Crypto Users first and then its RCASP, if any.
            List<Correctable> records = new ArrayList<>(cryptoUsers(body));
            body.getOptionalRCASP().ifPresent(records::add);
            for (Correctable record : records) {
                // The current DocRefID is copied before generateDocRefIDs overwrites it.
                record.setCorrectedDocRefID(record.getDocRefID());
                record.setCorrectedMessageRefID(previousMessageRefID);
                record.setDocType(docTypeIndic);
            }
        }
        getRoot().getOptionalMessageSpec().ifPresent(spec -> {
            spec.setDocType(docTypeIndic);
            spec.setMessageTypeIndic(CarfMessageTypeIndicEnumType.CARF_702);
        });
        // The MessageRefID comes first, because each DocRefID is built from a context that
        // includes the current MessageRefID.
        generateMessageRefID();
        generateDocRefIDs();
        dataChanged.set(true);
    }

    /**
     * A null file returns false and keeps the previous workFile.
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
        // A missing file only logs an error and returns false, without a notification to the user.
        if ((Objects.isNull(workFile) != true) && (workFile.exists() == true)) {
            logger.debug("Loading work items from file: " + workFile.getAbsolutePath());
            try {
                CARF_WorkingItem workingItem = CARF_WorkingItem.load(workFile);
                // The saved validator country is selected before the tree is built from the XML by
                // a converter that gets this presenter.
                setCurrentValidatorCountry(workingItem.getValidatorCountry());
                CarfXMLToTreeConverter converter = new CarfXMLToTreeConverter(this);
                CarfRootTreeItem root = converter.applyXML(workingItem.getCarfXML());
                // On a read problem the notification shows it and the current tree stays, although
                // the country selection has already been switched.
                if (Objects.nonNull(converter.getReadProblem())) {
                    manager.showNotification("Load CARF work item", "File not loaded:\n" + workFile.getAbsolutePath()
                            + "\n" + converter.getReadProblem(), false);
                    return false;
                }
                setRoot(root);
                // The loaded tree matches the file, so auto-save has nothing to write until the
                // next change.
                markDataSaved();
                return true;
            } catch (Exception e) {
                // Any failure while loading or converting is logged and reported, and the method
                // returns false.
                logger.error("Cannot load work item " + workFile.getAbsolutePath(), e);
                manager.showNotification("Load CARF work item", "File not loaded:\n" + workFile.getAbsolutePath(), false);
                return false;
            }
        } else {
            logger.error("work file parameter was null or file does not exist");
            return false;
        } /* end of else */
    } /* end of loadWork() */

} /* end of class DashboardPresenter */
