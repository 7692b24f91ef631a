/*
 * Converts a legacy FATCA 1.1 JAXB object tree (de.obleria.ideasy.fatca) into a new FATCA 2.0 JAXB
 * tree (ch.section11.tr.fatcaxml2), and can load the 1.1 input from a file first. The conversion
 * walks the tree from the top down: first the message spec and each FATCA body, then its reporting
 * FI and reporting groups, then account and pool reports, and finally parties, names, addresses,
 * amounts and enumerations. A single ObjectFactory is created per conversion and passed to every
 * helper. Each helper builds a new 2.0 object, or returns null for null input. List helpers skip
 * null entries, and enumerations are matched by their XML string value.
 */
package ch.section11.tr.fatca2;

import ch.section11.tr.fatca.legacy.Form8966Utils;
import ch.section11.tr.fatcaxml2.AccountHolderType;
import ch.section11.tr.fatcaxml2.CorrectableReportOrganisationType;
import ch.section11.tr.fatcaxml2.CurrCodeType;
import ch.section11.tr.fatcaxml2.DocSpecType;
import ch.section11.tr.fatcaxml2.FATCAOECD;
import ch.section11.tr.fatcaxml2.FIAccountNumberType;
import ch.section11.tr.fatcaxml2.FatcaAcctHolderTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaAcctPoolReportTypeEnumType;
import ch.section11.tr.fatcaxml2.FatcaDocTypeIndicEnumType;
import ch.section11.tr.fatcaxml2.FatcaPaymentTypeEnumType;
import ch.section11.tr.fatcaxml2.MessageSpecType;
import ch.section11.tr.fatcaxml2.MessageTypeEnumType;
import ch.section11.tr.fatcaxml2.MonAmntType;
import ch.section11.tr.fatcaxml2.OECDLegalAddressTypeEnumType;
import ch.section11.tr.fatcaxml2.OECDNameTypeEnumType;
import ch.section11.tr.fatcaxml2.ObjectFactory;
import ch.section11.tr.fatcaxml2.OrganisationPartyType;
import ch.section11.tr.fatcaxml2.SubstantialOwnerType;

import de.obleria.ideasy.fatca.AddressFixType;
import de.obleria.ideasy.fatca.AddressType;
import de.obleria.ideasy.fatca.CorrectableAccountReportType;
import de.obleria.ideasy.fatca.CorrectableOrganisationPartyType;
import de.obleria.ideasy.fatca.CorrectablePoolReportType;
import de.obleria.ideasy.fatca.CountryCodeType;
import de.obleria.ideasy.fatca.FatcaType;
import de.obleria.ideasy.fatca.NameOrganisationType;
import de.obleria.ideasy.fatca.NamePersonType;
import de.obleria.ideasy.fatca.PaymentType;
import de.obleria.ideasy.fatca.PersonPartyType;
import de.obleria.ideasy.fatca.TINType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class takes FATCA 1.1 xml as input and converts it to
 * FATCA 2.0 xml.
 */
public class Fatca1to2Converter {
    
    /**
     * Only the two public entry points use this logger, and only at debug level, to trace which
     * overload was called.
     */
    private static final Logger logger = LoggerFactory.getLogger(Fatca1to2Converter.class);
    
    /**
     * A per-instance helper used only by the file-based entry point to unmarshal the 1.1 XML into
     * objects.
     */
    private Form8966Utils fatca11Utils = new Form8966Utils();
    
    /**
     * Convert the provided FATCA 1.1 file to FATCA 2.0
     * 
     * @param pathToFatca1File
     * @return FATCA 2.0 version of the <code>pathToFatca1File</code>
     */
    public FATCAOECD convertFatca1TO2(String pathToFatca1File) {
        logger.debug("convertFatca1TO2 from file: {}", pathToFatca1File);
        // Loading is delegated entirely to Form8966Utils, and whatever it returns is handed to the
        // object overload. If it returns null, the result is null because of the check there.
        de.obleria.ideasy.fatca.FATCAOECD fatca1 = fatca11Utils.loadFatcaOecdFile(new File(pathToFatca1File));
        return convertFatca1TO2(fatca1);
    }

    /**
     * Convert the provided FATCA 1.1 (xml objects) to FATCA 2.0 (xml objects)
     * 
     * @param fatca1
     * @return FATCA 2.0 version of the <code>fatca1</code> object
     */
    public FATCAOECD convertFatca1TO2(de.obleria.ideasy.fatca.FATCAOECD fatca1) {
        logger.debug("convertFatca1TO2 from object");
        // The result stays null for null input, so callers of both public methods must handle a
        // null return.
        FATCAOECD fatca2 = null;
        
        if (Objects.nonNull(fatca1)) {
            // A fresh factory per call is threaded through all private helpers, so the converter
            // holds no per-conversion state in fields.
            ObjectFactory objF = new ObjectFactory();
            fatca2 = objF.createFATCAOECD();
            fatca2.setMessageSpec(convert(objF, fatca1.getMessageSpec()));
            // The 2.0 root gets a fixed version string. The 1.1 document's own version is not read
            // or carried over.
            fatca2.setVersion("2.0.1");
            // addAll needs a non-null collection; convert always returns a list, which is empty
            // when the 1.1 FATCA list is null.
            fatca2.getFATCA().addAll(convert(objF, fatca1.getFATCA()));
        }
        
        return fatca2;
    }

