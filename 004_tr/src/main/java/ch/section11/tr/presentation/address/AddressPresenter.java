/*
 * Backs a nine-field address form. setAddress or setCrsAddress copies an address object into the
 * text fields, and getAddress or getCrsAddress build a new object from the current field text
 * through the injected Fatca2Utils or Crs3Utils helper. Every field edit marks the form changed
 * through the inherited setChanged, and loading an address or wiring the close button clears that
 * flag. City is mandatory: it is tinted while empty, and isValid reports an error when any field
 * holds text but city is blank. getNameForTooltip joins the non-empty fields into a multi-line
 * summary.
 */
package ch.section11.tr.presentation.address;

import ch.section11.tr.Manager;
import ch.section11.tr.Validateable;
import ch.section11.tr.crs3.Crs3Utils;
import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.fatcaxml2.AddressFixType;
import ch.section11.tr.presentation.AbstractPresenter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressPresenter extends AbstractPresenter implements Initializable, Validateable {

    final static Logger logger              = LoggerFactory.getLogger( AddressPresenter.class );

    @FXML
    private TextField   cityTF;

    @FXML
    private TextField   streetTF;

    @FXML
    private TextField   poBoxTF;

    @FXML
    private TextField   postCodeTF;

    @FXML
    private TextField   buildingIdentifierTF;

    @FXML
    private TextField   suiteIdentifierTF;

    @FXML
    private TextField   floorIdentifierTF;

    @FXML
    private TextField   countrySubentityTF;

    @FXML
    private TextField   districtNameTF;

    @Inject
    Manager             manager;

    /**
     * Builds the fatca2 AddressFixType from the field texts in fillAddress.
     */
    @Inject
    Fatca2Utils         utils;

    /**
     * Builds the crs3 AddressFixType from the same field texts in fillCrsAddress.
     */
    @Inject
    Crs3Utils            crsUtils;

    /**
     * Holds the object last loaded by setAddress or last built by getAddress; setValues reads it
     * before crsAddress.
     */
    private AddressFixType address              = null;

    private ch.section11.tr.crs3.AddressFixType    crsAddress    = null;

    
    @FXML
    private Button      closeBT;

    @Override
    public void initialize( URL location, ResourceBundle resources ) {

        // The listener only reacts to later text changes, so the empty city field is tinted here
        // once at start.
        addListener();
        cityTF.setStyle( "-fx-background-color: #DB5427" );
    }

    private void addListener() {

        // City is mandatory: highlight the field while it is empty
        cityTF.textProperty().addListener( ( observable, oldValue, newValue ) -> {

            // A change in letter case alone, such as "bern" to "Bern", skips the restyle; that is
            // harmless because emptiness cannot differ.
            if( Objects.nonNull( newValue ) ) {
                if( !newValue.equalsIgnoreCase( oldValue ) ) {
                    if( newValue.isEmpty() )
                        cityTF.setStyle( "-fx-background-color: #DB5427" );
                    else
                        cityTF.setStyle( "-fx-background-color: #FEFEFE" );
                }
            }
            // Runs even when the style branch is skipped, so any text change marks the form
            // changed.
            handleChange();
        } );

        streetTF.textProperty().addListener( ( observable, oldValue, newValue ) -> {
            handleChange();
        } );

        districtNameTF.textProperty().addListener( ( observable, oldValue, newValue ) -> {
            handleChange();
        } );

        poBoxTF.textProperty().addListener( ( observable, oldValue, newValue ) -> {
            handleChange();
        } );

        postCodeTF.textProperty().addListener( ( observable, oldValue, newValue ) -> {
            handleChange();
        } );

        buildingIdentifierTF.textProperty().addListener( ( observable, oldValue, newValue ) -> {
            handleChange();
        } );

        suiteIdentifierTF.textProperty().addListener( ( observable, oldValue, newValue ) -> {
            handleChange();
        } );

        floorIdentifierTF.textProperty().addListener( ( observable, oldValue, newValue ) -> {
            handleChange();
        } );

        countrySubentityTF.textProperty().addListener( ( observable, oldValue, newValue ) -> {
            handleChange();
        } );
    }

    /**
     * Each of the nine field listeners calls this, including changes made by setValues and
     * clearForm.
     */
    public void handleChange() {

        setChanged( true );
    }

    @Override
    public void setCloseButtonListener( EventHandler<ActionEvent> eventHandler ) {

        closeBT.setOnAction( eventHandler );
        // Resets the flag after wiring, so the form counts as unchanged until the next edit.
        setChanged( false );
    }

    /**
     * Each setText fires the field listeners and sets the changed flag, so callers must clear it
     * afterwards, as setAddress and setCrsAddress do.
     */
    private void setValues() {

        if( address != null ) {
            buildingIdentifierTF.setText( maskNull( address.getBuildingIdentifier() ) );
            cityTF.setText( maskNull( address.getCity() ) );
            countrySubentityTF.setText( maskNull( address.getCountrySubentity() ) );
            districtNameTF.setText( maskNull( address.getDistrictName() ) );
            floorIdentifierTF.setText( maskNull( address.getFloorIdentifier() ) );
            poBoxTF.setText( maskNull( address.getPOB() ) );
            postCodeTF.setText( maskNull( address.getPostCode() ) );
            streetTF.setText( maskNull( address.getStreet() ) );
            suiteIdentifierTF.setText( maskNull( address.getSuiteIdentifier() ) );
        }
        // When both objects are set, the CRS values are written second and overwrite the fatca2
        // values in every field.
        if( Objects.nonNull( crsAddress ) ) {
            buildingIdentifierTF.setText( maskNull( crsAddress.getBuildingIdentifier() ) );
            cityTF.setText( maskNull( crsAddress.getCity() ) );
            countrySubentityTF.setText( maskNull( crsAddress.getCountrySubentity() ) );
            districtNameTF.setText( maskNull( crsAddress.getDistrictName() ) );
            floorIdentifierTF.setText( maskNull( crsAddress.getFloorIdentifier() ) );
            poBoxTF.setText( maskNull( crsAddress.getPOB() ) );
            postCodeTF.setText( maskNull( crsAddress.getPostCode() ) );
            streetTF.setText( maskNull( crsAddress.getStreet() ) );
            suiteIdentifierTF.setText( maskNull( crsAddress.getSuiteIdentifier() ) );
        }
    }

    /**
     * Clearing fires the listeners too, so the form becomes changed and the city field turns back
     * to the warning colour.
     */
    @Override
    public void clearForm() {

        streetTF.clear();
        cityTF.clear();
        buildingIdentifierTF.clear();
        countrySubentityTF.clear();
        districtNameTF.clear();
        floorIdentifierTF.clear();
        poBoxTF.clear();
        postCodeTF.clear();
        suiteIdentifierTF.clear();
    }

    @FXML
    private void handleClearClick() {

        clearForm();
    }

    /**
     * Replaces the address field on each call, discarding any object passed earlier to setAddress.
     */
    private void fillAddress() {

        String street           = streetTF.getText();
        String poBox            = poBoxTF.getText();
        String postCode         = postCodeTF.getText();

        String buildingIdentifier   = buildingIdentifierTF.getText();
        String suiteIdentifier      = suiteIdentifierTF.getText();
        String floorIdentifier      = floorIdentifierTF.getText();
        String countrySubentity     = countrySubentityTF.getText();

        String city             = cityTF.getText();
        String districtName     = districtNameTF.getText();

        address = utils.generateFixAddressType( street, poBox, postCode, buildingIdentifier, suiteIdentifier, floorIdentifier, countrySubentity, city, districtName );
    }
    private void fillCrsAddress() {

        String street           = streetTF.getText();
        String poBox            = poBoxTF.getText();
        String postCode         = postCodeTF.getText();

        String buildingIdentifier   = buildingIdentifierTF.getText();
        String suiteIdentifier      = suiteIdentifierTF.getText();
        String floorIdentifier      = floorIdentifierTF.getText();
        String countrySubentity     = countrySubentityTF.getText();

        String city             = cityTF.getText();
        String districtName     = districtNameTF.getText();

        crsAddress = crsUtils.generateFixAddressType( street, poBox, postCode, buildingIdentifier, suiteIdentifier, floorIdentifier, countrySubentity, city, districtName );
    }

    /**
     * Always rebuilds from the fields, so the result reflects user edits rather than the object
     * given to setAddress.
     */
    public AddressFixType getAddress() {

        fillAddress();
        return address;
    }

    public ch.section11.tr.crs3.AddressFixType getCrsAddress() {

        fillCrsAddress();
        return crsAddress;
    }

    /**
     * crsAddress is left as it was, so if one was loaded before, setValues rewrites the fields
     * from it after this address.
     */
    public void setAddress( AddressFixType address ) {

        this.address = address;
        setValues();
        setChanged( false );
    }

    public void setCrsAddress( ch.section11.tr.crs3.AddressFixType address ) {

        this.crsAddress = address;
        setValues();
        setChanged( false );
    }

    /**
     * True as soon as any of the nine fields has non-empty text; whitespace counts, so a single
     * space in street makes this true.
     */
    @Override
    public boolean containsData() {

        boolean containsData = false;

        containsData = containsData || !streetTF.getText().isEmpty();
        containsData = containsData || !cityTF.getText().isEmpty();
        containsData = containsData || !buildingIdentifierTF.getText().isEmpty();
        containsData = containsData || !countrySubentityTF.getText().isEmpty();
        containsData = containsData || !districtNameTF.getText().isEmpty();
        containsData = containsData || !floorIdentifierTF.getText().isEmpty();
        containsData = containsData || !poBoxTF.getText().isEmpty();
        containsData = containsData || !postCodeTF.getText().isEmpty();
        containsData = containsData || !suiteIdentifierTF.getText().isEmpty();

        return containsData;
    }

    /**
     * An empty form is valid. For example, postCode "8000" with an empty city adds one message and
     * returns false.
     */
    @Override
    public boolean isValid( List<String> errors ) {

        boolean retVal = true;

        // With a null list the message goes into a local list that is then dropped, but the
        // boolean result is still correct.
        if( Objects.isNull( errors ) )
            errors = new ArrayList<String>();
        
        if( containsData() ) {

            if( cityTF.getText().isEmpty() ) {

                errors.add( "Fix address contains data, but mandatory field CITY is not set" );
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Leaves button styling unchanged for this presenter.
     */
    @Override
    protected void setButtonStyleClassManaged( Button closeBT2, Validateable addressPresenter ) {
    }

    /**
     * Lines run building, suite, floor, PO box, street, subentity, district, post code, city,
     * skipping empty fields. For example, street "Main 1", post code "8000" and city "Bern" give
     * "Main 1\n8000\nBern".
     */
    public Tooltip getNameForTooltip() {

        String street           = streetTF.getText();
        String poBox            = poBoxTF.getText();
        String postCode         = postCodeTF.getText();

        String buildingIdentifier   = buildingIdentifierTF.getText();
        String suiteIdentifier      = suiteIdentifierTF.getText();
        String floorIdentifier      = floorIdentifierTF.getText();
        String countrySubentity     = countrySubentityTF.getText();

        String city             = cityTF.getText();
        String districtName     = districtNameTF.getText();

        StringBuilder retVal = new StringBuilder();

        if( !Crs3Utils.isNullOrEmpty( buildingIdentifier ) )
            retVal.append( buildingIdentifier + "\n" );
        if( !Crs3Utils.isNullOrEmpty( suiteIdentifier ) )
            retVal.append( suiteIdentifier + "\n" );
        if( !Crs3Utils.isNullOrEmpty( floorIdentifier ) )
            retVal.append( floorIdentifier + "\n" );
        if( !Crs3Utils.isNullOrEmpty( poBox ) )
            retVal.append( poBox + "\n" );
        if( !Crs3Utils.isNullOrEmpty( street ) )
            retVal.append( street + "\n" );
        if( !Crs3Utils.isNullOrEmpty( countrySubentity ) )
            retVal.append( countrySubentity + "\n" );
        if( !Crs3Utils.isNullOrEmpty( districtName ) )
            retVal.append( districtName + "\n" );
        if( !Crs3Utils.isNullOrEmpty( postCode ) )
            retVal.append( postCode + "\n" );
        // City gets no newline, so when city is empty the text ends with a trailing newline from
        // the last field present.
        if( !Crs3Utils.isNullOrEmpty( city ) )
            retVal.append( city );

        return new Tooltip( retVal.toString() );
    }
}
