/*
 * Reads a filled-in Excel workbook with Apache POI and turns it into a
 * FatcaEditedInformationMetaDataType. load opens the file and reads fixed cells from the "Dossier"
 * sheet for the dossier, the information owner and the optional update data. It then switches to
 * the "SEI_ACCOUNT" sheet for the account fields and a table of persons, and passes every value to
 * the SEIXML helper, which builds the nested objects. Cell positions are {row, column} pairs held
 * in public constants. Contact persons and persons are read row by row from a start row down to
 * the sheet's last row, and any exception thrown while reading is logged and turned into a null
 * result.
 */
package ch.section11.sei;

import ch.section11.tr.sei.AccountCategoryType;
import ch.section11.tr.sei.AccountClassificationType;
import ch.section11.tr.sei.AccountType;
import ch.section11.tr.sei.AccountTypeType;
import ch.section11.tr.sei.AddressType;
import ch.section11.tr.sei.ContactPersonType;
import ch.section11.tr.sei.FatcaAcctPoolReportTypeType;
import ch.section11.tr.sei.FatcaEditedInformationMetaDataType;
import ch.section11.tr.sei.GenderType;
import ch.section11.tr.sei.IndividualAccountUSIndiciaType;
import ch.section11.tr.sei.InformationOwnerType;
import ch.section11.tr.sei.OrganisationAccountUSIndiciaType;
import ch.section11.tr.sei.PersonCategoryType;
import ch.section11.tr.sei.PersonType;
import ch.section11.tr.sei.PersonTypeType;
import ch.section11.tr.sei.RelationToAccountType;
import ch.section11.tr.sei.SEIDossierUpdateType;
import ch.section11.tr.sei.YesNoType;
import ch.section11.tr.xlsm.BaseXLSMUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cell reading goes through the inherited getCellContent, getEnumContent and cleanNumber. Each
 * call works on whichever Sheet it is handed, so the same coordinates can address different
 * sheets.
 */
public class AbstractSeiXlsm extends BaseXLSMUtils {

    /**
     * Shared by all instances. load logs read failures here, and getYesNo logs values it cannot
     * convert.
     */
    public static final Logger logger = LoggerFactory.getLogger(AbstractSeiXlsm.class);

    /**
     * load looks up DOSSIER first and then SEI_ACCOUNT with Workbook.getSheet, and reads every
     * value from those two sheets.
     */
    public static final String DOSSIER = "Dossier";
    public static final String SEI_ACCOUNT = "SEI_ACCOUNT";
    public static final String INDIVIDUAL_LIST = "Individuals_List";
    public static final String ORGANISATIONS_LIST = "Organisations_List";


    /**
     * Each position is {zero-based row, zero-based column}, so column index 2 is spreadsheet
     * column C and every Dossier field sits in that column.
     */
    public static final int[] Dossier_C = { 2, 2 }; // C3
    public static final int[] RequestNo_C = { 3, 2 }; // C4
    public static final int[] XMLVersion_C = { 4, 2 }; // C5
    public static final int[] ReceivingCountry_C = { 5, 2 }; // C6
    public static final int[] Year_C = { 6, 2 }; // C7
    public static final int[] FiNumber_C = { 7, 2 }; // C8
    public static final int[] DossierSerialNo_C = { 8, 2 }; // C9
    public static final int[] UpdateSerNo_C = { 10, 2 }; // C11
    public static final int[] SeiXmlUpdate_C = { 11, 2 }; // C12
    public static final int[] PdfUpdate_C = { 12, 2 }; // C13
    public static final int[] PdfUpdateDetails_C = { 13, 2 }; // C14
    public static final int[] FatcaXmlUpddate_C = { 14, 2 }; // C15
    /**
     * {16, 2} is cell C17, so one spreadsheet row is left between C15 and the comment cell.
     */
    public static final int[] DossierComment_C = { 16, 2 };

