/*
 * Builds the zip archives of an SEI delivery: information packages and update packages from an SEI
 * XML, a FATCA XML and a PDF, AES-encrypted delivery archives bundling those packages, and an
 * encrypted cover-letter archive. It also checks a package's three files before use. File names
 * come from SEIUtils or are fixed, and output is written under a caller-given working directory.
 * Failures the methods catch go into a caller-supplied message list and the log instead of being
 * thrown, so callers must check that list besides the return value.
 */
package ch.section11.sei;

import ch.section11.tr.fatca2.Fatca2Utils;
import ch.section11.tr.xml.cmd.ValidateXMLCmd;
import ch.section11.tr.zip.FileZipper;

import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SEIController 
{    
  private static final Logger logger = LoggerFactory.getLogger(SEIController.class);
  /**
   * Created once per controller and reused by validateInformationPackage.
   */
  private ValidateXMLCmd validate = new ValidateXMLCmd();
  private Fatca2Utils fatca2Utils = new Fatca2Utils();

  
  /**
   * Zips all three files into workingDir under the generated package name, renaming each entry to
   * its SEIUtils name; a null File fails inside the try and is only reported. Returns the package
   * name even when zipping failed, and null when the name itself could not be generated, so
   * callers must check errors.
   */
  public String generateInitialInformationPackage( String workingDir, 
                                            File seiXMLPath, 
                                            File fatcaXMLPath, 
                                            File pdfDocPath, String year, 
                                            String fiIdentifier, 
                                            String numberOfRequest, 
                                            String dossierNumber, 
                                            List<String> errors ) {
    String targetFile = null;
    try{
      targetFile = SEIUtils.generateInformationPackageFileName(year, numberOfRequest, fiIdentifier, dossierNumber, true);
      // generate target zip
      String[] files = {seiXMLPath.getAbsolutePath(),fatcaXMLPath.getAbsolutePath(), pdfDocPath.getAbsolutePath()};
      String tmpSeiName = SEIUtils.generateXMLFilename(year, numberOfRequest, fiIdentifier, dossierNumber, false);
      String tmpPDFName = SEIUtils.generatePDFFileName(year, numberOfRequest, fiIdentifier, dossierNumber);
      String tmpFATCAName = SEIUtils.generateXMLFilename(year, numberOfRequest, fiIdentifier, dossierNumber, true);
      String[] filesPath = {tmpSeiName, tmpFATCAName, tmpPDFName};
      FileZipper zippo = new FileZipper();
      // files and filesPath are parallel arrays: zip entry i gets the content of files[i] under
      // the name filesPath[i], so their order must match.
      zippo.zipFiles(files, filesPath, workingDir + File.separator + targetFile);
      
    }catch(Exception e) {
      logger.error("Error generating information package",e);
      errors.add("Error generating information package: " + targetFile + " Reason: " + e.getLocalizedMessage());
    }
    return targetFile;
  }

  /**
   * Unlike the initial package, any input may be null or not a regular file; such inputs are left
   * out, so an update can carry, e.g., only a new PDF. The return value follows the same rules as
   * generateInitialInformationPackage.
   */
  public String generateUpdatePackage( String workingDir, 
                                       File seiXMLPath, 
                                       File fatcaXMLPath, 
                                       File pdfDocPath,
                                       String year, 
                                       String fiIdentifier, 
                                       String numberOfRequest, 
                                       String dossierNumber,
                                       String updateNumber,
                                       List<String> errors ) {
    String targetFile = null;

    try{
      targetFile = SEIUtils.generateInformationPackageUpdateFileName(year, numberOfRequest, fiIdentifier, dossierNumber, updateNumber, true);

      // generate target zip
      List<String> fileList = new ArrayList<String>();
      List<String> nameList = new ArrayList<String>();

      // Each path and its entry name are added in the same step to keep the two lists aligned.
      if( (seiXMLPath != null) && seiXMLPath.isFile() )
      {
        fileList.add( seiXMLPath.getAbsolutePath() );  
        nameList.add( SEIUtils.generateUpdateXMLFilename(year, numberOfRequest, fiIdentifier, dossierNumber, updateNumber, false) );
      }

      if( (fatcaXMLPath != null) && fatcaXMLPath.isFile() )
      {
        fileList.add( fatcaXMLPath.getAbsolutePath() );
        nameList.add( SEIUtils.generateUpdateXMLFilename(year, numberOfRequest, fiIdentifier, dossierNumber, updateNumber, true) );
      }

      if( (pdfDocPath != null) && pdfDocPath.isFile() )
      {
        fileList.add( pdfDocPath.getAbsolutePath() );
        nameList.add( SEIUtils.generateUpdatePDFFileName(year, numberOfRequest, fiIdentifier, dossierNumber, updateNumber) );
      }

      // convert to normal arrays
      String[] files = fileList.toArray(new String[0]);
      String[] filesPath = nameList.toArray(new String[0]);

      FileZipper zippo = new FileZipper();
      zippo.zipFiles(files, filesPath, workingDir + File.separator + targetFile);

    }catch(Exception e) {
      logger.error("error generating information package: {}",targetFile, e);
      errors.add("error generating information package: " + targetFile + " Reason: " + e.getLocalizedMessage());
    }
    return targetFile;
  }

  /**
   * Writes one AES-encrypted archive holding each package's zip, read from the InformationPackages
   * subfolder of workingDir and stored under its own file name with the shared password. Returns
   * true only when every add and the close succeed; a null errorMessage is replaced by a local
   * list, so those messages stay inside this method.
   */
  public boolean generateDeliveryFile(String workingDir, String password, String year, String fiIdentifier, String numberOfRequest, String transmissionNumber, List<String> errorMessage,InformationPackage... packages) {
    boolean retVal = false;
    if(Objects.isNull(errorMessage)) {errorMessage = new ArrayList<>();}
    AESEncrypter encrypter = new AESEncrypterBC();
    String targetFile = SEIUtils.generateDeliveryFileName(year, numberOfRequest, fiIdentifier, transmissionNumber, true);
    AesZipFileEncrypter encryp = null;
      try {
        encryp = new AesZipFileEncrypter(workingDir + File.separator + targetFile,encrypter);
        for (InformationPackage informationPackage : packages) {
          encryp.add(new File(workingDir + File.separator + "InformationPackages" + File.separator + informationPackage.getFileName()),informationPackage.getFileName(), password);
        }
        retVal = true;
      } catch (IOException e) {
        errorMessage.add(e.getLocalizedMessage());
      }finally {
        // Closing in finally releases the archive even after a failed add. A close failure is
        // reported and makes the method return false.
        if(Objects.nonNull(encryp)) {
          try {
            encryp.close();
          } catch (IOException e) {
            retVal = false;
            errorMessage.add(e.getLocalizedMessage());
          }
        }
      }
    
    return retVal;
  }
  /**
   * Returns "CoverLetter.zip" when the named file exists and was encrypted into workingDir, and an
   * empty string when the Optional is empty, the file is missing, or creating, adding or closing
   * failed. The name is set only after the add succeeds, and a close failure clears it again.
   */
  public String generateCoverLetterFile(String workingDir, String password, Optional<String> coverLetter,List<String> errorMessage) {
    if(Objects.isNull(errorMessage)) {errorMessage = new ArrayList<>();}
    AESEncrypter encrypter = new AESEncrypterBC();
    String targetFile = "";
    if(coverLetter.isPresent()) {
      AesZipFileEncrypter encryp = null;
        try {
          File clFile = new File(coverLetter.get());
          if(clFile.exists() && clFile.isFile()) {
            encryp = new AesZipFileEncrypter(workingDir + File.separator + "CoverLetter.zip",encrypter);
            encryp.add(clFile,clFile.getName(), password);
            targetFile = "CoverLetter.zip";
          }else {
            errorMessage.add("Cover Letter file does not exist: "+coverLetter.get());
          }
          
        } catch (IOException e) {
          logger.error("cannot generate delivery zip file: {}", targetFile, e);
          errorMessage.add("cannot generate delivery zip file: " + targetFile + " Reason: " + e.getLocalizedMessage());
        }finally {
          if(Objects.nonNull(encryp)) {
            try {
              encryp.close();
            } catch (IOException e) {
              logger.error("cannot close cover letter zip file: {}", targetFile, e);
              errorMessage.add("cannot close cover letter zip file: " + targetFile + " Reason: " + e.getLocalizedMessage());
              targetFile = "";
            }
          }
        }
    }
    return targetFile;
  }

  /**
   * Delegates without a cover letter.
   */
  public String generateDeliveryFile(String workingDir, String password, String year, String fiIdentifier, String numberOfRequest, String transmissionNumber, List<String> errorMessage, List<String> infoPackagefileNames, boolean isUpdate, String updateNumber) {
    return generateDeliveryFile(workingDir, password,year,fiIdentifier,numberOfRequest,transmissionNumber,errorMessage,infoPackagefileNames,Optional.empty(),isUpdate,updateNumber);
  }

  /**
   * Unlike the varargs overload, each name is read directly from workingDir, not from its
   * InformationPackages subfolder. isUpdate picks the update or the initial naming scheme, and the
   * archive name is returned even after a failure, so success must be judged by errorMessage. A
   * present cover letter is added last under its bare file name.
   */
  private String generateDeliveryFile(String workingDir, String password, String year, String fiIdentifier, String numberOfRequest, String transmissionNumber, List<String> errorMessage, List<String> infoPackagefileNames,Optional<String> coverLetter,boolean isUpdate, String updateNumber) {
    if(Objects.isNull(errorMessage)) {errorMessage = new ArrayList<>();}
    AESEncrypter encrypter = new AESEncrypterBC();
    String targetFile = isUpdate ? SEIUtils.generateUpdateDeliveryFileName(year, numberOfRequest, fiIdentifier, transmissionNumber, updateNumber, true) : SEIUtils.generateDeliveryFileName(year, numberOfRequest, fiIdentifier, transmissionNumber, true);
    AesZipFileEncrypter encryp = null;
      try {
        encryp = new AesZipFileEncrypter(workingDir + File.separator + targetFile,encrypter);
        for (String fName : infoPackagefileNames) {
            encryp.add(new File(workingDir + File.separator + fName),fName, password);
        }
        if(coverLetter.isPresent()) {
          File clFile = new File(coverLetter.get());
          encryp.add(clFile,clFile.getName(), password);
        }

      } catch (IOException e) {
        logger.error("cannot generate delivery zip file: {}", targetFile, e);
        errorMessage.add("cannot generate delivery zip file: " + targetFile + " Reason: " + e.getLocalizedMessage());
      }finally {
        if(Objects.nonNull(encryp)) {
          try {
            encryp.close();
          } catch (IOException e) {
            logger.error("cannot close delivery zip file: {}", targetFile, e);
            errorMessage.add("cannot close delivery zip file: " + targetFile + " Reason: " + e.getLocalizedMessage());
          }
        }
      }
    return targetFile;
  }

  /**
   * Checks that the SEI XML, FATCA XML and PDF exist, validating the SEI XML against its XSD and
   * the FATCA XML through Fatca2Utils; the PDF is only checked for existence. Validity is judged
   * by whether errors grew, so entries already in the list do not fail the package, and a null
   * package adds nothing and passes.
   */
  public boolean validateInformationPackage(InformationPackage pack, ArrayList<String> errors) {
    if(Objects.isNull(errors)) {errors=new ArrayList<>();}
    int initErrorCnt = errors.size();

    if (Objects.nonNull(pack))
    {
      // validate SEI

      if ( Objects.isNull(pack.getSeiXML()) || !new File(pack.getSeiXML()).exists() ) {
        errors.add("SEI XML does not exists: " + pack.getSeiXML());
      }else {
        // A classpath-style path and a relative file path to the same schema are passed; the
        // outcome reaches the result only through entries added to errors, which the size check
        // below counts.
        validate.invoke(pack.getSeiXML(), "/ch/section11/tr/xsd/sei/SeiXML_v1.2.xsd", "resources/xsd/sei/SeiXML_v1.2.xsd",errors).isValid();
      }
      // validate FATCA
      if ( Objects.isNull(pack.getFatcaXML()) || !new File(pack.getFatcaXML()).exists() ) {
        errors.add("FATCA XML does not exists: " + pack.getFatcaXML());
      }else {
        fatca2Utils.validateFatcaXmlFile(new File(pack.getFatcaXML()),errors);
      }
      // validate PDF, cant validate

    if ( Objects.isNull(pack.getPdfDoc()) || !new File(pack.getPdfDoc()).exists() ) {
      errors.add("PDF Document does not exists: " + pack.getPdfDoc());
    }
    }


    if (initErrorCnt < errors.size()) {
      // The logged text joins the whole list, including entries present before this call.
      String errorMessage = errors.stream().collect(Collectors.joining("\n"));
      logger.error("Information Package {} not valid: {}", pack, errorMessage);
      return false;
    }

    return true;
  }

  


}
