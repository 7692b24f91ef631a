/*
 * Helpers for the CRS validators: one builds a root CRS document through the generated object
 * factory, and one finds validator classes by scanning the classpath.
 */
package ch.section11.tr.crs.validators;

import ch.section11.tr.crs.CRSOECD;
import ch.section11.tr.crs.ObjectFactory;

import java.util.Set;

import org.reflections.Reflections;

public class ValidatorUtils {

	public ValidatorUtils() {

	}

	public CRSOECD generateTestData(CRSValidator ruler) {
		ObjectFactory oFac = new ObjectFactory();
		CRSOECD crs = oFac.createCRSOECD();
		return crs;
	}

	public static final Set<Class<? extends CRSValidator>> getValidatorList() {
		// Only this package is scanned, so validators elsewhere are not found.
		Reflections ref = new Reflections("ch.section11.tr.crs.validators");
		return ref.getSubTypesOf(CRSValidator.class);
	}

}
