/*
 * Holds the inputs of an SEI delivery in package-visible fields and copies them onto a
 * SEIDeliverGeneratorService in one applyTo call. The upload and temp directories are derived from
 * workingDir, so set workingDir before calling applyTo.
 */
package ch.section11.tr.presentation.seiinfopack;

import ch.section11.sei.InformationPackage;
import ch.section11.tr.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The inputs of an SEI info delivery, applied onto the
 * {@link SEIDeliverGeneratorService} which generates the delivery.
 */
public final class SeiDeliveryRequest {

	String workingDir;

	String fiNumber;

	int maxFileCount;

	long maxFileSize;

	String requestNumber;

	int transmissionNumber;

	String year;

	/**
	 * Final, so callers fill this list rather than replace it.
	 */
	final List<InformationPackage> packages = new ArrayList<>();

	String coverLetter;

	String password;

	boolean deliveryUpdate;

	boolean genDocRefIDs;

	String deliveryUpdateNumber;

	String legalEntityELAR;

	String authorityELAR;

	String countryELAR;

	String dataOwnerELAR;

	String planNumberELAR;

	String docTypeELAR;

	boolean writeELAR;

	ResourceBundle resources;

	public String uploadDir() {
		// With workingDir "/data" and "/" as separator, this gives "/data/sei_upload".
		return workingDir + File.separator + "sei_upload";
	}

	public String tempDir() {
		return workingDir + File.separator + "sei_temp";
	}

	/**
	 * Applies the delivery inputs onto the generator service and prepares
	 * its directories.
	 */
	public void applyTo(SEIDeliverGeneratorService expService) {
		// Both directories are created before their paths are handed to the service.
		Utils.generateDir(uploadDir());
		Utils.generateDir(tempDir());
		expService.setFiNumber(fiNumber);
		expService.setMaFileCnt(maxFileCount);
		expService.setMaxFileSize(maxFileSize);
		expService.setRequestNumber(requestNumber);
		expService.setTransmissionNumber(transmissionNumber);
		expService.setTempDir(tempDir());
		expService.setYear(year);
		expService.setUploadDir(uploadDir());
		// Clearing before adding replaces the service's packages, so a reused service does not
		// keep packages from an earlier request.
		expService.getInfoPackages().clear();
		expService.getInfoPackages().addAll(packages);
		expService.setCoverLetter(coverLetter);
		expService.setPassword(password);
		expService.setDeliveryUpdate(deliveryUpdate);
		expService.setGenDocRefIDs(genDocRefIDs);
		expService.setDeliverUpdateNumber(deliveryUpdateNumber);
		expService.setLegalEntityELAR(legalEntityELAR);
		expService.setAuthorityELAR(authorityELAR);
		expService.setCountryELAR(countryELAR);
		expService.setDataOwnerELAR(dataOwnerELAR);
		// The same year value also serves as the tax year.
		expService.setTaxYear(year);
		expService.setPlanNumberELAR(planNumberELAR);
		expService.setDocTypeELAR(docTypeELAR);
		expService.setWriteELAR(writeELAR);
		expService.setResources(resources);
	}
}