    /**
     * Maps every 1.1 FATCA body to a 2.0 body holding the converted reporting FI and reporting
     * groups. Unlike the other list helpers, it does not skip null entries, so a null element
     * would fail on its first getter.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.FatcaType> convert(ObjectFactory objF, List<FatcaType> oldFatca) {
        ArrayList<ch.section11.tr.fatcaxml2.FatcaType> fatca = new ArrayList<ch.section11.tr.fatcaxml2.FatcaType>();
        
        if (Objects.nonNull(oldFatca)) {
            for (FatcaType oldFatcaType : oldFatca) {
                // Each body is built in full before it is added, so the output order matches the
                // input order.
                ch.section11.tr.fatcaxml2.FatcaType newFatcaType = objF.createFatcaType();
                newFatcaType.setReportingFI(convert(objF, oldFatcaType.getReportingFI()));
                newFatcaType.getReportingGroup().addAll(convertReportingGroup(objF, oldFatcaType.getReportingGroup()));
                fatca.add(newFatcaType);
            }
        }
        
        return fatca;
    }

    /**
     * Returns a new list, never null. Null groups are dropped, so an input of [g1, null, g2]
     * yields two converted groups.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.FatcaType.ReportingGroup> convertReportingGroup(
            ObjectFactory objF, List<FatcaType.ReportingGroup> oldRepGrps) {
        ArrayList<ch.section11.tr.fatcaxml2.FatcaType.ReportingGroup> repGrps = new ArrayList<ch.section11.tr.fatcaxml2.FatcaType.ReportingGroup>();
        
        if (Objects.nonNull(oldRepGrps)) {
            for (FatcaType.ReportingGroup oldRepGrp : oldRepGrps) {
                if (Objects.nonNull(oldRepGrp)) {
                    // The null check here makes the identical check inside convertRepGrp redundant
                    // on this path, so this loop never adds a null.
                    repGrps.add(convertRepGrp(objF, oldRepGrp));
                }
            }
        }
        
        return repGrps;
    }

    /**
     * Builds one 2.0 reporting group. Intermediary and sponsor go through the
     * CorrectableOrganisationPartyType overload, the same one used for the reporting FI.
     */
    private ch.section11.tr.fatcaxml2.FatcaType.ReportingGroup convertRepGrp(ObjectFactory objF, FatcaType.ReportingGroup oldRepGrp) {
        ch.section11.tr.fatcaxml2.FatcaType.ReportingGroup newRepGrp = null;
        
        if (Objects.nonNull(oldRepGrp)) {
            newRepGrp = objF.createFatcaTypeReportingGroup();
            // The 1.1 group has no field that maps to the 2.0 NilReport, so this is set explicitly
            // to null and only account or pool reports are emitted.
            newRepGrp.setNilReport(null);
            newRepGrp.setIntermediary(convert(objF, oldRepGrp.getIntermediary()));
            newRepGrp.setSponsor(convert(objF, oldRepGrp.getSponsor()));
            // Account reports and pool reports are converted independently. Either list may be
            // empty without affecting the other.
            newRepGrp.getAccountReport().addAll(convertAccountReportList(objF, oldRepGrp.getAccountReport()));
            
            newRepGrp.getPoolReport().addAll(convertPoolReportList(objF, oldRepGrp.getPoolReport()));
        }
        
        return newRepGrp;
    }

    /**
     * Same pattern as the other list helpers: null input gives an empty list, and null elements
     * are skipped rather than converted to null.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.CorrectablePoolReportType> convertPoolReportList(ObjectFactory objF,
            List<CorrectablePoolReportType> poolReports) {
        ArrayList<ch.section11.tr.fatcaxml2.CorrectablePoolReportType> newPoolReports = new ArrayList<ch.section11.tr.fatcaxml2.CorrectablePoolReportType>();
        
        if (Objects.nonNull(poolReports)) {
            for (CorrectablePoolReportType oldPoolRep : poolReports) {
                if (Objects.nonNull(oldPoolRep)) {
                    newPoolReports.add(convertPoolReport(objF, oldPoolRep));
                }
            }
        }
        
        return newPoolReports;
    }

    /**
     * Copies the pool report field by field. The account count is copied unchanged, while the pool
     * type, doc spec and balance go through their own converters.
     */
    private ch.section11.tr.fatcaxml2.CorrectablePoolReportType convertPoolReport(ObjectFactory objF,
            CorrectablePoolReportType oldPoolRep) {
        ch.section11.tr.fatcaxml2.CorrectablePoolReportType poolRep = null;
        
        if (Objects.nonNull(oldPoolRep)) {
            poolRep = objF.createCorrectablePoolReportType();
            poolRep.setAccountCount(oldPoolRep.getAccountCount());
            // The enum is matched by its string value; see the FatcaAcctPoolReportTypeEnumType
            // overload near the end.
            poolRep.setAccountPoolReportType(convert(oldPoolRep.getAccountPoolReportType()));
            poolRep.setDocSpec(convert(objF, oldPoolRep.getDocSpec()));
            poolRep.setPoolBalance(convert(objF, oldPoolRep.getPoolBalance()));
        }
        
        return poolRep;
    }