    /**
     * The information-owner block starts at C22. The address occupies C26 to C31: the first three
     * lines are read as mandatory and the last three as optional. The two yes/no flags follow in
     * C33 and C34.
     */
    public static final int[] GIIN_C = { 21, 2 };
    public static final int[] Name_C = { 22, 2 };
    public static final int[] AdrLine1_C = { 25, 2 };
    public static final int[] AdrLine2_C = { 26, 2 };
    public static final int[] AdrLine3_C = { 27, 2 };
    public static final int[] AdrLine4_C = { 28, 2 };
    public static final int[] AdrLine5_C = { 29, 2 };
    public static final int[] AdrLine6_C = { 30, 2 };
    public static final int[] SwissFI_C = { 32, 2 };
    public static final int[] LocalClientBase_C = { 33, 2 };

    /**
     * Row index 39 is spreadsheet row 40 of the Dossier sheet. From there down, each row holds one
     * contact person in columns A to E.
     */
    public static final int ContactPerson_START_ROW = 39;

    /**
     * These positions apply to the SEI_ACCOUNT sheet and reuse the Dossier coordinates. For
     * example, AccNo_C equals Dossier_C, and only the Sheet passed in decides which cell is read.
     */
    public static final int[] AccNo_C = { 2, 2 }; // C3
    public static final int[] DocRefId_C = { 3, 2 }; // C4
    public static final int[] PoolRepType_C = { 4, 2 }; // C5
    public static final int[] AggAcc_C = { 5, 2 };
    public static final int[] PrevRepAcc_C = { 6, 2 };
    public static final int[] AccRelation_C = { 7, 2 };
    public static final int[] MultipleSpec_C = { 8, 2 };
    public static final int[] FatcaFinAcc_C = { 9, 2 };
    public static final int[] AccCat_C = { 10, 2 };
    public static final int[] AccType_C = { 11, 2 };
    public static final int[] ConsReceived_C = { 12, 2 };
    public static final int[] TINSpecAvail_C = { 13, 2 };
    public static final int[] DueDilleg_C = { 14, 2 };
    public static final int[] DefRegElected_C = { 15, 2 };
    public static final int[] USAcc_C = { 16, 2 };
    /**
     * IndAccUSInd_C and OrgAccUSInd_C mark the first of up to four side-by-side cells. For
     * example, {17, 2} covers C18, D18, E18 and F18, and {19, 2} covers C20 to F20.
     */
    public static final int[] IndAccUSInd_C = { 17, 2 };
    public static final int[] IndAccUSIndCmt_C = { 18, 2 };
    public static final int[] OrgAccUSInd_C = { 19, 2 };
    public static final int[] OrgAccUSIndCmt_C = { 20, 2 };
    public static final int[] CommentPNFFE_C = { 21, 2 };
    public static final int[] CommentNPFFI_C = { 22, 2 };
    public static final int[] AccountClassification_C = { 23, 2 };

    /**
     * Row index 34 is spreadsheet row 35 of SEI_ACCOUNT. The person table starts there and uses
     * columns A to U (indices 0 to 20).
     */
    public static final int Person_START_ROW = 34;


    /**
     * One SEIXML per instance builds every generated object for load, getPersonTypeList and
     * getContactPersonTypeList.
     */
    protected SEIXML helper = new SEIXML();

