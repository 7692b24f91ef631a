/*
 * Common base for report entries: a random UUID string id, a type label, and a case-insensitive
 * substring filter helper that subclasses feed with their searchable values.
 */
package ch.section11.tr.carf.model;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ReportItem
{

    protected final StringProperty id = new SimpleStringProperty(UUID.randomUUID().toString());
    protected final StringProperty type = new SimpleStringProperty();

    public ReportItem()
    {
    }

    /**
     * Rejects every filter by default, even a blank one, because it never calls matches; the
     * subclasses override it.
     */
    public boolean matchesFilter(String filter)
    {
        return false;
    }

    /**
     * A null or blank needle matches everything. Otherwise the trimmed, lower-cased needle is
     * searched for in each non-null haystack, also lower-cased, so " ab " matches "xABy".
     */
    protected boolean matches(String needle, Collection<String> haystacks)
    {
        if (Objects.isNull(needle) || needle.trim().isEmpty())
        {
            return true;
        }
        String filterLowerCase = needle.trim().toLowerCase();
        for (String hs : haystacks)
        {
            if (Objects.nonNull(hs) && hs.toLowerCase().contains(filterLowerCase))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the random UUID that the field initialiser assigned with the given id.
     */
    public ReportItem(String id)
    {
        this.setId(id);
    }

    public String getId()
    {
        return this.id.get();
    }

    public StringProperty idProperty()
    {
        return this.id;
    }

    public void setId(String id)
    {
        this.id.set(id);
    }

    public String getType()
    {
        return this.type.get();
    }

    public StringProperty typeProperty()
    {
        return this.type;
    }

    public void setType(String type)
    {
        this.type.set(type);
    }

    
}
