/*
 * Supplies the Hong Kong CRS parts to the shared CRS config presenter: a config file named
 * HK-TR-crsConfig.xml in the user config location, the injected HK configuration as the model, the
 * working-directory text field, reading sheet names from an Excel file, and building an Excel
 * template from one sheet of a dictionary workbook.
 */
package ch.section11.tr.presentation.hkcrsconfig;

import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.crs3.Crs3ExtendedXlsmUtil;
import ch.section11.tr.model.crs.BaseCRSConfig;
import ch.section11.tr.model.crs.HkCrsConfiguration;
import ch.section11.tr.presentation.AbstractCrsConfigPresenter;
import ch.section11.tr.presentation.ConfigFileLocator;

import java.io.File;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

import javax.inject.Inject;

/**
 * Presenter that allows to create, update and import / export config metadata for CRS reporting.
 */
public class HkCrsConfigPresenter extends AbstractCrsConfigPresenter {

    @Inject
    HkCrsConfiguration crsConfig;

    @Inject
    CrsXlsmUtils excelUtils;

    @FXML
    private TextField configWorkingDirTF;

    public HkCrsConfigPresenter() {
        super(ConfigFileLocator.userConfigFile("HK-TR-crsConfig.xml"));
    }

    @Override
    protected ConfigModel model() {
        return ConfigModel.of((BaseCRSConfig) crsConfig);
    }

    @Override
    protected TextField workingDirField() {
        return configWorkingDirTF;
    }

    @Override
    protected List<String> readSheetNames(File xlsx) {
        return excelUtils.getSheetNamesFromExcel(xlsx);
    }

    @Override
    protected boolean generateTemplate(File dictionary, String sheet, File target, List<String> errors) {
        // A new utility is created on each call, so no loaded dictionary is carried over from an
        // earlier generation.
        Crs3ExtendedXlsmUtil c = new Crs3ExtendedXlsmUtil();
        // The && short-circuits: when the dictionary sheet fails to load, no template is written,
        // and any reasons are left in the shared errors list.
        return c.loadXLMSConfigFile(dictionary, sheet, errors)
                && c.generateExcelTemplateFromConfig(target.getAbsolutePath(), errors);
    }
}
