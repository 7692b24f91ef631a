package ch.section11.tr.model.crs;

import java.io.File;

/**
 * <p>Methods needed to manipulate a configuration
 * and use it to process a country's CRS data.</p>
 *
 */
public interface BaseCRSConfig<T> {

    /**
     * T is the implementing configuration type, and setConfig copies values from another instance
     * of it into this one.
     */
    public abstract String getExcelConfigFile();

    public abstract String getExcelConfigSheet();

    public abstract void setExcelConfigFile(final String newValue);

    public abstract void setExcelConfigSheet(final String newValue);

    /**
     * In AbstractCountryCrsConfiguration, these getters return an empty string rather than null.
     */
    public abstract String getWorkingDirectory();

    public abstract void setWorkingDirectory(final String newWorkingDirectory);

    /**
     * IN is read from and written to the configuration file together with the other properties.
     */
    public abstract String getIN();

    public abstract void setIN(final String newIN);

    /**
     * <p>Saves this configuration data to a file.</p>
     *
     * @param file the file to save to
     * @return {@code true} if the data was successfully saved to the
     * given file.
     */
    public abstract boolean saveConfigurationDataToFile(File file);

    /**
     * Reads the configuration values from a file. This will overwrite
     * all values currently set in this class.
     *
     * @param configFile The file to read the configuration values from
     * @return True if the configuration was successfully read in, false otherwise
     */
    public abstract boolean loadFromFile(File configFile);

    /**
     * Sets this object from given config
     * @param confi . Not <code>null</code>.
     */
    public abstract void setConfig(T confi);

}