    /**
     * Used for pool balances, account balances and payment amounts. The currency is mapped by code
     * string, and the amount value is copied unchanged.
     */
    private MonAmntType convert(ObjectFactory objF, de.obleria.ideasy.fatca.MonAmntType oldPoolBalance) {
        MonAmntType newPoolBalance = null;
        
        if (Objects.nonNull(oldPoolBalance)) {
            newPoolBalance = objF.createMonAmntType();
            newPoolBalance.setCurrCode(convert(oldPoolBalance.getCurrCode()));
            newPoolBalance.setValue(oldPoolBalance.getValue());
        }
        
        return newPoolBalance;
    }

    /**
     * Copies the document reference ids unchanged and maps the doc type indicator by value. This
     * performs the same mapping as convertDocSpec, which is used for the reporting FI.
     */
    private DocSpecType convert(ObjectFactory objF, de.obleria.ideasy.fatca.DocSpecType oldDocSpec) {
        DocSpecType newDocSpec = null;
        
        if (Objects.nonNull(oldDocSpec)) {
            newDocSpec = objF.createDocSpecType();
            newDocSpec.setCorrDocRefId(oldDocSpec.getCorrDocRefId());
            newDocSpec.setCorrMessageRefId(oldDocSpec.getCorrMessageRefId());
            newDocSpec.setDocRefId(oldDocSpec.getDocRefId());
            newDocSpec.setDocTypeIndic(convert(oldDocSpec.getDocTypeIndic()));
        }
        
        return newDocSpec;
    }

    /**
     * Null list gives an empty result; each non-null account report is converted in input order.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.CorrectableAccountReportType> convertAccountReportList(
            ObjectFactory objF, List<CorrectableAccountReportType> accountReports) {
        ArrayList<ch.section11.tr.fatcaxml2.CorrectableAccountReportType> newAccountReports = new ArrayList<ch.section11.tr.fatcaxml2.CorrectableAccountReportType>();
        
        if (Objects.nonNull(accountReports)) {
            for (CorrectableAccountReportType oldAccRep : accountReports) {
                if (Objects.nonNull(oldAccRep)) {
                    newAccountReports.add(convertAccountReport(objF, oldAccRep));
                }
            }
        }
        
        return newAccountReports;
    }

    /**
     * Builds a 2.0 account report. Fields that exist only in 2.0 get fixed defaults, while the
     * rest come from the 1.1 report.
     */
    private ch.section11.tr.fatcaxml2.CorrectableAccountReportType convertAccountReport(ObjectFactory objF,
            CorrectableAccountReportType oldAccRep) {
        ch.section11.tr.fatcaxml2.CorrectableAccountReportType accRep = null;
        
        if (Objects.nonNull(oldAccRep)) {
            accRep = objF.createCorrectableAccountReportType();
            
            accRep.setAccountBalance(convert(objF, oldAccRep.getAccountBalance()));
            // The 1.1 report has no closed flag, so every converted account is marked as not
            // closed.
            accRep.setAccountClosed(false);
            accRep.setAccountHolder(convert(objF, oldAccRep.getAccountHolder()));
            // The 2.0 account number is a wrapper object. The 1.1 account number becomes its
            // value, and its number type attribute is left unset.
            FIAccountNumberType newAccNo = objF.createFIAccountNumberType();
            newAccNo.setValue(oldAccRep.getAccountNumber());
            newAccNo.setAcctNumberType(null);
            accRep.setAccountNumber(newAccNo);
            // Additional data and the CAR reference have no 1.1 source and are set explicitly to
            // null.
            accRep.setAdditionalData(null);
            accRep.setCARRef(null);
            accRep.setDocSpec(convert(objF, oldAccRep.getDocSpec()));
            accRep.getPayment().addAll(convertPaymentList(objF, oldAccRep.getPayment()));
            // 1.1 substantial owners are plain persons; each one is wrapped in a 2.0
            // SubstantialOwnerType, see convertSubOwner.
            accRep.getSubstantialOwner().addAll(convertSubOwnerList(objF, oldAccRep.getSubstantialOwner()));
        }
        
        return accRep;
    }

    /**
     * Converts the holder type, individual and organisation independently. Whichever part is null
     * in 1.1 stays null here, so both can be set or both absent, exactly as in the input.
     */
    private AccountHolderType convert(ObjectFactory objF, de.obleria.ideasy.fatca.AccountHolderType oldAccH) {
        AccountHolderType newAccH = null;
        
        if (Objects.nonNull(oldAccH)) {
            newAccH = objF.createAccountHolderType();
            newAccH.setAcctHolderType(convert(oldAccH.getAcctHolderType()));
            newAccH.setIndividual(convert(objF, oldAccH.getIndividual()));
            newAccH.setOrganisation(convert(objF, oldAccH.getOrganisation()));
        }
        
        return newAccH;
    }

