package ch.section11.tr.fatcaxml2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.section11.tr.fatca2.Fatca2Utils;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The FATCA XML 2.0 export: a report saved by Fatca2Utils, checked there against the shipped
 * FatcaXML_v2.0.xsd and loaded back.
 */
class FatcaXml2ExportTest {

    @TempDir
    Path tmp;

    private static AddressType address(ObjectFactory oFac, CountryCodeType country, String city) {
        AddressFixType fix = oFac.createAddressFixType();
        fix.setStreet("Main Street 1");
        fix.setCity(city);
        AddressType address = oFac.createAddressType();
        address.getContent().add(oFac.createAddressTypeCountryCode(country));
        address.getContent().add(oFac.createAddressTypeAddressFix(fix));
        return address;
    }

    private static DocSpecType docSpec(ObjectFactory oFac, String docRefId) {
        DocSpecType docSpec = oFac.createDocSpecType();
        docSpec.setDocTypeIndic(FatcaDocTypeIndicEnumType.FATCA_1);
        docSpec.setDocRefId(docRefId);
        return docSpec;
    }

    private static FATCAOECD report(Fatca2Utils utils) throws Exception {
        ObjectFactory oFac = new ObjectFactory();
        ArrayList<String> errors = new ArrayList<>();
        MessageSpecType spec = utils.generateMessageSpecElement("S519K4.99999.SL.756", CountryCodeType.US, "2024-12-31",
                CountryCodeType.CH, "CH2024US-0001", null, null, null, errors);
        assertTrue(errors.isEmpty(), errors.toString());

        CorrectableReportOrganisationType fi = oFac.createCorrectableReportOrganisationType();
        fi.getResCountryCode().add(CountryCodeType.CH);
        TINType giin = oFac.createTINType();
        giin.setValue("S519K4.99999.SL.756");
        giin.setIssuedBy(CountryCodeType.CH);
        fi.getTIN().add(giin);
        NameOrganisationType fiName = oFac.createNameOrganisationType();
        fiName.setValue("Bank AG");
        fi.getName().add(fiName);
        fi.getAddress().add(address(oFac, CountryCodeType.CH, "Zuerich"));
        fi.setFilerCategory(FatcaFilerCategoryEnumType.FATCA_601);
        fi.setDocSpec(docSpec(oFac, "S519K4.99999.SL.756.FI"));

        PersonPartyType person = oFac.createPersonPartyType();
        person.getResCountryCode().add(CountryCodeType.US);
        TINType ssn = oFac.createTINType();
        ssn.setValue("123-45-6789");
        ssn.setIssuedBy(CountryCodeType.US);
        person.getTIN().add(ssn);
        NamePersonType name = oFac.createNamePersonType();
        name.setFirstName(oFac.createNamePersonTypeFirstName());
        name.getFirstName().setValue("John");
        name.setLastName(oFac.createNamePersonTypeLastName());
        name.getLastName().setValue("Doe");
        person.getName().add(name);
        person.getAddress().add(address(oFac, CountryCodeType.US, "Boston"));
        person.setBirthInfo(oFac.createPersonPartyTypeBirthInfo());
        person.getBirthInfo().setBirthDate(DatatypeFactory.newInstance().newXMLGregorianCalendar("1970-01-31"));
        AccountHolderType holder = oFac.createAccountHolderType();
        holder.setIndividual(person);

        CorrectableAccountReportType account = oFac.createCorrectableAccountReportType();
        account.setDocSpec(docSpec(oFac, "S519K4.99999.SL.756.A1"));
        FIAccountNumberType number = oFac.createFIAccountNumberType();
        number.setValue("CH9300762011623852957");
        account.setAccountNumber(number);
        account.setAccountHolder(holder);
        MonAmntType balance = oFac.createMonAmntType();
        balance.setValue(new BigDecimal("25000.00"));
        balance.setCurrCode(CurrCodeType.USD);
        account.setAccountBalance(balance);
        account.getPayment().add(utils.generatePaymentType(FatcaPaymentTypeEnumType.FATCA_502, new BigDecimal("100.00"), CurrCodeType.USD));

        FatcaType fatca = oFac.createFatcaType();
        fatca.setReportingFI(fi);
        FatcaType.ReportingGroup group = oFac.createFatcaTypeReportingGroup();
        group.getAccountReport().add(account);
        fatca.getReportingGroup().add(group);
        FATCAOECD payload = oFac.createFATCAOECD();
        payload.setVersion(Fatca2Utils.FATCA2_VERSION);
        payload.setMessageSpec(spec);
        payload.getFATCA().add(fatca);
        return payload;
    }

    @Test
    void writesValidatesAndReadsBack() throws Exception {
        Fatca2Utils utils = new Fatca2Utils();
        File file = tmp.resolve("fatca2.xml").toFile();
        ArrayList<String> errors = new ArrayList<>();

        assertTrue(utils.saveFatcaOECD(report(utils), file, errors), errors.toString());
        assertTrue(errors.isEmpty(), errors.toString());

        FATCAOECD back = utils.loadFatcaOecdFile(file, errors);
        assertTrue(errors.isEmpty(), errors.toString());
        assertEquals("CH2024US-0001", back.getMessageSpec().getMessageRefId());
        assertEquals(MessageTypeEnumType.FATCA, back.getMessageSpec().getMessageType());
        FatcaType fatca = back.getFATCA().get(0);
        assertEquals(FatcaFilerCategoryEnumType.FATCA_601, fatca.getReportingFI().getFilerCategory());
        assertEquals("S519K4.99999.SL.756", fatca.getReportingFI().getTIN().get(0).getValue());
        CorrectableAccountReportType account = fatca.getReportingGroup().get(0).getAccountReport().get(0);
        PersonPartyType person = account.getAccountHolder().getIndividual();
        assertEquals("Doe", person.getName().get(0).getLastName().getValue());
        assertEquals(1970, person.getBirthInfo().getBirthDate().getYear());
        assertEquals(new BigDecimal("25000.00"), account.getAccountBalance().getValue());
        assertEquals(FatcaPaymentTypeEnumType.FATCA_502, account.getPayment().get(0).getType());
    }
}
