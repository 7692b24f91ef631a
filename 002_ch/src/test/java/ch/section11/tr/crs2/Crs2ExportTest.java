/*
 * Checks that CRSOECDStreamHelper, switched to version 2.0, can take a report built from the
 * ch.section11.tr.crs classes and write it so it reads back with the separate crs2 classes.
 * report() assembles one message with a reporting FI and one account. The test exports it, loads
 * it through CrsUtils.loadCRS2 and compares fields across the two class sets. Because the classes
 * differ, enums are compared either by value() or against the crs2 constant, never directly
 * against the crs constants.
 */
package ch.section11.tr.crs2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.stream.CRSOECDStreamHelper;
import ch.section11.tr.crs.AccountHolderType;
import ch.section11.tr.crs.AddressFixType;
import ch.section11.tr.crs.AddressType;
import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.CorrectableAccountReportType;
import ch.section11.tr.crs.CorrectableOrganisationPartyType;
import ch.section11.tr.crs.CountryCodeType;
import ch.section11.tr.crs.CrsBodyType;
import ch.section11.tr.crs.CrsMessageTypeIndicEnumType;
import ch.section11.tr.crs.CrsPaymentTypeEnumType;
import ch.section11.tr.crs.CrsUtils;
import ch.section11.tr.crs.CurrCodeType;
import ch.section11.tr.crs.FIAccountNumberType;
import ch.section11.tr.crs.MessageSpecType;
import ch.section11.tr.crs.MessageTypeEnumType;
import ch.section11.tr.crs.MonAmntType;
import ch.section11.tr.crs.NameOrganisationType;
import ch.section11.tr.crs.NamePersonType;
import ch.section11.tr.crs.OECDDocTypeIndicEnumType;
import ch.section11.tr.crs.ObjectFactory;
import ch.section11.tr.crs.PaymentType;
import ch.section11.tr.crs.PersonPartyType;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CRS 2.0 export: a report written by CRSOECDStreamHelper as CRS XML 2.0, checked there against
 * the shipped CrsXML_v2.0.xsd and read back with the CRS 2.0 schema classes.
 */
class Crs2ExportTest {

    /**
     * Each test gets its own temporary directory, so the fixed name crs2.xml never collides.
     */
    @TempDir
    Path tmp;

    /**
     * Static and stateless: every call builds a new, unvalidated tree, and validation happens only
     * in the export.
     */
    private static CRSOECD report() throws Exception {
        ObjectFactory oFac = new ObjectFactory();
        MessageSpecType spec = oFac.createMessageSpecType();
        spec.setSendingCompanyIN("CHE-123.456.789");
        spec.setTransmittingCountry(CountryCodeType.CH);
        spec.setReceivingCountry(CountryCodeType.DE);
        spec.setMessageType(MessageTypeEnumType.CRS);
        spec.setMessageRefId("CH2024DE-0001");
        spec.setMessageTypeIndic(CrsMessageTypeIndicEnumType.CRS_701);
        spec.setReportingPeriod(DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-12-31"));

        CorrectableOrganisationPartyType fi = oFac.createCorrectableOrganisationPartyType();
        fi.getResCountryCode().add(CountryCodeType.CH);
        NameOrganisationType fiName = oFac.createNameOrganisationType();
        fiName.setValue("Bank AG");
        fi.getName().add(fiName);
        AddressType fiAddress = oFac.createAddressType();
        // Address content is a mixed list of wrapped elements, written in the order added, with
        // the country code first.
        fiAddress.getContent().add(oFac.createAddressTypeCountryCode(CountryCodeType.CH));
        fiAddress.getContent().add(oFac.createAddressTypeAddressFree("Paradeplatz 1, 8001 Zuerich"));
        fi.getAddress().add(fiAddress);
        // Set first because the next lines fill it through getDocSpec().
        fi.setDocSpec(oFac.createDocSpecType());
        fi.getDocSpec().setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_1);
        fi.getDocSpec().setDocRefId("CH2024-FI");

        PersonPartyType person = oFac.createPersonPartyType();
        person.getResCountryCode().add(CountryCodeType.DE);
        NamePersonType name = oFac.createNamePersonType();
        // Each name part is set as an empty element and then filled through its getter, so the
        // order within these pairs matters.
        name.setFirstName(oFac.createNamePersonTypeFirstName());
        name.getFirstName().setValue("Anna");
        name.setLastName(oFac.createNamePersonTypeLastName());
        name.getLastName().setValue("Muster");
        person.getName().add(name);
        AddressFixType fix = oFac.createAddressFixType();
        fix.setStreet("Hauptstrasse 1");
        fix.setCity("Berlin");
        AddressType address = oFac.createAddressType();
        address.getContent().add(oFac.createAddressTypeCountryCode(CountryCodeType.DE));
        // The fixed address goes second, which is why the read-back finds it at index 1.
        address.getContent().add(oFac.createAddressTypeAddressFix(fix));
        person.getAddress().add(address);
        AccountHolderType holder = oFac.createAccountHolderType();
        holder.setIndividual(person);

        CorrectableAccountReportType account = oFac.createCorrectableAccountReportType();
        account.setDocSpec(oFac.createDocSpecType());
        account.getDocSpec().setDocTypeIndic(OECDDocTypeIndicEnumType.OECD_1);
        account.getDocSpec().setDocRefId("CH2024-A1");
        FIAccountNumberType number = oFac.createFIAccountNumberType();
        number.setValue("CH9300762011623852957");
        account.setAccountNumber(number);
        account.setAccountHolder(holder);
        MonAmntType balance = oFac.createMonAmntType();
        balance.setValue(new BigDecimal("1500.00"));
        balance.setCurrCode(CurrCodeType.CHF);
        account.setAccountBalance(balance);
        PaymentType interest = oFac.createPaymentType();
        interest.setType(CrsPaymentTypeEnumType.CRS_502);
        // The amount object is created before its value and currency are set through
        // getPaymentAmnt().
        interest.setPaymentAmnt(oFac.createMonAmntType());
        interest.getPaymentAmnt().setValue(new BigDecimal("12.50"));
        interest.getPaymentAmnt().setCurrCode(CurrCodeType.CHF);
        account.getPayment().add(interest);

        CrsBodyType body = oFac.createCrsBodyType();
        body.setReportingFI(fi);
        CrsBodyType.ReportingGroup group = oFac.createCrsBodyTypeReportingGroup();
        group.getAccountReport().add(account);
        body.getReportingGroup().add(group);
        // One message spec and one body holding one reporting group with one account, which the
        // read-back reaches with get(0).
        CRSOECD crs = oFac.createCRSOECD();
        crs.setMessageSpec(spec);
        crs.getCrsBody().add(body);
        return crs;
    }