    /**
     * Copies an organisation's addresses, names, residence countries and TINs through the shared
     * list helpers. Each list may come back empty but never null.
     */
    private OrganisationPartyType convert(ObjectFactory objF, de.obleria.ideasy.fatca.OrganisationPartyType oldOrg) {
        OrganisationPartyType newOPT = null;
        
        if (Objects.nonNull(oldOrg)) {
            newOPT = objF.createOrganisationPartyType();
            
            newOPT.getAddress().addAll(convertAddressList(objF, oldOrg.getAddress()));
            newOPT.getName().addAll(convertNameList(objF, oldOrg.getName()));
            newOPT.getResCountryCode().addAll(convertCountrCodeList(objF, oldOrg.getResCountryCode()));
            newOPT.getTIN().addAll(convertTINList(objF, oldOrg.getTIN()));
        }
        
        return newOPT;
    }

    /**
     * Null list gives an empty result; each non-null person becomes one substantial owner, so the
     * count equals the number of non-null inputs.
     */
    private Collection<? extends SubstantialOwnerType> convertSubOwnerList(ObjectFactory objF, List<PersonPartyType> oldSubOwns) {
        ArrayList<SubstantialOwnerType> newSubOwns = new ArrayList<SubstantialOwnerType>();
        
        if (Objects.nonNull(oldSubOwns)) {
            for (PersonPartyType oldSubOwner : oldSubOwns) {
                if (Objects.nonNull(oldSubOwner)) {
                    newSubOwns.add(convertSubOwner(objF, oldSubOwner));
                }
            }
        }
        
        return newSubOwns;
    }

    /**
     * The 1.1 substantial owner is always a person. The 2.0 owner therefore gets only the
     * individual part, and its organisation part is set explicitly to null.
     */
    private SubstantialOwnerType convertSubOwner(ObjectFactory objF, PersonPartyType oldSubOwner) {
        SubstantialOwnerType subOwner = null;
        
        if (Objects.nonNull(oldSubOwner)) {
            subOwner = objF.createSubstantialOwnerType();
            subOwner.setIndividual(convert(objF, oldSubOwner));
            subOwner.setOrganisation(null);
        }
        
        return subOwner;
    }

    /**
     * Builds a 2.0 person from birth info, addresses, names, nationalities, residence countries
     * and TINs. Nationality and residence both use the same country-code list helper.
     */
    private ch.section11.tr.fatcaxml2.PersonPartyType convert(ObjectFactory objF, de.obleria.ideasy.fatca.PersonPartyType oldPP) {
        ch.section11.tr.fatcaxml2.PersonPartyType newPP = null;
        
        if (Objects.nonNull(oldPP)) {
            newPP = objF.createPersonPartyType();
            
            // Birth info may be null, in which case the 2.0 person gets no birth info.
            newPP.setBirthInfo(convert(objF, oldPP.getBirthInfo()));
            newPP.getAddress().addAll(convertAddressList(objF, oldPP.getAddress()));
            newPP.getName().addAll(convertPersonNameList(objF, oldPP.getName()));
            newPP.getNationality().addAll(convertCountrCodeList(objF, oldPP.getNationality()));
            newPP.getResCountryCode().addAll(convertCountrCodeList(objF, oldPP.getResCountryCode()));
            newPP.getTIN().addAll(convertTINList(objF, oldPP.getTIN()));
        }
        
        return newPP;
    }

    /**
     * Same skip-null pattern as the other list helpers, used for person names.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.NamePersonType> convertPersonNameList(ObjectFactory objF, List<de.obleria.ideasy.fatca.NamePersonType> oldNames) {
        ArrayList<ch.section11.tr.fatcaxml2.NamePersonType> newNames = new ArrayList<ch.section11.tr.fatcaxml2.NamePersonType>();
        
        if (Objects.nonNull(oldNames)) {
            for (de.obleria.ideasy.fatca.NamePersonType oldName : oldNames) {
                if (Objects.nonNull(oldName)) {
                    newNames.add(convert(objF, oldName));
                }
            }
        }
        
        return newNames;
    }

    /**
     * Copies a person name part by part. The structured parts (first, last, middle names and
     * prefix) are rebuilt as 2.0 objects, plain string parts are copied as they are, and string
     * lists go through convertStringList.
     */
    private ch.section11.tr.fatcaxml2.NamePersonType convert(ObjectFactory objF, de.obleria.ideasy.fatca.NamePersonType oldName) {
        ch.section11.tr.fatcaxml2.NamePersonType newName = null;
        
        if (Objects.nonNull(oldName)) {
            newName = objF.createNamePersonType();
            newName.setFirstName(convert(objF, oldName.getFirstName()));
            newName.setGeneralSuffix(oldName.getGeneralSuffix());
            newName.setLastName(convert(objF, oldName.getLastName()));
            newName.setNamePrefix(convert(objF, oldName.getNamePrefix()));
            // The name type enum is matched by value; a null type stays null.
            newName.setNameType(convert(oldName.getNameType()));
            newName.setPrecedingTitle(oldName.getPrecedingTitle());
            newName.getGenerationIdentifier().addAll(convertStringList(oldName.getGenerationIdentifier()));
            newName.getMiddleName().addAll(convertMiddleNameList(objF, oldName.getMiddleName()));
            newName.getSuffix().addAll(convertStringList(oldName.getSuffix()));
            newName.getTitle().addAll(convertStringList(oldName.getTitle()));
        }
        
        return newName;
    }

