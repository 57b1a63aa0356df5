// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (no registry serves ksoap2):
// writes bodyOut as <method xmlns="ns"><param>value</param></method> (dotNet) and reads the reply's
// body element into a SoapObject whose properties are its child elements' texts.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	protected void writeBody(XmlSerializer w) throws IOException {
		SoapObject o = (SoapObject) bodyOut;
		String ns = dotNet ? o.namespace : "";
		if (dotNet)
			w.setPrefix("", o.namespace);
		w.startTag(o.namespace, o.name);
		for (int i = 0; i < o.names.size(); i++)
			w.startTag(ns, o.names.get(i)).text(String.valueOf(o.values.get(i))).endTag(ns, o.names.get(i));
		w.endTag(o.namespace, o.name);
	}

	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		while (p.nextTag() == XmlPullParser.START_TAG)
			o.addProperty(p.getName(), p.nextText());
		bodyIn = o;
	}
}
