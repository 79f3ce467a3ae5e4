package com.jalroto.Shared;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Static helpers that build, read and write XML documents through the
 * JDK's DOM.  Tag and attribute names are used as written, prefixes
 * included: documents are parsed without namespace processing.
 */
public class XmlUtils {
	/**
	 * One document, with the stream it is written to when it was created.
	 */
	public static class FileInfo {
		private final Document document;
		private final OutputStream outputStream;
		private final String description;
		private String error = null;

		private FileInfo(Document document, OutputStream outputStream, String description) {
			this.document = document;
			this.outputStream = outputStream;
			this.description = description;
		}

		public Element getRoot() {
			return document.getDocumentElement();
		}

		/**
		 * @return null, or the text of the first error met.
		 */
		public String getError() {
			return error;
		}

		public OutputStream getOutputStream() {
			return outputStream;
		}

		private void setError(Exception e) {
			if (error == null) {
				error = description + ": " + e;
			}
		}
	} // End FileInfo  class

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		return factory.newDocumentBuilder();
	}

	/**
	 * Create a new document whose root element is rootTag.
	 *
	 * @return The document, or null on failure.
	 */
	public static FileInfo createXmlStream(OutputStream out, String rootTag, String description) {
		try {
			Document document = newBuilder().newDocument();
			document.appendChild(document.createElement(rootTag));
			return new FileInfo(document, out, description);
		}
		catch(Exception e) {
			return null;
		}
	} // End createXmlStream  method

	/**
	 * Parse a received document.
	 *
	 * @return The document, or null if it is not well-formed.
	 */
	public static FileInfo openXmlStream(InputStream in, String description) {
		try {
			DocumentBuilder builder = newBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return new FileInfo(builder.parse(in), null, description);
		}
		catch(Exception e) {
			return null;
		}
	} // End openXmlStream  method

	/**
	 * Finish a document; a created one is written to its stream, in UTF-8
	 * with the XML declaration.
	 *
	 * @return null, or the error text.
	 */
	public static String closeFileInfo(FileInfo info) {
		if (info.outputStream != null && info.error == null) {
			try {
				Transformer writer = TransformerFactory.newInstance().newTransformer();
				writer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				writer.transform(new DOMSource(info.document), new StreamResult(info.outputStream));
				info.outputStream.close();
			}
			catch(Exception e) {
				info.setError(e);
			}
		}
		return info.error;
	} // End closeFileInfo  method

	public static void addAttribute(FileInfo info, Element element, String name, String value) {
		try {
			element.setAttribute(name, value);
		}
		catch(Exception e) {
			info.setError(e);
		}
	}

	public static void addAttribute(FileInfo info, Element element, String name, long value) {
		addAttribute(info, element, name, Long.toString(value));
	}

	public static Element addChildElement(FileInfo info, Element parent, String name) {
		try {
			return (Element)parent.appendChild(info.document.createElement(name));
		}
		catch(Exception e) {
			info.setError(e);
			return null;
		}
	}

	public static Element addChildElement(FileInfo info, Element parent, String name, String text) {
		Element child = addChildElement(info, parent, name);
		if (child != null && text != null) {
			child.setTextContent(text);
		}
		return child;
	}

	/**
	 * @return The first direct child element with that tag name, or null.
	 */
	public static Element getChildElement(FileInfo info, Element parent, String name) {
		Vector<Element> children = getChildElements(info, parent, name);
		return children.isEmpty() ? null : children.firstElement();
	}

	/**
	 * @param name The tag name, or null for all child elements.
	 * @return The direct child elements with that name; never null.
	 */
	public static Vector<Element> getChildElements(FileInfo info, Element parent, String name) {
		Vector<Element> returnMe = new Vector<Element>();
		if (parent == null) {
			return returnMe;
		}
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (name == null || name.equals(((Element)child).getTagName()))) {
				returnMe.add((Element)child);
			}
		}
		return returnMe;
	}

	public static String getAttribute(FileInfo info, Element element, String name, String dflt) {
		return (element != null && element.hasAttribute(name)) ? element.getAttribute(name) : dflt;
	}

	public static long getLongAttribute(FileInfo info, Element element, String name, long dflt) {
		try {
			return Long.parseLong(getAttribute(info, element, name, null));
		}
		catch(NumberFormatException nfe) {
			return dflt;
		}
	}

	/**
	 * @return The element's text, or dflt when it has none.
	 */
	public static String getValue(FileInfo info, Element element, String dflt) {
		String text = (element == null) ? null : element.getTextContent();
		return (text == null || text.length() == 0) ? dflt : text;
	}

	/**
	 * @return The element's subtree as XML text, without a declaration.
	 */
	public static String getAsString(FileInfo info, Element element) {
		try {
			Transformer writer = TransformerFactory.newInstance().newTransformer();
			writer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter text = new StringWriter();
			writer.transform(new DOMSource(element), new StreamResult(text));
			return text.toString();
		}
		catch(Exception e) {
			info.setError(e);
			return null;
		}
	}

	/**
	 * @return Two hex digits per byte.
	 */
	public static String getHexDigits(byte[] bytes) {
		StringBuilder returnMe = new StringBuilder(bytes.length * 2);
		for (int i=0; i < bytes.length; i++) {
			returnMe.append(String.format("%02x", bytes[i] & 0xff));
		}
		return returnMe.toString();
	}
} // End XmlUtils  class