    /**
     * Copies the strings and drops null entries, so [a, null, b] yields [a, b]. Unlike the other
     * list helpers, the result is only created when the input list is non-null.
     */
    private Collection<? extends String> convertStringList(List<String> oldList) {
        ArrayList<String> list = null;
        
        if (Objects.nonNull(oldList)) {
            list = new ArrayList<String>();
            for (String string : oldList) {
                if (Objects.nonNull(string)) {
                    list.add(string);
                }
            }
        }
        
        return list;
    }

    /**
     * Middle names can repeat, so each one is converted separately, keeping their order; null
     * entries are skipped.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.NamePersonType.MiddleName> convertMiddleNameList(ObjectFactory objF, List<de.obleria.ideasy.fatca.NamePersonType.MiddleName> oldMNs) {
        ArrayList<ch.section11.tr.fatcaxml2.NamePersonType.MiddleName> newMNs = new ArrayList<ch.section11.tr.fatcaxml2.NamePersonType.MiddleName>();
        
        if (Objects.nonNull(oldMNs)) {
            for (de.obleria.ideasy.fatca.NamePersonType.MiddleName oldMN : oldMNs) {
                if (Objects.nonNull(oldMN)) {
                    newMNs.add(convert(objF, oldMN));
                }
            }
        }
        
        return newMNs;
    }

    /**
     * Copies the value and the xnlNameType attribute unchanged.
     */
    private ch.section11.tr.fatcaxml2.NamePersonType.NamePrefix convert(ObjectFactory objF, de.obleria.ideasy.fatca.NamePersonType.NamePrefix oldNamePrefix) {
        ch.section11.tr.fatcaxml2.NamePersonType.NamePrefix newNP = null;
        
        if (Objects.nonNull(oldNamePrefix)) {
            newNP = objF.createNamePersonTypeNamePrefix();
            newNP.setValue(oldNamePrefix.getValue());
            newNP.setXnlNameType(oldNamePrefix.getXnlNameType());
        }
        
        return newNP;
    }

    /**
     * Copies the last name value and its xnlNameType attribute unchanged.
     */
    private ch.section11.tr.fatcaxml2.NamePersonType.LastName convert(ObjectFactory objF, de.obleria.ideasy.fatca.NamePersonType.LastName oldLM) {
        ch.section11.tr.fatcaxml2.NamePersonType.LastName newLM = null;
        
        if (Objects.nonNull(oldLM)) {
            newLM = objF.createNamePersonTypeLastName();
            newLM.setValue(oldLM.getValue());
            newLM.setXnlNameType(oldLM.getXnlNameType());
        }
        
        return newLM;
    }

    /**
     * Copies one middle name value and its xnlNameType attribute unchanged.
     */
    private ch.section11.tr.fatcaxml2.NamePersonType.MiddleName convert(ObjectFactory objF, de.obleria.ideasy.fatca.NamePersonType.MiddleName oldMN) {
        ch.section11.tr.fatcaxml2.NamePersonType.MiddleName newMN = null;
        
        if (Objects.nonNull(oldMN)) {
            newMN = objF.createNamePersonTypeMiddleName();
            newMN.setValue(oldMN.getValue());
            newMN.setXnlNameType(oldMN.getXnlNameType());
        }
        
        return newMN;
    }

    /**
     * Copies the first name value and its xnlNameType attribute unchanged.
     */
    private ch.section11.tr.fatcaxml2.NamePersonType.FirstName convert(ObjectFactory objF, de.obleria.ideasy.fatca.NamePersonType.FirstName oldFM) {
        ch.section11.tr.fatcaxml2.NamePersonType.FirstName newFM = null;
        
        if (Objects.nonNull(oldFM)) {
            newFM = objF.createNamePersonTypeFirstName();
            newFM.setValue(oldFM.getValue());
            newFM.setXnlNameType(oldFM.getXnlNameType());
        }
        
        return newFM;
    }

    /**
     * Copies the birth date and the city fields as they are; only the nested country info needs
     * conversion.
     */
    private ch.section11.tr.fatcaxml2.PersonPartyType.BirthInfo convert(ObjectFactory objF, de.obleria.ideasy.fatca.PersonPartyType.BirthInfo oldBInfo) {
        ch.section11.tr.fatcaxml2.PersonPartyType.BirthInfo newBInfo = null;
        
        if (Objects.nonNull(oldBInfo)) {
            newBInfo = objF.createPersonPartyTypeBirthInfo();
            // The birth date object is handed over as is, not copied.
            newBInfo.setBirthDate(oldBInfo.getBirthDate());
            newBInfo.setCity(oldBInfo.getCity());
            newBInfo.setCitySubentity(oldBInfo.getCitySubentity());
            newBInfo.setCountryInfo(convert(objF, oldBInfo.getCountryInfo()));
        }
        
        return newBInfo;
    }

