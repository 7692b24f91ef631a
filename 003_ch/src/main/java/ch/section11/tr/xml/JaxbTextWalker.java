package ch.section11.tr.xml;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

/**
 * Visits every text-bearing member of a JAXB object and replaces what the
 * visitor returns.
 *
 * <p>
 * It follows the object graph by reflecting over the fields of the model
 * classes, and writes replacements back through the field. A
 * {@code JAXBElement} is reported under its own name; any other field under the
 * name its {@code XmlElement} or {@code XmlElementRef} declares, or else its
 * capitalized field name.
 *
 * <p>
 * Static, transient, synthetic and {@code XmlTransient} fields are skipped, as
 * are outer-instance references. A {@code String} is always text; everything
 * from the model packages is recursed as content. The path it builds is for
 * display only, never written back to the model.
 */
public final class JaxbTextWalker {

    /**
     * Called for every {@code String} the walker reaches; the return value becomes
     * the field's new content. Return {@code null} to leave it as is.
     */
    public interface TextVisitor {

        /**
         * Visits one text value.
         *
         * @param value
         *            the current text content
         * @param element
         *            the XML element name, without any namespace prefix (for
         *            {@code XmlValue} text this resolves to the enclosing element's
         *            name)
         * @param path
         *            the slash-separated path of element names leading to it
         * @param docRefId
         *            the {@code DocRefId} of the enclosing model element, or
         *            {@code null} if no ancestor carries one
         * @return the replacement text, or {@code null} to keep the value
         */
        String visit(String value, String element, String path, String docRefId);
    }

    /**
     * Called for every enum constant the walker reaches. Purely observational —
     * the walker never writes back.
     */
    public interface EnumVisitor {

        /**
         * Visits one enum constant read from the model.
         *
         * @param value
         *            the chosen constant
         * @param element
         *            the XML element name, without any namespace prefix
         * @param path
         *            the slash-separated path of element names leading to it
         * @param docRefId
         *            the {@code DocRefId} of the enclosing model element, or
         *            {@code null} if no ancestor carries one
         */
        void visit(Enum<?> value, String element, String path, String docRefId);
    }

    /**
     * One binding field the walker visits, with the wire name and annotation flags
     * resolved once per class instead of on every value.
     */
    private static final class FieldMeta {

        final Field field;

        final String element;

        final boolean xmlValue;

        final boolean attribute;

        FieldMeta(final Field field, final String element, final boolean xmlValue, final boolean attribute) {
            this.field = field;
            this.element = element;
            this.xmlValue = xmlValue;
            this.attribute = attribute;
        }
    }

    /**
     * Shared across threads and never evicted. Two threads may build the same class's array at
     * once; the later put wins, and both arrays hold the same fields. Callers must not modify a
     * cached array.
     */
    private static final ConcurrentHashMap<Class<?>, FieldMeta[]> FIELD_CACHE = new ConcurrentHashMap<>();

    /** Bounds the recursion; content nested deeper is skipped. */
    private static final int MAX_TEXT_DEPTH = 64;

    private JaxbTextWalker() {
    }

    /**
     * Walks {@code root} and offers every text value to {@code visitor}, rewriting
     * in place.
     * <p>
     * @param root
     *            the JAXB object to walk, or {@code null} to do nothing
     * @param visitor
     *            receives each text value and chooses its replacement, or
     *            {@code null} to do nothing
     */
    public static void walk(final Object root, final TextVisitor visitor) {
        walk(root, visitor, false);
    }

    /**
     * Walks {@code root} like {@link #walk(Object, TextVisitor)} but also offers
     * each <i>string attribute</i> of an element to {@code visitor}, reported as
     * {@code @name} under the element's path.
     *
     * <p>
     * Only {@code String} attributes are offered; attributes of other types are
     * skipped.
     * <p>
     * @param root
     *            the JAXB object to walk, or {@code null} to do nothing
     * @param visitor
     *            receives each text value and attribute, or {@code null} to do
     *            nothing
     */
    public static void walkWithAttributes(final Object root, final TextVisitor visitor) {
        walk(root, visitor, true);
    }

    private static void walk(final Object root, final TextVisitor visitor, final boolean attributes) {
        if (null != root && null != visitor) {
            // The root's name serves only as the element name for its own XmlValue text. The path
            // starts empty, so paths never include the root: a top-level field B yields "B", and
            // its child C yields "B/C".
            walkObject(root, rootName(root), "", null, visitor, Collections.newSetFromMap(new IdentityHashMap<>()), 0, attributes);
        }
    }

