/*
 * Holds one reporting entity record as JavaFX properties: document reference fields, a document
 * type and nexus data. The reference and doc-type accessors implement Correctable, so code that
 * works with correctable items can read and set them without knowing the concrete class.
 * matchesFilter gathers the references and the value() strings of the enum fields that are set. It
 * passes them to ReportItem.matches, which skips the null entries.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.CountryCodeType;
import ch.section11.tr.carf.NexusEnumType;
import ch.section11.tr.carf.OECDDocTypeIndicEnumType;

import java.util.Arrays;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class RCASP extends ReportItem implements Correctable
{

    /**
     * The three reference strings start empty rather than null, while docType and the nexus fields
     * start null until set.
     */
    private final StringProperty docRefID = new SimpleStringProperty("");
    private final StringProperty correctedDocRefID = new SimpleStringProperty("");
    private final StringProperty correctedMessageRefID = new SimpleStringProperty("");
    private final ObjectProperty<OECDDocTypeIndicEnumType> docType = new SimpleObjectProperty<>();
    /**
     * otherNexusType uses the same enum type as nexus and has its own country, so the two nexus
     * choices are stored and searched independently.
     */
    private final ObjectProperty<NexusEnumType> nexus = new SimpleObjectProperty<>();
    private final ObjectProperty<NexusEnumType> otherNexusType = new SimpleObjectProperty<>();
    private final ObjectProperty<CountryCodeType> otherNexusTypeCountry = new SimpleObjectProperty<>();

    public RCASP()
    {
        // Sets the type label reported by getType; the id comes from ReportItem as a random UUID.
        this.setType("RCASP");
    }

    @Override
    public String getDocRefID()
    {
        return this.docRefID.get();
    }

    @Override
    public StringProperty docRefIDProperty()
    {
        return this.docRefID;
    }

    @Override
    public void setDocRefID(String docRefID)
    {
        this.docRefID.set(docRefID);
    }

    @Override
    public String getCorrectedDocRefID()
    {
        return this.correctedDocRefID.get();
    }

    @Override
    public StringProperty correctedDocRefIDProperty()
    {
        return this.correctedDocRefID;
    }

    @Override
    public void setCorrectedDocRefID(String correctedDocRefID)
    {
        this.correctedDocRefID.set(correctedDocRefID);
    }

    @Override
    public String getCorrectedMessageRefID()
    {
        return this.correctedMessageRefID.get();
    }

    @Override
    public StringProperty correctedMessageRefIDProperty()
    {
        return this.correctedMessageRefID;
    }

    @Override
    public void setCorrectedMessageRefID(String correctedMessageRefID)
    {
        this.correctedMessageRefID.set(correctedMessageRefID);
    }

    @Override
    public OECDDocTypeIndicEnumType getDocType()
    {
        return this.docType.get();
    }

    @Override
    public ObjectProperty<OECDDocTypeIndicEnumType> docTypeProperty()
    {
        return this.docType;
    }

    @Override
    public void setDocType(OECDDocTypeIndicEnumType docType)
    {
        this.docType.set(docType);
    }

    public NexusEnumType getNexus()
    {
        return this.nexus.get();
    }

    public ObjectProperty<NexusEnumType> nexusProperty()
    {
        return this.nexus;
    }

    /**
     * Stores whatever is passed, including null, which clears the nexus and removes it from the
     * searched values.
     */
    public void setNexus(NexusEnumType nexusType)
    {
        this.nexus.set(nexusType);
    }

    public NexusEnumType getOtherNexusType()
    {
        return this.otherNexusType.get();
    }

    public ObjectProperty<NexusEnumType> otherNexusTypeProperty()
    {
        return this.otherNexusType;
    }

    public void setOtherNexusType(NexusEnumType nexusType)
    {
        this.otherNexusType.set(nexusType);
    }

    public CountryCodeType getOtherNexusTypeCountry()
    {
        return this.otherNexusTypeCountry.get();
    }

    public ObjectProperty<CountryCodeType> otherNexusTypeCountryProperty()
    {
        return this.otherNexusTypeCountry;
    }

    public void setOtherNexusTypeCountry(CountryCodeType nexusCCType)
    {
        this.otherNexusTypeCountry.set(nexusCCType);
    }

    @Override
    public boolean matchesFilter(String filter)
    {
        // Arrays.asList accepts the null placeholders for unset enums, and matches ignores them,
        // so an item with only docRefID "REF-7" matches the filter "ref" but not "xyz".
        // correctedMessageRefID is not among the searched values.
        return matches(filter, Arrays.asList(
                getDocRefID(),
                getCorrectedDocRefID(),
                (getNexus() != null) ? getNexus().value() : null,
                (getOtherNexusType() != null) ? getOtherNexusType().value() : null,
                (getOtherNexusTypeCountry() != null) ? getOtherNexusTypeCountry().value() : null,
                (getDocType() != null) ? getDocType().value() : null));
    }

}
