/*
 * Plain in-memory holder, not bound to XML, that ties a reporting FI to one other FI and a
 * DocSpec. The other FI is a single slot whose role comes from its internal type. getSponsor and
 * getIntermediaray return it only when that type matches, and null otherwise. The Link keeps its
 * own DocSpec and copies values into it instead of holding the caller's object.
 */
package ch.section11.tr.cw.t;

import ch.section11.tr.fatcaxml2.CorrectOrgaTypeEnum;

import java.util.Objects;

public class Link {
    
    private CorrectableOrganisationPartyType reportingFI;
    private CorrectableOrganisationPartyType otherFI;
    private DocSpecType documentSpec;
    
    
    public Link() {
    	this( null, null, null);
    }
    
    public Link(CorrectableOrganisationPartyType reportingFI,CorrectableOrganisationPartyType otherFI, DocSpecType docSpec) {
    	this.reportingFI = reportingFI;
    	this.otherFI = otherFI;
        
    	// The held DocSpec must exist before setDocumentSpec runs, because that method writes into
    	// it whenever the argument is non-null.
    	ObjectFactory oFac = new ObjectFactory();
        this.documentSpec = oFac.createDocSpecType();
        setDocumentSpec(docSpec);
    }
	
	/**
	 * @return the reportingFI
	 */
	public CorrectableOrganisationPartyType getReportingFI() {
		return reportingFI;
	}

	/**
	 * @param reportingFI the reportingFI to set
	 */
	public void setReportingFI(CorrectableOrganisationPartyType reportingFI) {
		this.reportingFI = reportingFI;
	}

	/**
	 * @return the otherFI
	 */
	public CorrectableOrganisationPartyType getOtherFI() {
		return otherFI;
	}
	
	/**
	 * @return the otherFI if it is a sponsor, otherwise null
	 */
	public CorrectableOrganisationPartyType getSponsor() {
		if ( Objects.nonNull( otherFI ) && CorrectOrgaTypeEnum.SPONSOR.equals( otherFI.getInternalType()) ) {
			return otherFI;
		} 
		
		return null;
	}
	
	public CorrectableOrganisationPartyType getIntermediaray() {
		if ( Objects.nonNull( otherFI ) && CorrectOrgaTypeEnum.INTERMEDIARY.equals( otherFI.getInternalType()) ) {
			return otherFI;
		} 
		
		return null;
	}
	

	/**
	 * @param otherFI the otherFI to set
	 */
	public void setOtherFI(CorrectableOrganisationPartyType otherFI) {
		this.otherFI = otherFI;
	}

	/**
	 * @return the documentReferenceIDofOther
	 */
	public String getDocumentReferenceIDofOther() {
		// Gives an empty string rather than null when no DocSpec is held, though a held DocSpec
		// may still return null.
		return (Objects.nonNull(documentSpec)) ? documentSpec.getDocRefId() : "";
	}
	
	public String getCorrectedDocumentReferenceIDofOther() {
		return (Objects.nonNull(documentSpec)) ? documentSpec.getCorrDocRefId() : "";
	}
	
	/**
	 * @param documentReferenceIDofOther the documentReferenceIDofOther to set
	 */
	public void setDocumentReferenceIDofOther(String documentReferenceIDofOther) {
		if ( Objects.nonNull(documentSpec) ) {
			documentSpec.setDocRefId(documentReferenceIDofOther);
		}	
	}
	
	public void setCorrectedDocumentReferenceIDofOther(String corrDocumentReferenceIDofOther) {
		if ( Objects.nonNull(documentSpec)) {
			documentSpec.setCorrDocRefId(corrDocumentReferenceIDofOther);
		}	
	}
	
	/**
	 * With non-null input, copies DocRefId, CorrDocRefId and DocTypeIndic into the held DocSpec,
	 * so later changes to the caller's object do not reach this Link. Null input swaps in a new
	 * DocSpec from ObjectFactory rather than clearing the old one.
	 */
	public void setDocumentSpec(DocSpecType docSpec) {
		if ( Objects.nonNull( docSpec ) ) {
			this.documentSpec.setDocRefId( docSpec.getDocRefId() );
			this.documentSpec.setCorrDocRefId( docSpec.getCorrDocRefId() );
			this.documentSpec.setDocTypeIndic( docSpec.getDocTypeIndic() );
		} else {		
			ObjectFactory oFac = new ObjectFactory();
	        this.documentSpec = oFac.createDocSpecType();
		}
	}
}