    /**
     * Walks {@code root} and offers every enum constant the model uses to
     * {@code visitor}. Never writes anything back.
     * <p>
     * @param root
     *            the JAXB object to walk, or {@code null} to do nothing
     * @param visitor
     *            receives each enum constant, or {@code null} to do nothing
     */
    public static void walkEnums(final Object root, final EnumVisitor visitor) {
        if (null != root && null != visitor) {
            walkEnumObject(root, rootName(root), "", null, visitor, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
        }
    }

    private static void walkEnumObject(final Object owner, final String elementName, final String path, final String docRefId, final EnumVisitor visitor,
            final Set<Object> seen, final int depth) {
        // Same depth and cycle rule as walkObject.
        if (depth > MAX_TEXT_DEPTH || !seen.add(owner)) {
            return;
        }
        try {
            FieldMeta[] fields = fieldsOf(owner.getClass());
            String currentDocRef = docRefIdOf(owner, fields, docRefId);
            for (FieldMeta meta : fields) {
                Object value;
                try {
                    value = meta.field.get(owner);
                } catch (IllegalAccessException | RuntimeException e) {
                    continue;
                }
                if (null == value) {
                    continue;
                }
                String name = meta.attribute ? "@" + meta.element : meta.xmlValue ? elementName : meta.element;
                String here = meta.xmlValue ? path : append(path, name);
                // The owner's path goes along so that a JAXBElement value is placed under the
                // owner, not under this field's name.
                enumValue(value, name, here, path, currentDocRef, visitor, seen, depth);
            }
        } finally {
            seen.remove(owner);
        }
    }

    private static void enumValue(final Object value, final String name, final String here, final String ownerPath, final String docRefId,
            final EnumVisitor visitor, final Set<Object> seen, final int depth) {
        if (value instanceof Enum) {
            visitor.visit((Enum<?>) value, name, here, docRefId);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                if (null != item) {
                    // A JAXBElement item gets no index, because its own name replaces the field's
                    // and its path is built from ownerPath.
                    enumValue(item, name, item instanceof JAXBElement ? here : here + "[" + i + "]", ownerPath, docRefId, visitor, seen, depth);
                }
            }
        } else if (value instanceof JAXBElement) {
            JAXBElement<?> element = (JAXBElement<?>) value;
            // A JAXBElement with a null value is skipped without visiting anything.
            if (null == element.getValue()) {
                return;
            }
            // A JAXBElement without a QName is reported as "Element".
            String inner = null != element.getName() ? element.getName().getLocalPart() : "Element";
            enumValue(element.getValue(), inner, append(ownerPath, inner), ownerPath, docRefId, visitor, seen, depth);
        } else if (!isSimpleValue(value)) {
            walkEnumObject(value, name, here, docRefId, visitor, seen, depth + 1);
        }
    }

    private static String rootName(final Object root) {
        XmlRootElement annotation = root.getClass().getAnnotation(XmlRootElement.class);
        // "##default" means the annotation gives no name. The simple class name is then used
        // exactly as written, not lower-cased.
        if (null != annotation && !"##default".equals(annotation.name())) {
            return annotation.name();
        }
        return root.getClass().getSimpleName();
    }