    /**
     * @param xlsmForm
     *            the xlsm to load
     * @return SEI object
     */
    public FatcaEditedInformationMetaDataType load(File xlsmForm) {
        // Returns null when the file is null or when anything inside the try block throws, so
        // callers must check the result before use. On success the result combines the dossier
        // fields, owner, account, persons and the optional update block.
        logger.debug("entering loadFatcaOecdFile(");
        FatcaEditedInformationMetaDataType sei = null;
        if (xlsmForm == null) {
            logger.error("Given xlsm file was null");
        }
        else {
            logger.debug("loading data from file: " + xlsmForm.getPath());

            // try-with-resources closes the input stream whether reading succeeds or fails.
            try (FileInputStream in = new FileInputStream(xlsmForm)) {

                Workbook wb = WorkbookFactory.create(in);

                Sheet sheet = wb.getSheet(DOSSIER);

                // Dossier
                String dossierNumber = getCellContent(sheet, Dossier_C);
                // The year text passes through cleanNumber before parseInt. A
                // NumberFormatException is caught at the end of load, which then returns null.
                int year = Integer.parseInt(cleanNumber(getCellContent(sheet, Year_C)));
                String dossierRequestNo = getCellContent(sheet, RequestNo_C);
                String dossierFINumber = getCellContent(sheet, FiNumber_C);
                String dossierSerialNo = getCellContent(sheet, DossierSerialNo_C);
                String dossierComment = getCellContent(sheet, DossierComment_C);

                // InformationOwner
                String reportingGIIN = getCellContent(sheet, GIIN_C);
                String reportingName = getCellContent(sheet, Name_C);
                String line1 = getCellContent(sheet, AdrLine1_C);
                String line2 = getCellContent(sheet, AdrLine2_C);
                String line3 = getCellContent(sheet, AdrLine3_C);
                String line4 = getOptionalCellContent(sheet, AdrLine4_C);
                String line5 = getOptionalCellContent(sheet, AdrLine5_C);
                String line6 = getOptionalCellContent(sheet, AdrLine6_C);
                AddressType reportingAddress = helper.generateAddressType(line1, line2, line3, line4, line5, line6);
                // These flags use getYesNo without a default, so a value that YesNoType.fromValue
                // rejects is logged and passed on as null.
                YesNoType isSwissFI = getYesNo(sheet, SwissFI_C);
                YesNoType isWithLocalClientBase = getYesNo(sheet, LocalClientBase_C);
                // Contact persons are read from the Dossier sheet, so this call has to come before
                // sheet is reassigned to SEI_ACCOUNT.
                Collection<ContactPersonType> contactPersons = getContactPersonTypeList(sheet);

                InformationOwnerType owner = helper.generateInformationOwnerType(reportingGIIN, reportingName,
                        reportingAddress, isSwissFI, isWithLocalClientBase, contactPersons);

                // optional *************************************************************
                YesNoType isFatcaXmlUpdate = getYesNo(sheet, FatcaXmlUpddate_C, YesNoType.NO);
                // The update flags here and on the lines around them fall back to YesNoType.NO
                // whenever fromValue throws.
                YesNoType isPdfUpdate = getYesNo(sheet, PdfUpdate_C, YesNoType.NO);
                String pdfUpdateDetail = getOptionalCellContent(sheet, PdfUpdateDetails_C);
                String updateSerNo = getOptionalCellContent(sheet, UpdateSerNo_C);
                YesNoType isSeiXmlUpdate = getYesNo(sheet, SeiXmlUpdate_C, YesNoType.NO);
                // The update block is built only when the update serial number in C11 is
                // non-empty. Otherwise dossierUpdate stays null and the three flags and detail
                // text read above are not used.
                SEIDossierUpdateType dossierUpdate = null;
                if (updateSerNo != null) {
                    dossierUpdate = helper.generateSEIDossierUpdateType(isFatcaXmlUpdate, isPdfUpdate, pdfUpdateDetail,
                            updateSerNo, isSeiXmlUpdate);
                }
                // optional *************************************************************


                // new sheet
                sheet = wb.getSheet(SEI_ACCOUNT);

                // AccountType
                String accNo = getCellContent(sheet, AccNo_C);
                // From here on, sheet refers to SEI_ACCOUNT. DocRefId_C {3, 2} therefore reads C4
                // of that sheet, not the request number held in C4 of Dossier.
                String docRefID = getCellContent(sheet, DocRefId_C);
                FatcaAcctPoolReportTypeType poolReportType = getEnumContent(sheet, FatcaAcctPoolReportTypeType.class,
                        PoolRepType_C);
                YesNoType isAggregatedAccounts = getYesNo(sheet, AggAcc_C);
                YesNoType isPrevReportedAccount = getYesNo(sheet, PrevRepAcc_C);
                String accRelationships = getCellContent(sheet, AccRelation_C);
                YesNoType isMultiSpecifiedUSPersion = getYesNo(sheet, MultipleSpec_C);
                YesNoType isFATCAFinancialAccount = getYesNo(sheet, FatcaFinAcc_C);
                AccountCategoryType accountCategory = getEnumContent(sheet, AccountCategoryType.class, AccCat_C);
                AccountTypeType accountType = getEnumContent(sheet, AccountTypeType.class, AccType_C);
                YesNoType isConsentReceived = getYesNo(sheet, ConsReceived_C);
                YesNoType isTINSpecificPersAvail = getYesNo(sheet, TINSpecAvail_C);
                // Read as a plain string and handed to generateAccountType unchanged, unlike the
                // YesNoType flags around it.
                String isDueDilligenceRegElected = getCellContent(sheet, DueDilleg_C);
                String definitionRegElected = getCellContent(sheet, DefRegElected_C);
                YesNoType isUSAccount = getYesNo(sheet, USAcc_C);
                // Stays null, not an empty list, when the first indicium cell yields null, and
                // generateAccountType then receives null.
                List<IndividualAccountUSIndiciaType> indAccountUSIndicia = null;

                // further indicia are read from the cells to the right of the first one
                IndividualAccountUSIndiciaType iT1 = getEnumContent(sheet, IndividualAccountUSIndiciaType.class,
                        IndAccUSInd_C);
                // Each further cell is checked on its own, so gaps are skipped. For example, if
                // C18 and E18 hold values and D18 yields null, the list holds two entries in the
                // order C18, E18. At most four entries are collected.
                if (Objects.nonNull(iT1)) {
                    indAccountUSIndicia = new ArrayList<IndividualAccountUSIndiciaType>();
                    indAccountUSIndicia.add(iT1);
                    IndividualAccountUSIndiciaType iT2 = getEnumContent(sheet, IndividualAccountUSIndiciaType.class,
                            new int[] { IndAccUSInd_C[0], IndAccUSInd_C[1] + 1 });
                    if (Objects.nonNull(iT2)) {
                        indAccountUSIndicia.add(iT2);
                    }
                    IndividualAccountUSIndiciaType iT3 = getEnumContent(sheet, IndividualAccountUSIndiciaType.class,
                            new int[] { IndAccUSInd_C[0], IndAccUSInd_C[1] + 2 });
                    if (Objects.nonNull(iT3)) {
                        indAccountUSIndicia.add(iT3);
                    }
                    IndividualAccountUSIndiciaType iT4 = getEnumContent(sheet, IndividualAccountUSIndiciaType.class,
                            new int[] { IndAccUSInd_C[0], IndAccUSInd_C[1] + 3 });
                    if (Objects.nonNull(iT4)) {
                        indAccountUSIndicia.add(iT4);
                    }
                }
                String indAccUSIndiciaComments = getOptionalCellContent(sheet, IndAccUSIndCmt_C);

                // Same pattern for organisation indicia on spreadsheet row 20, C20 to F20, again
                // null unless the first cell yields a value.
                Collection<OrganisationAccountUSIndiciaType> orgAccountUSIndicia = null;
                OrganisationAccountUSIndiciaType oT1 = getEnumContent(sheet, OrganisationAccountUSIndiciaType.class,
                        OrgAccUSInd_C);
                if (Objects.nonNull(oT1)) {
                    orgAccountUSIndicia = new ArrayList<OrganisationAccountUSIndiciaType>();
                    orgAccountUSIndicia.add(oT1);
                    OrganisationAccountUSIndiciaType oT2 = getEnumContent(sheet,
                            OrganisationAccountUSIndiciaType.class, new int[] { OrgAccUSInd_C[0], OrgAccUSInd_C[1] + 1 });
                   if (Objects.nonNull(oT2)) {
                       orgAccountUSIndicia.add(oT2);
                    }
                    OrganisationAccountUSIndiciaType oT3 = getEnumContent(sheet,
                            OrganisationAccountUSIndiciaType.class, new int[] { OrgAccUSInd_C[0], OrgAccUSInd_C[1] + 2 });
                    if (Objects.nonNull(oT3)) {
                        orgAccountUSIndicia.add(oT3);
                    }
                    OrganisationAccountUSIndiciaType oT4 = getEnumContent(sheet,
                            OrganisationAccountUSIndiciaType.class, new int[] { OrgAccUSInd_C[0], OrgAccUSInd_C[1] + 3 });
                    if (Objects.nonNull(oT4)) {
                        orgAccountUSIndicia.add(oT4);
                    }
                }

                String orgAccUSIndiciaComment = getOptionalCellContent(sheet, OrgAccUSIndCmt_C);
                String commentsPassiveNFFE = getOptionalCellContent(sheet, CommentPNFFE_C);
                String commentsNPFI = getOptionalCellContent(sheet, CommentNPFFI_C);
                AccountClassificationType accountClassification = getEnumContent(sheet, AccountClassificationType.class,
                        AccountClassification_C);

                // Several neighbouring arguments share a type, such as the YesNoType flags and the
                // comment strings. A swap would still compile, so keep the order in step with
                // generateAccountType's parameter list.
                AccountType acc = helper.generateAccountType(accNo, docRefID, poolReportType, isAggregatedAccounts,
                        isPrevReportedAccount, accRelationships, isMultiSpecifiedUSPersion, isFATCAFinancialAccount,
                        accountCategory, accountType, isConsentReceived, isTINSpecificPersAvail,
                        isDueDilligenceRegElected, definitionRegElected, isUSAccount, indAccountUSIndicia,
                        indAccUSIndiciaComments, orgAccountUSIndicia, orgAccUSIndiciaComment, commentsPassiveNFFE,
                        commentsNPFI, accountClassification);

                // The person table is read from the SEI_ACCOUNT sheet, below the account fields.
                Collection<PersonType> persons = getPersonTypeList(sheet);

                // The first argument is the fixed string "V1.0", not a value taken from the
                // workbook.
                sei = helper.generateSEIUpdateXMLFile("V1.0", dossierNumber, year, dossierRequestNo, dossierFINumber,
                        dossierSerialNo, dossierComment, owner, acc, persons, dossierUpdate);

            }
            catch (Exception e) {
                // The exception is logged with its stack trace, and sei keeps its initial null.
                logger.error("Error reading xlsm file.", e);

            }
        }
        return sei;
    }