    @Test
    void writesValidatesAndReadsBack() throws Exception {
        File file = tmp.resolve("crs2.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();
        CRSOECDStreamHelper helper = new CRSOECDStreamHelper();
        // Selects the 2.0 output and its schema check; it must be set before exportPayload is
        // called.
        helper.setCrsVersion("2.0");
        // The report is built inside the call, and the failure message shows any collected errors.
        assertTrue(helper.exportPayload(report(), file, errors), errors.toString());
        // A true result is not enough: nothing may have been added to the error list either.
        assertTrue(errors.isEmpty(), errors.toString());

        // The same list is reused and was empty after export, so any entry after loading comes
        // from the load step.
        ch.section11.tr.crs2.CRSOECD back = new CrsUtils().loadCRS2(file, errors);
        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals("CH2024DE-0001", back.getMessageSpec().getMessageRefId());
        // The two enums are distinct types, so they are compared by their value() strings.
        assertEquals(CrsMessageTypeIndicEnumType.CRS_701.value(), back.getMessageSpec().getMessageTypeIndic().value());
        ch.section11.tr.crs2.CrsBodyType body = back.getCrsBody().get(0);
        assertEquals("Bank AG", body.getReportingFI().getName().get(0).getValue());
        assertEquals("CH2024-FI", body.getReportingFI().getDocSpec().getDocRefId());
        ch.section11.tr.crs2.CorrectableAccountReportType account = body.getReportingGroup().get(0).getAccountReport().get(0);
        assertEquals("CH9300762011623852957", account.getAccountNumber().getValue());
        assertEquals("Muster", account.getAccountHolder().getIndividual().getName().get(0).getLastName().getValue());
        // Passes only if the balance comes back with scale 2, since BigDecimal.equals treats
        // 1500.00 and 1500.0 as different.
        assertEquals(new BigDecimal("1500.00"), account.getAccountBalance().getValue());
        assertEquals(ch.section11.tr.crs2.CrsPaymentTypeEnumType.CRS_502, account.getPayment().get(0).getType());
        ch.section11.tr.crs2.AddressType address = account.getAccountHolder().getIndividual().getAddress().get(0);
        // The address content must still hold both entries, country code and fixed address.
        assertEquals(2, address.getContent().size());
        // Entries of the mixed content are JAXBElements, so the value is unwrapped and cast to the
        // crs2 fixed address type.
        assertEquals("Berlin", ((ch.section11.tr.crs2.AddressFixType) address.getContent().get(1).getValue()).getCity());
    }
}
