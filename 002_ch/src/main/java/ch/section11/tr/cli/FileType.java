/*
 * Binds a step's file reference, format type and path name, both as XML attributes, and turns the
 * name into a java.nio Path when read.
 */
package ch.section11.tr.cli;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A file of a step and its format. A relative name is resolved against the working directory.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "File_Type")
public class FileType {

    @XmlAttribute(name = "type", required = true)
    protected FileTypeEnumType type;
    @XmlAttribute(name = "fullName", required = true)
    protected String fullName;

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link FileTypeEnumType }
     */
    public FileTypeEnumType getType() {
        return type;
    }

    /**
     * Gets the value of the fullName property as a path.
     *
     * @return the path, or null if the attribute is absent
     */
    public Path getFullName() {
        // Converts on every call without caching. Paths.get keeps a relative name relative, so
        // "out/report.xml" stays out/report.xml, and it throws InvalidPathException for a string
        // the file system rejects.
        return Objects.isNull(fullName) ? null : Paths.get(fullName);
    }

}
