/*
 * Flattens CARF model objects into ordered lists of element-path and text pairs, one per non-empty
 * string. Each public of overload handles one model type and passes its fields to private helpers
 * that build paths from a prefix, such as "Address/City". All of them funnel through add, which
 * drops null and empty text. A null argument gives an empty list: for a transaction that is the
 * shared immutable empty list, for the others a new ArrayList. Additional names and addresses
 * reuse the same field paths under ADDITIONAL_NAME or ADDITIONAL_ADDRESS as prefix.
 */
package ch.section11.tr.validator.carf;

import ch.section11.tr.carf.model.Address;
import ch.section11.tr.carf.model.Correctable;
import ch.section11.tr.carf.model.IIN;
import ch.section11.tr.carf.model.IN;
import ch.section11.tr.carf.model.Individual;
import ch.section11.tr.carf.model.MessageSpec;
import ch.section11.tr.carf.model.OrganisationParty;
import ch.section11.tr.carf.model.RelevantTransaction;
import ch.section11.tr.carf.model.TIN;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class CarfTextValues {

    /**
     * These prefixes set extra values apart from the main ones, e.g. "Name (additional)/LastName"
     * against "Name/LastName".
     */
    public static final String ADDITIONAL_NAME = "Name (additional)";
    public static final String ADDITIONAL_ADDRESS = "Address (additional)";

    private CarfTextValues() {
    }

    /**
     * Order follows the calls: sending entity IN, warning, contact, message ref id; any null or
     * empty one is left out.
     */
    public static List<Value> of(MessageSpec msgSpec) {
        List<Value> out = new ArrayList<>();
        if (msgSpec != null) {
            add(out, "SendingEntityIN", msgSpec.getSendingCompanyIN());
            add(out, "Warning", msgSpec.getWarning());
            add(out, "Contact", msgSpec.getContact());
            add(out, "MessageRefId", msgSpec.getMessageRefId());
        }
        return out;
    }

    public static List<Value> of(Correctable correctable) {
        List<Value> out = new ArrayList<>();
        if (correctable != null) {
            add(out, "DocSpec/DocRefId", correctable.getDocRefID());
            add(out, "DocSpec/CorrMessageRefId", correctable.getCorrectedMessageRefID());
            add(out, "DocSpec/CorrDocRefId", correctable.getCorrectedDocRefID());
        }
        return out;
    }

    /**
     * Order is TINs, IINs, main name, each additional name, address with its extras, then birth
     * place. Example: FirstName "Anna", empty LastName and middle names ["B", null] give only
     * Name/FirstName=Anna and Name/MiddleName=B.
     */
    public static List<Value> of(Individual individual) {
        List<Value> out = new ArrayList<>();
        if (individual != null) {
            tins(out, individual.getTinList());
            iins(out, individual.getIinList());
            name(out, "Name", individual);
            for (Individual extra : individual.getAdditionalNames()) {
                name(out, ADDITIONAL_NAME, extra);
            }
            // The individual itself is passed as the address source, so its main address fields
            // and each additional address are read from it.
            address(out, individual);
            add(out, "BirthPlace/City", individual.getBirtCity());
            add(out, "BirthPlace/CitySubentity", individual.getBirtCitySubentity());
            add(out, "BirthPlace/CountryInfo/FormerCountryName", individual.getFormerCountryName());
        }
        return out;
    }

    public static List<Value> of(OrganisationParty organisation) {
        List<Value> out = new ArrayList<>();
        if (organisation != null) {
            tins(out, organisation.getTinList());
            // Null entries are skipped; every present identifier gets the same element "IN", so
            // three identifiers give three "IN" values.
            for (IN in : organisation.getInList()) {
                if (in != null) {
                    add(out, "IN", in.getValue());
                }
            }
            iins(out, organisation.getIinList());
            add(out, "Name", organisation.getLegalName());
            address(out, organisation);
        }
        return out;
    }

    public static List<Value> of(RelevantTransaction rt) {
        if (rt == null) {
            return Collections.emptyList();
        }
        List<Value> out = new ArrayList<>();
        add(out, "CryptoAsset", rt.getCryptoAsset());
        return out;
    }

    private static void name(List<Value> out, String prefix, Individual individual) {
        if (individual == null) {
            return;
        }
        add(out, prefix + "/PrecedingTitle", individual.getPrecedingTitle());
        addAll(out, prefix + "/Title", individual.getTitleList());
        add(out, prefix + "/FirstName", individual.getFirstName());
        addAll(out, prefix + "/MiddleName", individual.getMiddleNameList());
        add(out, prefix + "/NamePrefix", individual.getNamePrefix());
        add(out, prefix + "/LastName", individual.getLastName());
        addAll(out, prefix + "/GenerationIdentifier", individual.getGenerationIdentifierList());
        addAll(out, prefix + "/Suffix", individual.getSuffixList());
        add(out, prefix + "/GeneralSuffix", individual.getGeneralSuffix());
    }

    /**
     * Callers here only pass a party already checked for null; null entries in the additional list
     * are skipped by addressFields.
     */
    private static void address(List<Value> out, Address address) {
        addressFields(out, "Address", address);
        for (Address extra : address.getAdditionalAddresses()) {
            addressFields(out, ADDITIONAL_ADDRESS, extra);
        }
    }

    private static void addressFields(List<Value> out, String prefix, Address addressItem) {
        if (addressItem == null) {
            return;
        }
        add(out, prefix + "/Street", addressItem.getStreet());
        add(out, prefix + "/BuildingIdentifier", addressItem.getBuildingID());
        add(out, prefix + "/SuiteIdentifier", addressItem.getSuiteID());
        add(out, prefix + "/FloorIdentifier", addressItem.getFloorID());
        add(out, prefix + "/DistrictName", addressItem.getDistrict());
        add(out, prefix + "/POB", addressItem.getPob());
        add(out, prefix + "/PostCode", addressItem.getPostCode());
        add(out, prefix + "/City", addressItem.getCity());
        add(out, prefix + "/CountrySubentity", addressItem.getCountrySubentity());
        add(out, prefix + "/AdditionalAddressInfo", addressItem.getAdditionalAddressInfo());
    }

    /**
     * Every TIN gets the plain element "TIN" with no index; null entries are skipped and empty
     * values are dropped by add.
     */
    private static void tins(List<Value> out, List<TIN> tins) {
        for (TIN tin : tins) {
            if (tin != null) {
                add(out, "TIN", tin.getValue());
            }
        }
    }

    private static void iins(List<Value> out, List<IIN> iins) {
        for (IIN iin : iins) {
            if (iin != null) {
                add(out, "IIN", iin.getValue());
            }
        }
    }

    /**
     * A null list adds nothing; each entry repeats the same element, so two titles give two Title
     * values.
     */
    private static void addAll(List<Value> out, String element, List<String> values) {
        if (values != null) {
            for (String v : values) {
                add(out, element, v);
            }
        }
    }

    /**
     * The single gate for all values: null and "" are dropped, but whitespace-only text such as "
     * " is kept.
     */
    private static void add(List<Value> out, String element, String text) {
        if (Objects.nonNull(text) && !text.isEmpty()) {
            out.add(new Value(element, text));
        }
    }

    /**
     * Immutable pair; its constructor is package-private, so values are only created within this
     * package.
     */
    public static final class Value {

        private final String element;
        private final String text;

        Value(String element, String text) {
            this.element = element;
            this.text = text;
        }

        public String getElement() {
            return element;
        }

        public String getText() {
            return text;
        }
    }
}
