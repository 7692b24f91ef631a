/*
 * Config reader for FATCA_1902_S. All config entry loading comes from BaseConfigReader, whose
 * column layout and row rules are shared with the CRS reader; only the two generation hooks are
 * overridden here.
 */
package ch.section11.xls.config;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FATCA1902ConfigReader extends BaseConfigReader implements XLSConfigReader {

	private static final Logger logger = LoggerFactory.getLogger(FATCA1902ConfigReader.class.getName());

	/**
	 * Not implemented, always returns {@code false}.
	 */
	@Override
	public boolean generateXLSMConfigFromXLSFile(final File xlsFile, final File outConfigFile) {
		return false;
	}

	/**
	 * Not implemented, does nothing.
	 */
	@Override
	public void generateEmptyXLSFromConfigFile(final File configFile, final File outXLSFile) {
		
	}

}
