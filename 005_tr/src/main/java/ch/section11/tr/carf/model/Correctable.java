/*
 * Declares correction metadata as property-backed triplets of get, property and set. The three
 * reference IDs are string properties and the document type indicator is an object property, so
 * callers can either bind to them or use plain get and set.
 */
package ch.section11.tr.carf.model;

import ch.section11.tr.carf.OECDDocTypeIndicEnumType;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;

/**
 * Korrekturangaben eines Berichtssatzes bzw. einer Transaktion: DocRefID,
 * CorrectedDocRefID, CorrectedMessageRefID und {@code DocTypeIndic}
 * (OECDDocTypeIndicEnumType).
 */
public interface Correctable {

	String getDocRefID();

	StringProperty docRefIDProperty();

	void setDocRefID(String docRefID);

	String getCorrectedDocRefID();

	StringProperty correctedDocRefIDProperty();

	void setCorrectedDocRefID(String correctedDocRefID);

	String getCorrectedMessageRefID();

	StringProperty correctedMessageRefIDProperty();

	void setCorrectedMessageRefID(String correctedMessageRefID);

	OECDDocTypeIndicEnumType getDocType();

	ObjectProperty<OECDDocTypeIndicEnumType> docTypeProperty();

	void setDocType(OECDDocTypeIndicEnumType docType);
}
