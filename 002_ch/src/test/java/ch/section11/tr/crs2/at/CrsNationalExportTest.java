package ch.section11.tr.crs2.at;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.stream.ATStreamHelper;
import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.DocSpecType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MessageTypeEnumType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.crs.OrganisationINType;
import ch.section11.tr.crs.PersonPartyType;
import ch.section11.tr.crs.at.ATCRS2Utils;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AT CRS export: a CRS report written by ATStreamHelper as Crs_National 2.0 with its
 * Info_Daten, checked against Crs_National_v2.0.xsd and read back by ATCRS2Utils.
 */
class CrsNationalExportTest {

    private static final String FASTNR_FON_TN = "123456789";
    private static final String FASTNR_FI = "987654321";

    @TempDir
    Path tmp;

    private static AddressType address(ObjectFactory oFac, CountryCodeType country, String free) {
        AddressType address = oFac.createAddressType();
        address.getContent().add(oFac.createAddressTypeCountryCode(country));
        address.getContent().add(oFac.createAddressTypeAddressFree(free));
        return address;
    }

    private static DocSpecType docSpec(ObjectFactory oFac, String docRefId) {
        DocSpecType docSpec = oFac.createDocSpecType();
        docSpec.setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_1);
        docSpec.setDocRefId(docRefId);
        return docSpec;
    }

    private static CRSOECD report() throws Exception {
        DatatypeFactory dates = DatatypeFactory.newInstance();
        ObjectFactory oFac = new ObjectFactory();
        MessageSpecType spec = oFac.createMessageSpecType();
        spec.setSendingCompanyIN(FASTNR_FON_TN);
        spec.setTransmittingCountry(CountryCodeType.AT);
        spec.setReceivingCountry(CountryCodeType.AT);
        spec.setMessageType(MessageTypeEnumType.CRS);
        spec.setMessageRefId("AT2024AT987654321-0001");
        spec.setMessageTypeIndic(CrsMessageTypeIndicEnumType.CRS_701);
        spec.setReportingPeriod(dates.newXMLGregorianCalendar("2024-12-31"));

        CorrectableOrganisationPartyType fi = oFac.createCorrectableOrganisationPartyType();
        fi.getResCountryCode().add(CountryCodeType.AT);
        OrganisationINType in = oFac.createOrganisationINType();
        in.setValue(FASTNR_FI);
        in.setIssuedBy(CountryCodeType.AT);
        fi.getIN().add(in);
        NameOrganisationType fiName = oFac.createNameOrganisationType();
        fiName.setValue("Bank AG");
        fi.getName().add(fiName);
        fi.getAddress().add(address(oFac, CountryCodeType.AT, "Ring 1, 1010 Wien"));
        fi.setDocSpec(docSpec(oFac, "AT2024AT987654321-FI"));

        PersonPartyType person = oFac.createPersonPartyType();
        person.getResCountryCode().add(CountryCodeType.DE);
        NamePersonType name = oFac.createNamePersonType();
        name.setFirstName(oFac.createNamePersonTypeFirstName());
        name.getFirstName().setValue("Anna");
        name.setLastName(oFac.createNamePersonTypeLastName());
        name.getLastName().setValue("Muster");
        person.getName().add(name);
        person.getAddress().add(address(oFac, CountryCodeType.DE, "Hauptstrasse 1, Berlin"));
        AccountHolderType holder = oFac.createAccountHolderType();
        holder.setIndividual(person);
        CorrectableAccountReportType account = oFac.createCorrectableAccountReportType();
        account.setDocSpec(docSpec(oFac, "AT2024AT987654321-A1"));
        FIAccountNumberType number = oFac.createFIAccountNumberType();
        number.setValue("AT611904300234573201");
        account.setAccountNumber(number);
        account.setAccountHolder(holder);
        MonAmntType balance = oFac.createMonAmntType();
        balance.setValue(new BigDecimal("1500.00"));
        balance.setCurrCode(CurrCodeType.EUR);
        account.setAccountBalance(balance);

        CrsBodyType body = oFac.createCrsBodyType();
        body.setReportingFI(fi);
        CrsBodyType.ReportingGroup group = oFac.createCrsBodyTypeReportingGroup();
        group.getAccountReport().add(account);
        body.getReportingGroup().add(group);
        CRSOECD crs = oFac.createCRSOECD();
        crs.setMessageSpec(spec);
        crs.getCrsBody().add(body);
        return crs;
    }

    @Test
    void writesAndReadsCrsNational() throws Exception {
        File file = tmp.resolve("at.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();

        new ATStreamHelper().write(file, FASTNR_FON_TN, FASTNR_FI, "1", false, report(), errors);
        assertTrue(errors.isEmpty(), errors.toString());

        CrsNational back = new ATCRS2Utils().importPayload(file, 0, errors);
        assertEquals(FASTNR_FI, back.getInfoDaten().getFastnrFi());
        assertEquals("AT2024AT987654321-0001", back.getCRSOECD().getMessageSpec().getMessageRefId());
    }
}