    /*
     * all Individual and Organisation Info
     */
    private List<PersonType> getPersonTypeList(Sheet sheet) {
        // Each row from Person_START_ROW to the last row yields one PersonType when column A holds
        // a non-empty ID. Rows with an empty column A are still parsed and built, then dropped. If
        // the sheet ends before row index 34, the list comes back empty.
        List<PersonType> retList = new ArrayList<PersonType>();
        // getLastRowNum is zero-based, so the inclusive bound reaches the final row.
        for (int i = Person_START_ROW; i <= sheet.getLastRowNum(); i++) {
            String fiSpecificID = getOptionalCellContent(sheet, new int[] { i, 0 });
            PersonCategoryType category = getEnumContent(sheet, PersonCategoryType.class, new int[] { i, 1 });
            Collection<RelationToAccountType> relationsToAccount = new ArrayList<RelationToAccountType>();
            // The relation in column C is always added as read. Columns S, T and U (indices 18 to
            // 20) add further relations only when they yield non-null. For example, values in C
            // and T give two relations, in that order.
            RelationToAccountType rel1 = getEnumContent(sheet, RelationToAccountType.class, new int[] { i, 2 });
            relationsToAccount.add(rel1);
            RelationToAccountType rel2 = getEnumContent(sheet, RelationToAccountType.class, new int[] { i, 18 });
            if(Objects.nonNull(rel2)){
                relationsToAccount.add(rel2);
            }
            RelationToAccountType rel3 = getEnumContent(sheet, RelationToAccountType.class, new int[] { i, 19 });
            if(Objects.nonNull(rel3)){
                relationsToAccount.add(rel3);
            }
            RelationToAccountType rel4 = getEnumContent(sheet, RelationToAccountType.class, new int[] { i, 20 });
            if(Objects.nonNull(rel4)){
                relationsToAccount.add(rel4);
            }

            PersonTypeType type = getEnumContent(sheet, PersonTypeType.class, new int[] { i, 3 });
            YesNoType isConfSpecUS = getYesNo(sheet, new int[] { i, 4 });
            String firstName = getCellContent(sheet, new int[] { i, 5 }); // mandatory
            String middleName = getOptionalCellContent(sheet, new int[] { i, 6 });
            String lastName = getCellContent(sheet, new int[] { i, 7 });
            GenderType gender = getEnumContent(sheet, GenderType.class, new int[] { i, 8 });
            String birtDate = getCellContent(sheet, new int[] { i, 9 });
            YesNoType isDeceased = getYesNo(sheet, new int[] { i, 10 });
            String orgaName = getOptionalCellContent(sheet, new int[] { i, 11 });
            String line1 = getCellContent(sheet, new int[] { i, 12 });
            String line2 = getCellContent(sheet, new int[] { i, 13 });
            String line3 = getCellContent(sheet, new int[] { i, 14 });
            String line4 = getOptionalCellContent(sheet, new int[] { i, 15 });
            String line5 = getOptionalCellContent(sheet, new int[] { i, 16 });
            String line6 = getOptionalCellContent(sheet, new int[] { i, 17 });
            AddressType address = helper.generateAddressType(line1, line2, line3, line4, line5, line6);
            PersonType p = helper.generatePersonType(fiSpecificID, category, relationsToAccount, type, isConfSpecUS,
                    firstName, middleName, lastName, gender, birtDate, isDeceased, orgaName, address);
            // Column A is the filter for keeping a row: a person without an ID is skipped even if
            // other columns are filled.
            if(Objects.nonNull(fiSpecificID)){
                retList.add(p);
            }
        }
        return retList;
    }

