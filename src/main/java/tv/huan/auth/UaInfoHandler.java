/*
 * Fills the AuthInfo handed in from the attributes of each element whose local name is UaInfo,
 * matched case-insensitively. Only startElement does work; the other overrides just delegate to
 * DefaultHandler.
 */
package tv.huan.auth;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UaInfoHandler extends DefaultHandler {

    private AuthInfo authInfo = null;

    /**
     * The field is still null here, so the given AuthInfo is always stored. It is filled in place,
     * which is how AuthLoader sees the parsed values.
     */
    public UaInfoHandler(AuthInfo authInfo) {
        super();
        if (this.authInfo == null)
            this.authInfo = authInfo;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Each match overwrites every field, so with several UaInfo elements the last one wins. A
        // missing attribute becomes null, and the device model is a fixed value rather than one
        // read from the file.
        if (localName.equalsIgnoreCase("UaInfo")) {
            authInfo.setActiveKey(attributes.getValue("ActiveKey"));
            authInfo.setDeviceModel("device_1");
            authInfo.setDnum(attributes.getValue("DeviceNum"));
            authInfo.setDidToken(attributes.getValue("Didtoken"));
            authInfo.setHuanId(attributes.getValue("HuanId"));
            authInfo.setToken(attributes.getValue("HuanToken"));
            authInfo.setSource("simulator");


        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
    }
}
