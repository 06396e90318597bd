/*
 * Parses an XML stream into a tree of SvgElement objects, one per tag, each with its attributes
 * and nested child elements; text content is skipped. parse sets up the static parser field and
 * readElement recurses on it, so all calls share that one parser. Calls to parse must therefore
 * not overlap across threads.
 */
package in.ubee.private_;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XmlTreeParser converts the xml stream into an parsed object. It does this in a
 * one-pass synchronous way (for each tag it recursively loops until it reaches
 * the closing tag)
 */
public final class XmlTreeParser {

	private static XmlPullParser parser;

	private static SvgElement nextElement() throws IOException, XmlPullParserException {
		return parser.next() == XmlPullParser.START_TAG ? readElement() : null;
	}

	public static SvgElement parse(final InputStream in) throws IOException, XmlPullParserException {
		if (in == null) {
			throw new IOException("Inputstream is null from the server");
		}
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		parser = factory.newPullParser();
		parser.setInput(new InputStreamReader(in));
		// A parser fresh from setInput reports START_DOCUMENT. nextElement then returns the root
		// element, or null when the next event is not a start tag.
		return parser.getEventType() == XmlPullParser.START_DOCUMENT ? nextElement() : null;
	}

	private static SvgElement readElement() throws IOException, XmlPullParserException {
		SvgElement element = new SvgElement();
		element.setName(parser.getName());
		final int attrCount = parser.getAttributeCount();
		if (attrCount > 0) {
			Map<String, String> attributes = new HashMap<String, String>(attrCount);
			for (int i = 0; i < attrCount; i++) {
				attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			element.setAttributes(attributes);
		}
		int type;
		// Each nested readElement consumes its own END_TAG, so the END_TAG that stops this loop is
		// the one closing this element. Text and other events are ignored.
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				element.getChildren().add(readElement());
			}
		}
		return element;
	}
}
