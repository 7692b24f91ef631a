/*
 * Adapts the shared CRS configuration screen to the Curacao settings: the base presenter is given
 * the user config file name, reads and writes the settings through the injected configuration,
 * lists sheets through the injected workbook helper, and builds templates through a new extended
 * helper created on each call.
 */
package ch.section11.tr.presentation.cw.cwconfig;

import ch.section11.tr.fatca2.FatcaXlsmUtils;
import ch.section11.tr.fatca2.FatcaXtndXlsmUtils;
import ch.section11.tr.model.crs.CWFatcaCrsConfiguration;
import ch.section11.tr.presentation.AbstractCrsConfigPresenter;
import ch.section11.tr.presentation.ConfigFileLocator;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

public class CwConfigPresenter extends AbstractCrsConfigPresenter {

	@Inject
	CWFatcaCrsConfiguration config;
	@Inject
	FatcaXlsmUtils xlsmUtils;

	public CwConfigPresenter() {
		// The settings file is resolved once, at construction, before the injected fields are set.
		super(ConfigFileLocator.userConfigFile("TR-cwConfig.xml"));
	}

	@Override
	protected ConfigModel model() {
		// Each call reads the injected configuration at the time it runs, so the settings must not
		// be used before injection has finished.
		return new ConfigModel() {
			@Override public String getExcelConfigFile()               { return config.getExcelConfigFile(); }
			@Override public String getExcelConfigSheet()              { return config.getExcelConfigSheet(); }
			@Override public void   setExcelConfigFile(String v)       { config.setExcelConfigFile(v); }
			@Override public void   setExcelConfigSheet(String v)      { config.setExcelConfigSheet(v); }
			@Override public boolean loadFromFile(File f)              { return config.loadFromFile(f); }
			@Override public boolean saveConfigurationDataToFile(File f) { return config.saveConfigurationDataToFile(f); }
		};
	}

	@Override
	protected List<String> readSheetNames(File xlsx) {
		return xlsmUtils.getSheetNamesFromExcel(xlsx);
	}

	@Override
	protected boolean generateTemplate(File dictionary, String sheet, File target,
			List<String> errors) {
		FatcaXtndXlsmUtils c = new FatcaXtndXlsmUtils();
		// The && means the template is only generated when the dictionary sheet loaded, and both
		// steps add their messages to the same errors list.
		return c.loadXLMSConfigFile(dictionary, sheet, errors)
				&& c.generateExcelTemplateFromConfig(target.getAbsolutePath(), errors);
	}
}
