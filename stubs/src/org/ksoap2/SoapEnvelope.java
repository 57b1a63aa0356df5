// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (no registry serves ksoap2): only the members
// CallWebservice uses, plus the SOAP 1.1 envelope write/parse HttpTransportSE needs.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;

	/**
	 * The version is ignored and the SOAP 1.1 namespace is always used; ksoap2 keeps it and
	 * switches to the SOAP 1.2 namespace for VER12.
	 */
	public SoapEnvelope(int version) {
	}

	public void write(XmlSerializer w) throws IOException {
		w.setPrefix("v", ENV);
		w.startTag(ENV, "Envelope");
		if (headerOut != null) {
			w.startTag(ENV, "Header");
			for (Element e : headerOut)
				e.write(w);
			w.endTag(ENV, "Header");
		}
		w.startTag(ENV, "Body");
		writeBody(w);
		w.endTag(ENV, "Body");
		w.endTag(ENV, "Envelope");
	}

	// Reads up to the first element inside soap:Body. A Fault becomes its text (a String, not a SoapObject).
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		while (!(p.next() == XmlPullParser.START_TAG && ENV.equals(p.getNamespace()) && "Body".equals(p.getName())))
			if (p.getEventType() == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("no soap:Body");
		if (p.nextTag() != XmlPullParser.START_TAG)
			return;
		if (!"Fault".equals(p.getName())) {
			parseBody(p);
			return;
		}
		StringBuilder text = new StringBuilder();
		int depth = p.getDepth();
		while (!(p.next() == XmlPullParser.END_TAG && p.getDepth() == depth))
			if (p.getEventType() == XmlPullParser.TEXT)
				text.append(p.getText());
		// ksoap2 stores a SoapFault here instead of the text.
		bodyIn = text.toString().trim();
	}

	protected abstract void writeBody(XmlSerializer w) throws IOException;

	protected abstract void parseBody(XmlPullParser p) throws IOException, XmlPullParserException;
}
