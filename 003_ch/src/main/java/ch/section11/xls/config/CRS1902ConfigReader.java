/*
 * Config reader for the CRS report types; it inherits config loading from BaseConfigReader, while
 * its generation methods do nothing or return false.
 */
package ch.section11.xls.config;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRS1902ConfigReader extends BaseConfigReader implements XLSConfigReader {

	private static final Logger logger = LoggerFactory.getLogger(CRS1902ConfigReader.class.getName());

	@Override
	public boolean generateXLSMConfigFromXLSFile(File xlsFile, File outConfigFile) {
		return false;
	}

	@Override
	public void generateEmptyXLSFromConfigFile(File configFile, File outXLSFile) {
		
	}

}
