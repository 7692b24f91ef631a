/*
 * Shows a dialog for matching SEI persons to FATCA account holder and substantial owner records.
 * Callers fill it through setSeiPersonList, setFatcaPersonList and setFatcaSubstownerPersonList.
 * The SEI account holder goes into one combo box, and the persons returned by
 * extractSEI503AccountHolder are split by type into an individual table and an organisation table.
 * Each table row is a PersonPair whose FATCA side is picked in a combo box inside the cell. After
 * the stage closes, callers read isSkipped and the getters. The setters need the controls that
 * FXML loading injects, so the view must be loaded first.
 */
package ch.section11.tr.presentation.sei.persupdater;

import ch.section11.sei.SEIPersonListHelper;
import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.fatca2.converter.FATCAAccountHolderTypeConverter;
import ch.section11.tr.fatca2.converter.FATCASubstantionOwnerConverter;
import ch.section11.tr.fatca2.converter.SEIPersonConverter;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;
import ch.section11.tr.presentation.AbstractPresenter;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.PersonTypeType;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersUpdaterPresenter extends AbstractPresenter implements Initializable {
	
	private static final Logger logger = LoggerFactory.getLogger(PersUpdaterView.class);
	
	// instance variables for graphical components
	
	@FXML
	private TableView<PersonPair> personIndiPairTableView;
	@FXML
	private TableColumn<PersonPair, PersonType> col_seiPersIndi;
	@FXML
	private TableColumn<PersonPair, SubstantialOwnerType> col_fatcaPersIndi;
	
	
	@FXML
	private Label info_LB;
	
	@FXML
	private TableView<PersonPair> personOrgaPairTableView;
	@FXML
	private TableColumn<PersonPair, PersonType> col_seiPersOrga;
	@FXML
	private TableColumn<PersonPair, SubstantialOwnerType> col_fatcaPersOrga;
	
	@FXML
	private ComboBox<PersonType> seiAccountHolder_CB;
	@FXML
	private ComboBox<AccountHolderType> fatcaAccountHolder_CB;
	
	// instance variables for data
	private final ObservableList<AccountHolderType> fatcaPersonList = FXCollections.observableArrayList();
	/**
	 * Shared by every combo box in the individual FATCA column, so replacing its contents changes
	 * the choices in all those cells at once.
	 */
	private final ObservableList<SubstantialOwnerType> fatcaIndiPersonList = FXCollections.observableArrayList();
	/**
	 * Plays the same role for the organisation FATCA column.
	 */
	private final ObservableList<SubstantialOwnerType> fatcaOrgaPersonList = FXCollections.observableArrayList();
	
	/**
	 * True until Replace passes its checks. Cancel and setFatcaPersonList set it back to true, so
	 * a dialog closed any other way than through Replace reports skipped, provided
	 * setFatcaPersonList ran before it was shown.
	 */
	private boolean skipped = true;
	
	private final SEIPersonListHelper seiPersonListHelper = new SEIPersonListHelper();
	
	
	@Inject
	Manager manager;
	
	public PersUpdaterPresenter() {
		super();
	}
	
	/**
	 * Both account holder getters return null when nothing is selected.
	 */
	public PersonType getSeiAccountHolder() {
		return seiAccountHolder_CB.getSelectionModel().getSelectedItem();
	}
	
	public AccountHolderType getFatcaAccountHolder() {
		return fatcaAccountHolder_CB.getSelectionModel().getSelectedItem();
	}
	
	/**
	 * Returns the table's own items list, so choices made in the cell combo boxes show up in it.
	 */
	public List<PersonPair> getOrganisationSubstantialOwnerPairs() {
		return personOrgaPairTableView.getItems();
	}
	
	public List<PersonPair> getIndividualSubstantialOwnerPairs() {
		return personIndiPairTableView.getItems();
	}
	
	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		initTable();
	}
	
	private void initTable() {
		
		initCols();
	}
	
	private void initCols() {
		//set account holder combo boxes
		seiAccountHolder_CB.setConverter(new SEIPersonConverter());
		fatcaAccountHolder_CB.setConverter(new FATCAAccountHolderTypeConverter());
		// Bound to fatcaPersonList, so setFatcaPersonList changes the choices without touching the
		// combo box itself.
		fatcaAccountHolder_CB.setItems(fatcaPersonList);
		
		//set sei name column
		col_seiPersIndi.setCellValueFactory(cellData -> {
			SimpleObjectProperty<PersonType> observable = new SimpleObjectProperty<>(
					cellData.getValue().getSeiPerson());
			return observable;
		});
		col_seiPersIndi.setCellFactory(col -> {
			
			TableCell<PersonPair, PersonType> cell = new TableCell<>();
			
			// The text follows the cell's item as cells are reused for other rows. For an ID of 17
			// it shows "17: " followed by the table name, and it is cleared when the item becomes
			// null.
			cell.itemProperty().addListener((observable, oldValue, newValue) -> {
				if (newValue != null) {
					cell.setText(newValue.getFISpecificPersonID() + ": " + newValue.getNameForTable());
				} else {
					cell.setText(null);
				}
			});
			return cell ;
		});

		//set fatca substowner column
		col_fatcaPersIndi.setCellValueFactory(cellData -> {
			SimpleObjectProperty<SubstantialOwnerType> observable = new SimpleObjectProperty<>(
					cellData.getValue().getSubstantialOwner());
			return observable;
		});
		

		col_fatcaPersIndi.setCellFactory(col -> {
			// Each cell gets its own combo box, but all of them share fatcaIndiPersonList.
			ComboBox<SubstantialOwnerType> comboBox = new ComboBox<>(fatcaIndiPersonList);
			comboBox.setConverter(new FATCASubstantionOwnerConverter());
			// Cells are reused for different rows, so the shown choice follows the row's owner.
			TableCell<PersonPair, SubstantialOwnerType> c = new TableCell<>() {
				@Override
				protected void updateItem(SubstantialOwnerType item, boolean empty) {
					super.updateItem(item, empty);
					comboBox.setValue(item);
				}
			};
			// Writes the user's choice into the row's PersonPair. Rows with no item are ignored.
			comboBox.setOnAction(event -> {
				TableRow<PersonPair> row = c.getTableRow();
				PersonPair currentPers = row.getItem();
				SubstantialOwnerType t = comboBox.getSelectionModel().getSelectedItem();
				
				if (currentPers != null) {
					currentPers.setSubstantialOwner(t);
				}
			});
			
			// The binding shows the combo box only in non-empty cells and keeps this true as cells
			// are reused.
			c.graphicProperty().bind(Bindings.when(c.emptyProperty()).then((Node) null).otherwise(comboBox));
			return c;
		});
		
		//set sei name column
		col_seiPersOrga.setCellValueFactory(cellData -> {
			SimpleObjectProperty<PersonType> observable = new SimpleObjectProperty<>(
					cellData.getValue().getSeiPerson());
			return observable;
		});
		col_seiPersOrga.setCellFactory(col -> {
			
			TableCell<PersonPair, PersonType> cell = new TableCell<>();
			
			cell.itemProperty().addListener((observable, oldValue, newValue) -> {
				if (newValue != null) {
					cell.setText(newValue.getFISpecificPersonID() + ": " + newValue.getNameForTable());
				} else {
					cell.setText(null);
				}
			});
			return cell ;
		});

		//set fatca substowner column
		col_fatcaPersOrga.setCellValueFactory(cellData -> {
			SimpleObjectProperty<SubstantialOwnerType> observable = new SimpleObjectProperty<>(
					cellData.getValue().getSubstantialOwner());
			return observable;
		});

		col_fatcaPersOrga.setCellFactory(col -> {
			// Same as the individual column, except the choices come from fatcaOrgaPersonList.
			ComboBox<SubstantialOwnerType> comboBox = new ComboBox<>(fatcaOrgaPersonList);
			comboBox.setConverter(new FATCASubstantionOwnerConverter());
			TableCell<PersonPair, SubstantialOwnerType> c = new TableCell<>() {
				@Override
				protected void updateItem(SubstantialOwnerType item, boolean empty) {
					super.updateItem(item, empty);
					comboBox.setValue(item);
				}
			};
			comboBox.setOnAction(event -> {
				TableRow<PersonPair> row = c.getTableRow();
				PersonPair currentPers = row.getItem();
				SubstantialOwnerType t = comboBox.getSelectionModel().getSelectedItem();
				
				if (currentPers != null) {
					currentPers.setSubstantialOwner(t);
				}
			});

			c.graphicProperty().bind(Bindings.when(c.emptyProperty()).then((Node) null).otherwise(comboBox));
			return c;
		});
	}
	
	@FXML
	void handleReplaceClick(ActionEvent event) {
		// The stage closes only when the checks pass. Clearing skipped tells callers to apply the
		// matching.
		if(doChecks()){
			skipped = false;
			closeStage(event);
		}
	}
	
	private boolean doChecks() {
		// Only the two account holder combo boxes must have a selection; substantial owner rows
		// may stay unmatched. On failure the warning appears and the dialog stays open.
		if (seiAccountHolder_CB.getSelectionModel().isEmpty() || fatcaAccountHolder_CB.getSelectionModel().isEmpty()){
			manager.showWarning("Validation Error", "Please match at least the account holder", "Errors", "SURE");
			return false;
		}
		return true;
	}
	
	@FXML
	void btnCancelClicked(ActionEvent event) {
		skipped = true;

		closeStage(event);
	}
	
	protected void closeStage(ActionEvent event) {
		// The stage is found through the window of the clicked node, so this works for any button
		// in this view's scene.
		Node source = (Node) event.getSource();
		Stage stage = (Stage) source.getScene().getWindow();
		stage.close();
	}
	
	public void setSeiPersonList(List<PersonType> newSeiPersonList) {
		// The PersonPair only holds the account holder. The SEI combo box gets exactly this one
		// entry, and it is selected.
		PersonPair pp = new PersonPair();
		pp.setSeiPerson(seiPersonListHelper.getAccountHolder(newSeiPersonList));
		seiAccountHolder_CB.getItems().clear();
		seiAccountHolder_CB.getItems().add(pp.getSeiPerson());
		seiAccountHolder_CB.getSelectionModel().selectFirst();

		// Both tables are cleared first, so repeated calls replace the rows instead of adding to
		// them.
		personIndiPairTableView.getItems().clear();
		personOrgaPairTableView.getItems().clear();
		List<PersonType> substOwnerList = seiPersonListHelper.extractSEI503AccountHolder(newSeiPersonList);
		// Each new pair starts with only its SEI side; the FATCA side is filled from the cell
		// combo box. Persons of any type other than INDIVIDUAL or ORGANISATION go into neither
		// table.
		substOwnerList.stream()
				.filter(p -> p.getPersonType().equals(PersonTypeType.INDIVIDUAL))
				.forEach(p -> {
					PersonPair pI = new PersonPair();
					pI.setSeiPerson(p);
					personIndiPairTableView.getItems().add(pI);
				});

		substOwnerList.stream()
				.filter(p -> p.getPersonType().equals(PersonTypeType.ORGANISATION))
				.forEach(p -> {
					PersonPair pO = new PersonPair();
					pO.setSeiPerson(p);
					personOrgaPairTableView.getItems().add(pO);
				});
	}
	
	public void setFatcaPersonList(List<AccountHolderType> newFatcaPersonList) {
		// Resets skipped so a reused dialog starts out unapplied. The first FATCA holder is
		// preselected; with an empty list nothing is selected, and doChecks will warn.
		skipped = true;
		fatcaPersonList.clear();
		fatcaPersonList.addAll(newFatcaPersonList);
		fatcaAccountHolder_CB.getSelectionModel().selectFirst();
	}
	
	public void setFatcaSubstownerPersonList(List<SubstantialOwnerType> newFatcaPersonList) {
		//split indi and orga person
		setFatcaIndiPersonList(newFatcaPersonList.stream().filter(p -> p.getIndividual() != null).collect(Collectors.toList()));
		setFatcaOrgaPersonList(newFatcaPersonList.stream().filter(p -> p.getOrganisation() != null).collect(Collectors.toList()));
	}
	
	public void setFatcaIndiPersonList(List<SubstantialOwnerType> newFatcaPersonList) {
		// Clearing and refilling keeps the same list instance that the combo boxes are bound to.
		fatcaIndiPersonList.clear();
		fatcaIndiPersonList.addAll(newFatcaPersonList);
	}
	public void setFatcaOrgaPersonList(List<SubstantialOwnerType> newFatcaPersonList) {
		fatcaOrgaPersonList.clear();
		fatcaOrgaPersonList.addAll(newFatcaPersonList);
	}

	@Override
	protected void setButtonStyleClassManaged(Button button, Validateable validator) {

	}

	@Override
	public void setCloseButtonListener(EventHandler<ActionEvent> eventHandler) {

	}

	@Override
	public void clearForm() {

	}

	/**
	 * Read by callers after the dialog has closed.
	 */
	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}
}
