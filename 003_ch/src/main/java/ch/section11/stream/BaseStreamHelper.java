/*
 * Offers null-tolerant helpers that write simple text elements with optional attributes to a StAX
 * writer. The list and calendar overloads unroll or convert their input and delegate to the string
 * overload, which does the writing and skips blank values. writeEmptyElement writes a namespaced
 * element without that blank check. Attributes arrive as key/value pairs, and a pair with a null
 * key or value is skipped.
 */
package ch.section11.stream;

import ch.section11.tr.util.BaseUtils;

import java.util.List;
import java.util.Objects;

import javafx.util.Pair;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseStreamHelper {

	private static final Logger logger = LoggerFactory
			.getLogger(BaseStreamHelper.class);

	protected BaseUtils utils = new BaseUtils();

	/**
	 * Writes one element per list entry in list order; a null list writes nothing, and blank
	 * entries are dropped by the string overload.
	 */
	public void writeElement(XMLStreamWriter writer, String nameSpace, String name, List<String> valueList, Pair<String, String> ...attribs) throws XMLStreamException{

		if(Objects.nonNull(valueList)){
			for(String value : valueList){
				writeElement(writer, nameSpace, name, value, attribs);
			}
		}
	}
	
	/**
	 * A null calendar writes nothing; otherwise the value goes out in its XML Schema lexical form.
	 */
	public void writeElement(XMLStreamWriter writer, String nameSpace, String name, XMLGregorianCalendar value, Pair<String, String> ...attribs) throws XMLStreamException{

		if(Objects.nonNull(value)){
			writeElement(writer, nameSpace, name, value.toXMLFormat(), attribs);
		}
	}
	
	/**
	 * Writes only when BaseUtils.nonNull accepts writer, namespace, name and value. It writes the
	 * value as text even when it is empty or whitespace.
	 */
	public void writeEmptyElement(XMLStreamWriter writer, String nameSpace, String name, String value, Pair<String, String> ...attribs) throws XMLStreamException{
		if(BaseUtils.nonNull(writer, nameSpace, name, value)){
			
			writer.writeStartElement(nameSpace, name);
			
			if(Objects.nonNull(attribs)){
				for(Pair<String, String> pair : attribs){
					if(Objects.nonNull(pair) && Objects.nonNull(pair.getValue()) && Objects.nonNull(pair.getKey())) {
						writer.writeAttribute(pair.getKey(), pair.getValue());
					}
				}
			}
			writer.writeCharacters(value);
			
			writer.writeEndElement();
			
		}
	}

	
	/**
	 * A null namespace gives an unqualified start element, and a value that is empty or only
	 * whitespace produces no element at all.
	 */
	public void writeElement(XMLStreamWriter writer, String nameSpace, String name, String value, Pair<String, String> ...attribs) throws XMLStreamException{
		if(BaseUtils.nonNull(writer, name, value)){
			if(BaseUtils.notEmpty(value) && ! value.trim().isEmpty()){

				if(Objects.nonNull(nameSpace)){
					writer.writeStartElement(nameSpace, name);
				} else {
					writer.writeStartElement(name);
				}

				if(Objects.nonNull(attribs)){
					for(Pair<String, String> pair : attribs){
						if(Objects.nonNull(pair) && Objects.nonNull(pair.getValue()) && Objects.nonNull(pair.getKey())) {
							writer.writeAttribute(pair.getKey(), pair.getValue());
						}
					}
				}
				writer.writeCharacters(value);

				writer.writeEndElement();

			}
		}

	}

}