    /**
     * The country code is mapped by its string value; the former country name is copied as free
     * text.
     */
    private ch.section11.tr.fatcaxml2.PersonPartyType.BirthInfo.CountryInfo convert(ObjectFactory objF, de.obleria.ideasy.fatca.PersonPartyType.BirthInfo.CountryInfo oldCInfo) {
        ch.section11.tr.fatcaxml2.PersonPartyType.BirthInfo.CountryInfo newCInfo = null;
        
        if (Objects.nonNull(oldCInfo)) {
            newCInfo = objF.createPersonPartyTypeBirthInfoCountryInfo();
            newCInfo.setCountryCode(convert(oldCInfo.getCountryCode()));
            newCInfo.setFormerCountryName(oldCInfo.getFormerCountryName());
        }
        
        return newCInfo;
    }

    /**
     * Null list gives an empty result; each non-null payment is converted in input order.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.PaymentType> convertPaymentList(ObjectFactory objF, List<PaymentType> oldPayments) {
        ArrayList<ch.section11.tr.fatcaxml2.PaymentType> newPayments = new ArrayList<ch.section11.tr.fatcaxml2.PaymentType>();
        
        if (Objects.nonNull(oldPayments)) {
            for (PaymentType oldPayment : oldPayments) {
                if (Objects.nonNull(oldPayment)) {
                    newPayments.add(convertPayment(objF, oldPayment));
                }
            }
        }
        
        return newPayments;
    }

    /**
     * Converts the amount and the payment type. The 2.0 description has no 1.1 source and is left
     * null.
     */
    private ch.section11.tr.fatcaxml2.PaymentType convertPayment(ObjectFactory objF, PaymentType oldPayment) {
        ch.section11.tr.fatcaxml2.PaymentType newPayment = null;
        
        if (Objects.nonNull(oldPayment)) {
            newPayment = objF.createPaymentType();
            newPayment.setPaymentAmnt(convert(objF, oldPayment.getPaymentAmnt()));
            newPayment.setPaymentTypeDesc(null);
            newPayment.setType(convert(oldPayment.getType()));
        }
        
        return newPayment;
    }

    /**
     * Maps the reporting FI (and intermediary and sponsor, which go through the same overload) to
     * a 2.0 reporting organisation, using the same list helpers as the plain organisation
     * converter.
     */
    private CorrectableReportOrganisationType convert(ObjectFactory objF, CorrectableOrganisationPartyType oldRepFI) {
        CorrectableReportOrganisationType repFI = null;
        
        if (Objects.nonNull(oldRepFI)) {
            repFI = objF.createCorrectableReportOrganisationType();
            repFI.setDocSpec(convertDocSpec(objF, oldRepFI.getDocSpec()));
            // The 1.1 party has no filer category, so the converted reporting organisation carries
            // none.
            repFI.setFilerCategory(null);
            repFI.getAddress().addAll(convertAddressList(objF, oldRepFI.getAddress()));
            repFI.getName().addAll(convertNameList(objF, oldRepFI.getName()));
            repFI.getResCountryCode().addAll(convertCountrCodeList(objF, oldRepFI.getResCountryCode()));
            repFI.getTIN().addAll(convertTINList(objF, oldRepFI.getTIN()));
        }
        
        return repFI;
        
    }

    /**
     * Null list gives an empty result; null TIN entries are skipped.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.TINType> convertTINList(ObjectFactory objF, List<de.obleria.ideasy.fatca.TINType> oldTINs) {
        ArrayList<ch.section11.tr.fatcaxml2.TINType> newTINs = new ArrayList<ch.section11.tr.fatcaxml2.TINType>();
        
        if (Objects.nonNull(oldTINs)) {
            for (de.obleria.ideasy.fatca.TINType oldTIN : oldTINs) {
                if (Objects.nonNull(oldTIN)) {
                    newTINs.add(convertTIN(objF, oldTIN));
                }
            }
        }
        
        return newTINs;
    }

    /**
     * The TIN value is copied; the issuing country is mapped through the country-code enum
     * overload.
     */
    private ch.section11.tr.fatcaxml2.TINType convertTIN(ObjectFactory objF, de.obleria.ideasy.fatca.TINType oldTIN) {
        ch.section11.tr.fatcaxml2.TINType newTIN = null;
        
        if (Objects.nonNull(oldTIN)) {
            newTIN = objF.createTINType();
            newTIN.setIssuedBy(convert(oldTIN.getIssuedBy()));
            newTIN.setValue(oldTIN.getValue());
        }
        
        return newTIN;
    }