    private static void walkObject(final Object owner, final String elementName, final String path, final String docRefId, final TextVisitor visitor,
            final Set<Object> seen, final int depth, final boolean attributes) {
        // Depths 0 to 64 are walked, so at most 65 nested objects. seen holds only the objects on
        // the current path, because each is removed in the finally block. An object reached again
        // through another branch is visited again; only a cycle back to an ancestor is cut.
        if (depth > MAX_TEXT_DEPTH || !seen.add(owner)) {
            // Depth-bounded and cycle-guarded: a JAXB graph can be accidentally cyclic.
            return;
        }
        try {
            FieldMeta[] fields = fieldsOf(owner.getClass());
            String currentDocRef = docRefIdOf(owner, fields, docRefId);
            for (FieldMeta meta : fields) {
                // The plain walk leaves attribute fields out entirely; walkWithAttributes offers
                // them.
                if (meta.attribute && !attributes) {
                    continue;
                }
                Object value;
                try {
                    value = meta.field.get(owner);
                } catch (IllegalAccessException | RuntimeException e) {
                    continue;
                }
                if (null == value) {
                    continue;
                }
                // Non-String attributes, such as enums, are not offered here; walkEnums reports
                // enum attributes.
                if (meta.attribute) {
                    // Only plain String attributes are offered to the visitor.
                    if (value instanceof String) {
                        String attributeName = "@" + meta.element;
                        String replacement = visitor.visit((String) value, attributeName, append(path, attributeName), currentDocRef);
                        if (null != replacement) {
                            setValue(meta.field, owner, replacement);
                        }
                    }
                    continue;
                }
                // An XmlValue field is the element's own text, so it takes the enclosing element's
                // name and path instead of adding a step.
                String name = meta.xmlValue ? elementName : meta.element;
                String here = meta.xmlValue ? path : append(path, name);
                if (value instanceof String) {
                    String replacement = visitor.visit((String) value, name, here, currentDocRef);
                    if (null != replacement) {
                        // The replacement is written to the field itself; a field that refuses it
                        // keeps its old value.
                        setValue(meta.field, owner, replacement);
                    }
                } else if (value instanceof List) {
                    // Unchecked cast. Items are replaced through List.set, so the list the field
                    // holds is changed in place.
                    walkList((List<Object>) value, name, here, currentDocRef, path, visitor, seen, depth, attributes);
                } else if (value instanceof JAXBElement) {
                    // The parent path is passed, not here, so the JAXBElement's own QName becomes
                    // the path step instead of the field name.
                    walkJaxbElement((JAXBElement<?>) value, path, currentDocRef, visitor, seen, depth, attributes);
                } else {
                    // Goes one level deeper; walkChild drops leaves such as numbers or types from
                    // other packages.
                    walkChild(value, name, here, currentDocRef, visitor, seen, depth, attributes);
                }
            }
        } finally {
            seen.remove(owner);
        }
    }

