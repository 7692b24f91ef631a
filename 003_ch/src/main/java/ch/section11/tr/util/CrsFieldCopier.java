package ch.section11.tr.util;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Base class that carries the bulk reflective field copy shared by all the
 * XML to java model converters.
 * <p>
 * Each subclass differs only by the pairs of enum classes it has to map, and
 * by the subclass specific value mapping ({@link #country country}, {@link #currency currency},
 * {@link #messageTypeIndic messageTypeIndic} and {@link #docTypeIndic docTypeIndic}) plus an
 * {@link #afterCopy afterCopy} hook for the version specific code.
 * </p>
 *
 * @param <I>
 *            the common type of the parsed XML elements
 * @param <O>
 *            the common type of the java model objects
 */
public abstract class CrsFieldCopier<I, O> implements BiFunction<I, O, O> {

	private final Class<?> srcCountry;
	private final Class<?> srcCurr;
	private final Class<?> srcMsgTypeIndic;
	private final Class<?> srcDocTypeIndic;

	private final Class<?> tgtCountry;
	private final Class<?> tgtCurr;
	private final Class<?> tgtMsgTypeIndic;
	private final Class<?> tgtDocTypeIndic;

	protected CrsFieldCopier(Class<?> srcCountry, Class<?> srcCurr, Class<?> srcMsgTypeIndic, Class<?> srcDocTypeIndic,
			Class<?> tgtCountry, Class<?> tgtCurr, Class<?> tgtMsgTypeIndic, Class<?> tgtDocTypeIndic) {
		this.srcCountry = srcCountry;
		this.srcCurr = srcCurr;
		this.srcMsgTypeIndic = srcMsgTypeIndic;
		this.srcDocTypeIndic = srcDocTypeIndic;
		this.tgtCountry = tgtCountry;
		this.tgtCurr = tgtCurr;
		this.tgtMsgTypeIndic = tgtMsgTypeIndic;
		this.tgtDocTypeIndic = tgtDocTypeIndic;
	}

	/** Converts a country code value read from the XML element. */
	protected abstract Object country(Object from);

	/** Converts one country code value of a list read from the XML element. */
	protected abstract Object countryInList(Object from);

	/**
	 * Whether a converted country list item should be added to the target. Keeps
	 * all by default.
	 */
	protected boolean keepInList(Object converted) {
		return true;
	}

	/** Converts a currency code value read from the XML element. */
	protected abstract Object currency(Object from);

	/** Converts a message type indicator value read from the XML element. */
	protected abstract Object messageTypeIndic(Object from);

	/** Converts a document type indicator value read from the XML element. */
	protected abstract Object docTypeIndic(Object from);

	/** Hook executed after the reflective copy. */
	protected abstract void afterCopy(I in, O out);

    @Override
    public O apply(I in, O out) {
	// When either argument is null, nothing is copied, afterCopy is not called, and out is
	// returned as given.
	if (out != null && in != null) {
	    // Only methods declared directly on the source's concrete class are scanned. Inherited
	    // getters are skipped, except the country lists picked up further down.
	    Method m[] = ReflectionCache.declaredMethods(in.getClass());
	    List<Method> stringGetterList = getters(m, "get", String.class);
	    // Only getters returning the Boolean wrapper match; primitive boolean getters are not
	    // copied.
	    List<Method> booleanGetterList = getters(m, "is", Boolean.class);
	    List<Method> bigDecimalGetterList = getters(m, "get", BigDecimal.class);
	    List<Method> xmlGregorianGetterList = getters(m, "get", XMLGregorianCalendar.class);
	    List<Method> countryCodeGetterList = getters(m, "get", this.srcCountry);
	    List<Method> currCodeGetterList = getters(m, "get", this.srcCurr);
	    List<Method> crsMsgTIndGetterList = getters(m, "get", this.srcMsgTypeIndic);
	    List<Method> docTypeGetterList = getters(m, "get", this.srcDocTypeIndic);

	    List<Method> stringListGetterList = listGetters(m, "java.lang.String");
	    List<Method> countryListGetterList = listGetters(m, this.srcCountry.getName());

	    // Superclass country lists are read from the source's superclass and resolved on the
	    // target's superclass.
	    List<Method> superClassCountryListGetterList = listGetters(ReflectionCache.declaredMethods(in.getClass().getSuperclass()), this.srcCountry.getName());

	    // ===== booleans
	    booleanGetterList.stream().forEach(method -> {
		try {
		    // Since the name starts with "is", replaceFirst swaps only the prefix. The setter must
		    // be declared directly on the target class and take Boolean.
		    String setterName = method.getName().replaceFirst("is", "set");
		    Method setter = ReflectionCache.declaredMethod(out.getClass(), setterName, Boolean.class);
		    setter.invoke(out, (Boolean) method.invoke(in));
		} catch (Exception e) {
		    // A failing field is reported and skipped, so the remaining fields are still copied.
		    ReflectionCache.report(e);
		}
	    });
	    // ===== BigDecimal
	    copySame(bigDecimalGetterList, BigDecimal.class, in, out);

	    // ===== String
	    copySame(stringGetterList, String.class, in, out);

	    // ===== STRING List copy
	    stringListGetterList.stream().forEach(method -> {
		try {
		    // The list is filled through the target's getter of the same name, which must return a
		    // modifiable list. Entries are appended, so applying twice duplicates them, and a null
		    // source list fails inside addAll and is reported.
		    Method getSetter = ReflectionCache.declaredMethod(out.getClass(), method.getName());
		    List<String> arry = (List<String>) getSetter.invoke(out);
		    List<String> source = (List<String>) method.invoke(in);
		    arry.addAll(source);
		} catch (Exception e) {
		    ReflectionCache.report(e);
		}
	    });
	    // ===== COUNTRY_CODE List
	    countryListGetterList.stream().forEach(method -> copyCountryList(method, out.getClass(), in, out));

	    // ===== COUNTRY_CODE List (superclass)
	    superClassCountryListGetterList.stream().forEach(method -> copyCountryList(method, out.getClass().getSuperclass(), in, out));


	    // ===== XMLGregorianCalendar
	    copySame(xmlGregorianGetterList, XMLGregorianCalendar.class, in, out);

	    // ===== Country code
	    copyMapped(countryCodeGetterList, this.tgtCountry, in, out, this::country);
	    // ===== Currency code
	    copyMapped(currCodeGetterList, this.tgtCurr, in, out, this::currency);
	    // ===== Message type indic code
	    copyMapped(crsMsgTIndGetterList, this.tgtMsgTypeIndic, in, out, this::messageTypeIndic);
	    // ===== Document type indic code
	    copyMapped(docTypeGetterList, this.tgtDocTypeIndic, in, out, this::docTypeIndic);

	    // Runs after all reflective copies, so it can overwrite or complete any field they set.
	    afterCopy(in, out);
	}
	return out;
    }

    /**
     * Resolves the methods whose name starts with {@code prefix}
     * and whose return type equals {@code returnType}.
     */
    private static List<Method> getters(Method[] m, String prefix, Class<?> returnType) {
	return Arrays.stream(m)
		.filter(t -> t.getName().startsWith(prefix) && t.getReturnType().equals(returnType))
		.collect(Collectors.toList());
    }

    /**
     * Resolves the {@code get*} methods whose return type is a
     * parameterized type whose first type argument has the given name.
     */
    private static List<Method> listGetters(Method[] m, String elementTypeName) {
	return Arrays.stream(m)
		.filter(t -> {
		    Type genericTypes = t.getGenericReturnType();
		    if (genericTypes != null && genericTypes instanceof ParameterizedType) {
			// Only the first type argument is checked, and the name comparison ignores case.
			Type elementType = ((ParameterizedType) genericTypes).getActualTypeArguments()[0];
			return t.getName().startsWith("get") && elementType.getTypeName().equalsIgnoreCase(elementTypeName);
		    }
		    return false;
		})
		.collect(Collectors.toList());
    }

    /**
     * Copies the values that do not need any conversion.
     */
    private static void copySame(List<Method> getterList, Class<?> type, Object in, Object out) {
	getterList.stream().forEach(method -> {
	    try {
		String setterName = method.getName().replaceFirst("get", "set");
		Method setter = ReflectionCache.declaredMethod(out.getClass(), setterName, type);
		setter.invoke(out, method.invoke(in));
	    } catch (Exception e) {
		ReflectionCache.report(e);
	    }
	});
    }

    /**
     * Copies the values that have to be converted from one enum type to the
     * matching enum type of the target model.
     */
    private static void copyMapped(List<Method> getterList, Class<?> targetType, Object in, Object out, Function<Object, Object> mapping) {
	getterList.stream().forEach(method -> {
	    try {
		String setterName = method.getName().replaceFirst("get", "set");
		Method setter = ReflectionCache.declaredMethod(out.getClass(), setterName, targetType);
		// The mapping also receives null when the getter returns null, so subclasses' conversion
		// methods must accept null.
		setter.invoke(out, mapping.apply(method.invoke(in)));
	    } catch (Exception e) {
		ReflectionCache.report(e);
	    }
	});
    }

    /**
     * Adds the converted and kept entries of a country list to the target list.
     */
    @SuppressWarnings("unchecked")
    private void copyCountryList(Method method, Class<?> holder, Object in, Object out) {
	try {
	    // target
	    Method getSetter = ReflectionCache.declaredMethod(holder, method.getName());
	    List<Object> arry = (List<Object>) getSetter.invoke(out);
	    // source
	    List<?> source = (List<?>) method.invoke(in);
	    // keepInList sees the converted value, not the raw one. The default keeps everything,
	    // including nulls.
	    source.stream().map(this::countryInList).filter(this::keepInList).forEach(c -> arry.add(c));
	} catch (Exception e) {
	    ReflectionCache.report(e);
	}
    }
}