    /**
     * Converts each non-null country code by its string value. The factory parameter is passed in
     * but not used, since enum mapping needs no factory.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.CountryCodeType> convertCountrCodeList(ObjectFactory objF,
            List<de.obleria.ideasy.fatca.CountryCodeType> oldCCs) {
        ArrayList<ch.section11.tr.fatcaxml2.CountryCodeType> newCCs = new ArrayList<ch.section11.tr.fatcaxml2.CountryCodeType>();
        
        if (Objects.nonNull(oldCCs)) {
            for (de.obleria.ideasy.fatca.CountryCodeType oldCC : oldCCs) {
                if (Objects.nonNull(oldCC)) {
                    newCCs.add(convert(oldCC));
                }
            }
        }
        
        return newCCs;
    }

    /**
     * Null list gives an empty result; null organisation names are skipped.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.NameOrganisationType> convertNameList(ObjectFactory objF, List<de.obleria.ideasy.fatca.NameOrganisationType> oldNames) {
        ArrayList<ch.section11.tr.fatcaxml2.NameOrganisationType> newNames = new ArrayList<ch.section11.tr.fatcaxml2.NameOrganisationType>();
        
        if (Objects.nonNull(oldNames)) {
            for (de.obleria.ideasy.fatca.NameOrganisationType oldName : oldNames) {
                if (Objects.nonNull(oldName)) {
                    newNames.add(convertName(objF, oldName));
                }
            }
        }
        
        return newNames;
    }

    /**
     * The organisation name text is copied; its name type is mapped by enum value.
     */
    private ch.section11.tr.fatcaxml2.NameOrganisationType convertName(ObjectFactory objF, de.obleria.ideasy.fatca.NameOrganisationType oldName) {
        ch.section11.tr.fatcaxml2.NameOrganisationType newName = null;
        
        if (Objects.nonNull(oldName)) {
            newName = objF.createNameOrganisationType();
            newName.setNameType(convert(oldName.getNameType()));
            newName.setValue(oldName.getValue());
        }
        
        return newName;
    }

    /**
     * Null list gives an empty result; null address entries are skipped.
     */
    private Collection<? extends ch.section11.tr.fatcaxml2.AddressType> convertAddressList(ObjectFactory objF,
            List<de.obleria.ideasy.fatca.AddressType> oldAddrs) {
        ArrayList<ch.section11.tr.fatcaxml2.AddressType> newAddrs = new ArrayList<ch.section11.tr.fatcaxml2.AddressType>();
        
        if (Objects.nonNull(oldAddrs)) {
            for (de.obleria.ideasy.fatca.AddressType oldAddr : oldAddrs) {
                if (Objects.nonNull(oldAddr)) {
                    newAddrs.add(convertAddress(objF, oldAddr));
                }
            }
        }
        
        return newAddrs;
    }

    /**
     * Rebuilds an address whose content is a mixed list of JAXB elements. Each element is
     * recognised by its XML local name and recreated through the matching 2.0 factory method.
     */
    private ch.section11.tr.fatcaxml2.AddressType convertAddress(ObjectFactory objF, de.obleria.ideasy.fatca.AddressType oldAddr) {
        ch.section11.tr.fatcaxml2.AddressType newAddr = null;
        
        if (Objects.nonNull(oldAddr)) {
            newAddr = objF.createAddressType();
            newAddr.setLegalAddressType(convert(oldAddr.getLegalAddressType()));
            
            // use getter for collection attribute
            List<JAXBElement<?>> oldElements = oldAddr.getContent();
            
            // The content getter normally returns a live list, but the null check keeps the loop
            // safe if it does not.
            if (Objects.nonNull(oldElements)) {
                // copy each element according to its local name
                for (JAXBElement<?> jaxbElement : oldElements) {
                    // Elements without a name or value are skipped, because both are read below
                    // and the name picks the branch.
                    if (Objects.nonNull(jaxbElement) && Objects.nonNull(jaxbElement.getName()) && Objects.nonNull(jaxbElement.getValue())) {
                        // Only the three local names AddressFix, CountryCode and AddressFree are
                        // handled. Elements with any other local name are dropped silently. The
                        // casts below rely on each name carrying its matching 1.1 value type.
                        if ("AddressFix".equals(jaxbElement.getName().getLocalPart())) {
                            newAddr.getContent().add(objF.createAddressTypeAddressFix(convert(objF, (AddressFixType)jaxbElement.getValue())));
                        } else if ("CountryCode".equals(jaxbElement.getName().getLocalPart())) {
                            newAddr.getContent().add(objF.createAddressTypeCountryCode(convert((de.obleria.ideasy.fatca.CountryCodeType)jaxbElement.getValue())));
                        } else if ("AddressFree".equals(jaxbElement.getName().getLocalPart())) {
                            // Free-form address text is taken from the value's toString, which for
                            // a String element is the text itself.
                            newAddr.getContent().add(objF.createAddressTypeAddressFree(jaxbElement.getValue().toString()));
                        }
                    }
                }
            }
        }
        
        return newAddr;
    }

    /**
     * Copies every structured address field one to one as it is, with no trimming or validation.
     */
    private ch.section11.tr.fatcaxml2.AddressFixType convert(ObjectFactory objF, de.obleria.ideasy.fatca.AddressFixType oldAddr) {
        ch.section11.tr.fatcaxml2.AddressFixType newAddr = null;
        
        if (Objects.nonNull(oldAddr)) {
            newAddr = objF.createAddressFixType();
            newAddr.setBuildingIdentifier(oldAddr.getBuildingIdentifier());
            newAddr.setCity(oldAddr.getCity());
            newAddr.setCountrySubentity(oldAddr.getCountrySubentity());
            newAddr.setDistrictName(oldAddr.getDistrictName());
            newAddr.setFloorIdentifier(oldAddr.getFloorIdentifier());
            newAddr.setPOB(oldAddr.getPOB());
            newAddr.setPostCode(oldAddr.getPostCode());
            newAddr.setStreet(oldAddr.getStreet());
            newAddr.setSuiteIdentifier(oldAddr.getSuiteIdentifier());
        }
        
        return newAddr;
    }