    private static void walkList(final List<Object> list, final String name, final String here, final String docRefId, final String ownerPath,
            final TextVisitor visitor, final Set<Object> seen, final int depth, final boolean attributes) {
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (null == item) {
                continue;
            }
            // The index is the zero-based position in the list, counting null items. For example,
            // the third entry of field B is "B[2]".
            String itemPath = here + "[" + i + "]";
            if (item instanceof String) {
                String replacement = visitor.visit((String) item, name, itemPath, docRefId);
                if (null != replacement) {
                    // Replaced in the list itself; the field still refers to the same list.
                    list.set(i, replacement);
                }
            } else if (item instanceof JAXBElement) {
                // A JAXBElement carries its own name, so it is placed under the owner's path.
                walkJaxbElement((JAXBElement<?>) item, ownerPath, docRefId, visitor, seen, depth, attributes);
            } else {
                walkChild(item, name, itemPath, docRefId, visitor, seen, depth, attributes);
            }
        }
    }

    private static void walkJaxbElement(final JAXBElement<?> element, final String parentPath, final String docRefId, final TextVisitor visitor,
            final Set<Object> seen, final int depth, final boolean attributes) {
        Object inner = element.getValue();
        if (null == inner) {
            return;
        }
        String name = null != element.getName() ? element.getName().getLocalPart() : "Element";
        String here = append(parentPath, name);
        // A String value is replaced inside the JAXBElement, not in the field that holds it.
        if (inner instanceof String) {
            String replacement = visitor.visit((String) inner, name, here, docRefId);
            if (null != replacement) {
                ((JAXBElement<Object>) element).setValue(replacement);
            }
        } else {
            walkChild(inner, name, here, docRefId, visitor, seen, depth, attributes);
        }
    }

    /**
     * Recurses a typed child, skipping anything that is not JAXB content.
     */
    private static void walkChild(final Object value, final String elementName, final String path, final String docRefId, final TextVisitor visitor,
            final Set<Object> seen, final int depth, final boolean attributes) {
        if (isSimpleValue(value)) {
            return;
        }
        walkObject(value, elementName, path, docRefId, visitor, seen, depth + 1, attributes);
    }

    /**
     * Whether {@code value} is a leaf that is not recursed — an enum, number, flag,
     * character or char sequence, an array, or anything outside the
     * {@code ch.section11.} packages. Everything else is model content and is
     * recursed.
     */
    private static boolean isSimpleValue(final Object value) {
        // String is a CharSequence, so text that reaches this check is never recursed.
        if (value instanceof Enum || value instanceof Number || value instanceof Boolean || value instanceof Character || value instanceof CharSequence) {
            return true;
        }
        Class<?> clazz = value.getClass();
        if (clazz.isArray() || clazz.isPrimitive()) {
            return true;
        }
        Package pack = clazz.getPackage();
        // Classes with no package and anything outside ch.section11., such as java.* types, are
        // leaves. The trailing dot keeps a package like ch.section11x from matching.
        return null == pack || !pack.getName().startsWith("ch.section11.");
    }

    private static String append(final String path, final String name) {
        return path.isEmpty() ? name : path + "/" + name;
    }

    private static void setValue(final Field field, final Object owner, final String value) {
        try {
            field.set(owner, value);
        } catch (IllegalAccessException | RuntimeException e) {
            // A field the walker cannot write back to is left as it was rather than
            // aborting the walk over a single member.
        }
    }

    /**
     * The {@code DocRefId} identifying {@code owner}, or {@code inherited} when
     * {@code owner} carries none.
     * <p>
     * It lives on {@code DocSpec}, a child of the element being walked rather than
     * a field of it, so it is read from there.
     */
    private static String docRefIdOf(final Object owner, final FieldMeta[] fields, final String inherited) {
        // Only the first non-attribute field named DocSpec is consulted. The method returns on it
        // whether or not it yields an id.
        for (FieldMeta meta : fields) {
            if (meta.attribute || !"DocSpec".equals(meta.element)) {
                continue;
            }
            try {
                Object docSpec = meta.field.get(owner);
                if (null == docSpec) {
                    return inherited;
                }
                for (FieldMeta inner : fieldsOf(docSpec.getClass())) {
                    if (inner.attribute || !"DocRefId".equals(inner.element)) {
                        continue;
                    }
                    Object value = inner.field.get(docSpec);
                    // A blank or whitespace-only DocRefId counts as absent, so the inherited id is
                    // kept.
                    if (value instanceof String && !((String) value).trim().isEmpty()) {
                        return (String) value;
                    }
                }
                return inherited;
            } catch (IllegalAccessException | RuntimeException e) {
                return inherited;
            }
        }
        return inherited;
    }

    /**
     * The binding fields of {@code clazz} the walker visits, resolved once and
     * cached, so the walk does not re-skip ignored fields per value.
     */
    private static FieldMeta[] fieldsOf(final Class<?> clazz) {
        FieldMeta[] cached = FIELD_CACHE.get(clazz);
        if (null != cached) {
            return cached;
        }
        List<FieldMeta> found = new ArrayList<>();
        // Climbs the superclasses up to but not including Object. The subclass's own fields come
        // before inherited ones in the result, which sets the visiting order.
        for (Class<?> current = clazz; null != current && !Object.class.equals(current); current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                if (field.getName().startsWith("this$") || field.isAnnotationPresent(XmlTransient.class)) {
                    // An inner class's outer-reference field and annotated inverse
                    // references — following either could recurse without end.
                    continue;
                }
                XmlAttribute attribute = field.getAnnotation(XmlAttribute.class);
                if (null != attribute) {
                    try {
                        // setAccessible may be refused, for example by module rules. Such a field
                        // is left out of the walk rather than failing it.
                        field.setAccessible(true);
                    } catch (RuntimeException e) {
                        continue;
                    }
                    // Attribute names are taken as declared, or as the field name unchanged; only
                    // element names are capitalized.
                    String attributeName = "##default".equals(attribute.name()) ? field.getName() : attribute.name();
                    found.add(new FieldMeta(field, attributeName, false, true));
                    continue;
                }
                boolean xmlValue = field.isAnnotationPresent(XmlValue.class);
                String name = elementNameOf(field);
                // An XmlValue field with no declared name keeps null here; the walk supplies the
                // enclosing element's name.
                if (null == name && !xmlValue) {
                    // No declared element name: fall back to the capitalized field name.
                    name = capitalize(field.getName());
                }
                try {
                    field.setAccessible(true);
                } catch (RuntimeException e) {
                    continue;
                }
                found.add(new FieldMeta(field, name, xmlValue, false));
            }
        }
        FieldMeta[] meta = found.toArray(new FieldMeta[found.size()]);
        FIELD_CACHE.put(clazz, meta);
        return meta;
    }

    /**
     * The name a field's {@code XmlElement} or {@code XmlElementRef} declares, or
     * {@code null} when neither declares one.
     */
    private static String elementNameOf(final Field field) {
        XmlElement element = field.getAnnotation(XmlElement.class);
        // XmlElement wins over XmlElementRef when both declare a name.
        if (null != element && !"##default".equals(element.name())) {
            return element.name();
        }
        XmlElementRef ref = field.getAnnotation(XmlElementRef.class);
        if (null != ref && !"##default".equals(ref.name())) {
            return ref.name();
        }
        return null;
    }

    /** Upper-cases the first letter. */
    private static String capitalize(final String name) {
        // Null and empty names come back unchanged.
        if (null == name || name.isEmpty()) {
            return name;
        }
        // Only the first character changes, so "docRefId" becomes "DocRefId".
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
