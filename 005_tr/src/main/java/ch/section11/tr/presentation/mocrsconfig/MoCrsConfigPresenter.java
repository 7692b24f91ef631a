/*
 * Configuration screen for the MO CRS variant: it passes the user file MO-TR-crsConfig.xml to the
 * base presenter and supplies it with the injected config model, the working-directory field,
 * sheet-name reading and template generation.
 */
package ch.section11.tr.presentation.mocrsconfig;

import ch.section11.tr.crs.CrsXlsmUtils;
import ch.section11.tr.crs3.Crs3ExtendedXlsmUtil;
import ch.section11.tr.model.crs.BaseCRSConfig;
import ch.section11.tr.model.crs.MoCrsConfiguration;
import ch.section11.tr.presentation.AbstractCrsConfigPresenter;
import ch.section11.tr.presentation.ConfigFileLocator;

import java.io.File;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

import javax.inject.Inject;

public class MoCrsConfigPresenter extends AbstractCrsConfigPresenter {

    @Inject
    MoCrsConfiguration crsConfig;

    @Inject
    CrsXlsmUtils excelUtils;

    @FXML
    private TextField configWorkingDirTF;

    public MoCrsConfigPresenter() {
        super(ConfigFileLocator.userConfigFile("MO-TR-crsConfig.xml"));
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
        Crs3ExtendedXlsmUtil c = new Crs3ExtendedXlsmUtil();
        return c.loadXLMSConfigFile(dictionary, sheet, errors)
                && c.generateExcelTemplateFromConfig(target.getAbsolutePath(), errors);
    }
}