    /**
     * Delegates with a null fallback, so a value that cannot be converted yields null.
     */
    private YesNoType getYesNo(Sheet sheet, int[] cellID) {
        return getYesNo(sheet, cellID, null);
    }

    /**
     * retVal starts at the default and is replaced only when YesNoType.fromValue returns normally.
     * Any exception is logged at error level with the offending text, and the default is returned.
     */
    private YesNoType getYesNo(Sheet sheet, int[] cellID, YesNoType defaultVal) {
        YesNoType retVal = defaultVal;
        String t = getCellContent(sheet, cellID);
        try {
            retVal = YesNoType.fromValue(t);
        }
        catch (Exception e) {
            logger.error("Error Converting YesNoType: " + t, e);
        }

        return retVal;
    }

    /**
     * Maps an empty string to null so optional fields end up absent rather than empty. Any other
     * content is returned unchanged.
     */
    private String getOptionalCellContent(Sheet sheet, int[] cellID) {
        String tmp = getCellContent(sheet, cellID);
        return "".equals(tmp) ? null : tmp;
    }

    /**
     * Reads one contact person per Dossier row from spreadsheet row 40 to the last row, and keeps
     * a row only when column A (the name) is non-empty. Email and the first phone number are read
     * as mandatory; the second and third phone numbers are optional and become null when empty.
     */
    private List<ContactPersonType> getContactPersonTypeList(Sheet sheet) {
        List<ContactPersonType> retList = new ArrayList<ContactPersonType>();
        for (int i = ContactPerson_START_ROW; i <= sheet.getLastRowNum(); i++) {
            String name = getOptionalCellContent(sheet, new int[] { i, 0 });
            String email = getCellContent(sheet, new int[] { i, 1 });
            String phone1 = getCellContent(sheet, new int[] { i, 2 });
            String phone2 = getOptionalCellContent(sheet, new int[] { i, 3 });
            String phone3 = getOptionalCellContent(sheet, new int[] { i, 4 });
            ContactPersonType cp = helper.generateContactPersonType(name, email, phone1, phone2, phone3);
            if(Objects.nonNull(name)){
                retList.add(cp);
            }
        }
        return retList;
    }

}