    /**
     * Builds a 2.0 doc spec for the reporting FI, copying the reference ids and mapping the doc
     * type indicator by value.
     */
    private DocSpecType convertDocSpec(ObjectFactory objF, de.obleria.ideasy.fatca.DocSpecType oldDocSpec) {
        DocSpecType docSpec = null;
        
        if (Objects.nonNull(oldDocSpec)) {
            docSpec = objF.createDocSpecType();
            docSpec.setCorrDocRefId(oldDocSpec.getCorrDocRefId());
            docSpec.setCorrMessageRefId(oldDocSpec.getCorrMessageRefId());
            docSpec.setDocRefId(oldDocSpec.getDocRefId());
            docSpec.setDocTypeIndic(convert(oldDocSpec.getDocTypeIndic()));
        }
        
        return docSpec;
    }

    /**
     * Builds the message header. The contact, ids, reporting period, timestamp and warning are
     * copied as they are, while the message type and both country codes are mapped through the
     * enum converters.
     */
    private MessageSpecType convert(ObjectFactory objF, de.obleria.ideasy.fatca.MessageSpecType old) {
        MessageSpecType mST = null;
        
        if (Objects.nonNull(old)) {
            mST = objF.createMessageSpecType();
            
            mST.setContact(old.getContact());
            mST.setMessageRefId(old.getMessageRefId());
            mST.setMessageType(convert(old.getMessageType()));
            mST.setReceivingCountry(convert(old.getReceivingCountry()));
            mST.setReportingPeriod(old.getReportingPeriod());
            mST.setSendingCompanyIN(old.getSendingCompanyIN());
            mST.setTimestamp(old.getTimestamp());
            mST.setTransmittingCountry(convert(old.getTransmittingCountry()));
            mST.setWarning(old.getWarning());
        }
        
        return mST;
    }

    /**
     * Each enum converter passes null through and otherwise looks up the 2.0 constant with the
     * same XML string. JAXB-generated fromValue throws IllegalArgumentException when no 2.0
     * constant has that string.
     */
    private OECDNameTypeEnumType convert(de.obleria.ideasy.fatca.OECDNameTypeEnumType old) {
        return Objects.nonNull(old) ? OECDNameTypeEnumType.fromValue(old.value()) : null;
    }

    /**
     * Maps the legal address type by its XML string, passing null through.
     */
    private OECDLegalAddressTypeEnumType convert(de.obleria.ideasy.fatca.OECDLegalAddressTypeEnumType old) {
        return Objects.nonNull(old) ? OECDLegalAddressTypeEnumType.fromValue(old.value()) : null;
    }

    /**
     * Maps the message type by its XML string, passing null through.
     */
    private MessageTypeEnumType convert(de.obleria.ideasy.fatca.MessageTypeEnumType old) {
        return Objects.nonNull(old) ? MessageTypeEnumType.fromValue(old.value()) : null;
    }

    /**
     * Country codes are matched by their code string, so a 1.1 code only converts if the 2.0 enum
     * also lists it.
     */
    private ch.section11.tr.fatcaxml2.CountryCodeType convert(de.obleria.ideasy.fatca.CountryCodeType old) {
        return Objects.nonNull(old) ? ch.section11.tr.fatcaxml2.CountryCodeType.fromValue(old.value()) : null;
    }

    /**
     * Maps the doc type indicator by its XML string, passing null through.
     */
    private FatcaDocTypeIndicEnumType convert(de.obleria.ideasy.fatca.FatcaDocTypeIndicEnumType old) {
        return Objects.nonNull(old) ? FatcaDocTypeIndicEnumType.fromValue(old.value()) : null;
    }

    /**
     * Maps the pool report type by its XML string, passing null through.
     */
    private FatcaAcctPoolReportTypeEnumType convert(de.obleria.ideasy.fatca.FatcaAcctPoolReportTypeEnumType old) {
        return Objects.nonNull(old) ? FatcaAcctPoolReportTypeEnumType.fromValue(old.value()) : null;
    }

    /**
     * Currency codes are matched by their code string; null passes through.
     */
    private CurrCodeType convert(de.obleria.ideasy.fatca.CurrCodeType old) {
        return Objects.nonNull(old) ? CurrCodeType.fromValue(old.value()) : null;
    }

    /**
     * Maps the payment type by its XML string, passing null through.
     */
    private FatcaPaymentTypeEnumType convert(de.obleria.ideasy.fatca.FatcaPaymentTypeEnumType old) {
        return Objects.nonNull(old) ? FatcaPaymentTypeEnumType.fromValue(old.value()) : null;
    }

    /**
     * Maps the account holder type by its XML string, passing null through.
     */
    private FatcaAcctHolderTypeEnumType convert(de.obleria.ideasy.fatca.FatcaAcctHolderTypeEnumType old) {
        return Objects.nonNull(old) ? FatcaAcctHolderTypeEnumType.fromValue(old.value()) : null;
    }
}
