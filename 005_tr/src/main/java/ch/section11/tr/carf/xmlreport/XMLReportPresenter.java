package ch.section11.tr.carf.xmlreport;

import ch.section11.tr.Manager;
import ch.section11.tr.carf.configuration.CarfReportingScope;
import ch.section11.tr.carf.treeitem.CarfRootTreeItem;
import ch.section11.tr.carf.xml.TreeToXMLConverterFactory;
import ch.section11.tr.controller.AbstractPresenter;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;

import javax.inject.Inject;

/**
 * Controller showing the OECD CARF XML of a reporting FI.
 */
public class XMLReportPresenter
    extends
        AbstractPresenter
    implements
        Initializable
{
    @Inject
    Manager manager;

    @FXML
    private TextArea xmlArea_TA;

    /**
     * Initializes the controller class.
     * 
     * @param url the location used to resolve relative paths
     * @param rb the resources
     */
    @Override
    public void initialize (URL url,
			    ResourceBundle rb)
    {
    }

    /**
     * Resets header text.
     */
    @Override
    public void resetHeaderText ()
    {
	headerTextProperty.setValue("OECD CARF XML");
    }

    @Override
    public void bind ()
    {
    }

    @Override
    public void unbind ()
    {
    }

    /**
     * Convert the reporting FI to XML with the converter of the current
     * validator country and show it in the text area.
     * 
     * @param treeItem reporting FI
     */
    public void setXML (CarfRootTreeItem treeItem)
    {
	xmlArea_TA.setText("Calculating XML data ...");

	// The converter is chosen from the validator country selected when setXML is called, not when
	// the deferred conversion runs.
	final Function<CarfRootTreeItem, String> xmlConverter =
	    TreeToXMLConverterFactory
		.createTreeToXMLConverter(CarfReportingScope.fromKey(
		    manager.getCARFPresenter().getCurrentValidatorCountryAsString()));

	// The conversion still runs on the FX application thread. It is deferred so that the
	// placeholder text set above can be shown before the conversion replaces it.
	Platform.runLater( () -> xmlArea_TA.setText(toXml(xmlConverter, treeItem)));
    }

    /**
     * Creates the CARF XML of the reporting FI. An exception thrown while
     * mapping the tree must not break the view, so it is turned into a
     * message instead.
     * 
     * @param xmlConverter the converter for the reporting country
     * @param treeItem reporting FI
     * 
     * @return the XML document as string or an error message
     */
    static String toXml (final Function<CarfRootTreeItem, String> xmlConverter,
			 final CarfRootTreeItem treeItem)
    {
	try
	{
	    return xmlConverter.apply(treeItem);
	} catch (final RuntimeException exception)
	{
	    // Only RuntimeException is turned into a message; an Error still propagates. A null
	    // exception message is shown as "null".
	    return "The CARF XML could not be created: " + exception.getMessage();
	}
    }
}
