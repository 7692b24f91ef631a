/*
 * Parses two XML report files and prints to standard error each DocRefId on an AccountReport of
 * the first file that no AccountReport of the second file carries. Each report is keyed by the
 * text of its first stf:DocRefId descendant, and the two files are compared by a nested scan. Two
 * static helpers read an attribute and collect descendant elements whose attribute equals a given
 * value.
 */
package ch.section11.stream;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CRSCompare
{
	public static void main(String[] args) throws Exception
	{
		
		String file1 = "C:\\Users\\exampleuser\\Desktop\\Data\\000.0000.0000_2018-05-15.xml";
		String file2 = "C:\\Users\\exampleuser\\Desktop\\Data\\CH2017CH.00000000000.AIAReporting2017Test_1_a_i_beta_b2.xml";
				
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed reports
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();		
				
		Document doc1 = builder.parse(new File(file1));
		Document doc2 = builder.parse(new File(file2));
		
		
		if (Objects.nonNull(doc1) && Objects.nonNull(doc2))
		{
			// Tag names are matched as written, prefix included, since the factory is not
			// namespace aware; a file that uses another prefix for the same elements yields an
			// empty list and no output.
			NodeList doc1Reports = doc1.getElementsByTagName("crs:AccountReport");
			NodeList doc2Reports = doc2.getElementsByTagName("crs:AccountReport");
			
			for (int i = 0; i < doc1Reports.getLength(); i++)
			{
				Element acctRep = (Element) doc1Reports.item(i);								
				NodeList docRefList = acctRep.getElementsByTagName("stf:DocRefId");							
				// Each report must contain at least one DocRefId; only the first one in document
				// order is compared.
				String docRef1 = ((Element)docRefList.item(0)).getTextContent();
				boolean found = false;
								
				// Cost is the product of the two report counts, so 1000 reports in each file means
				// a million comparisons; a match sets found but the scan goes on to the end.
				for (int c = 0; c < doc2Reports.getLength(); c++)
				{
					Element acctRep2 = (Element) doc2Reports.item(c);								
					NodeList docRefList2 = acctRep2.getElementsByTagName("stf:DocRefId");							
					String docRef2 = ((Element)docRefList2.item(0)).getTextContent();
										
					if(docRef1.equals(docRef2))
					{
						found = true;
					
					}
				}
				
				if(!found)
				{
					System.err.println("Doc Ref ID not found: " +  docRef1);
				}											
			}
		}
	}
	
	public static String getAttribute(final Element element, final String name)
	{
		return element.getAttribute(name);		
	}

	/**
	 * Returns matching Nodes in document order, and at most one when returnFirst is set; by DOM
	 * rules a missing attribute reads as an empty string.
	 */
	public static List selectElementsByAttributeValue(final Element element, final String name, final String attribute, final String value, boolean returnFirst)
	{
		final NodeList elementList = element.getElementsByTagName(name);
		final List resultList = new ArrayList();

		for (int i = 0; i < elementList.getLength(); i++)
		{
			if (getAttribute((Element) elementList.item(i), attribute).equals(value))
			{
				resultList.add(elementList.item(i));
				if(returnFirst)
				{
					return resultList;
				}			
			}
		}

		return resultList;
	}

}
