/*
 * Builds SOAP requests in the "ap" namespace, posts them over a URLConnection and hands back the
 * first element inside the response Body. send puts credential and client-identity elements in
 * front of the caller's elements, inside one element named after the action. sendReceive wraps
 * that element in a SOAP Envelope and Body, writes it as UTF-8, logs a copy with the password
 * masked, then parses the reply. sendCheckStatus reduces that reply to a status string. Connection
 * settings sit in mutable fields that are read at send time, so a setter changes every later
 * request.
 */
package com.quabelor.integrations.ws;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class AlarmPointWebServiceClient {

    private static final Logger LOGGER = Logger.getLogger(AlarmPointWebServiceClient.class);

    public static final String SOAP_NAMESPACE_PREFIX = "soapenv";
    public static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

    public static final String AP_NAMESPACE_PREFIX = "ap";
    public static final String AP_NAMESPACE = "http://www.alarmpoint.com/webservices/schema";

    public static final String OK_STATUS = "OK";

    /**
     * Resolved against the element returned by send, not the whole document; the "ap" prefix works
     * because getXMLDocument declares it on the response root.
     */
    private static final String STATUS_XPATH = "ap:return/ap:status";

    private String url;
    private String username;
    private String password;
    private String clientIP;
    private String clientOSUser;
    private String company;

    /**
     * Leaves clientIP and clientOSUser null, so requests carry an empty clientIP element and the
     * getter's default OS user name.
     */
    public AlarmPointWebServiceClient(final String url, final String username, final String password, final String company) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.company = company;

    }

    public AlarmPointWebServiceClient(final String url, final String username, final String password,
            final String clientIP, final String clientOSUser,
            final String company) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.clientIP = clientIP;
        this.clientOSUser = clientOSUser;
        this.company = company;
    }

    @SuppressWarnings("unchecked")
    public String sendCheckStatus(final String action, final Element... elements) {
        final Node response = send(action, elements);

        if (response == null) {
            return "SERVER_ERROR";
        }
        Node statusNode = response.selectSingleNode(STATUS_XPATH);
        if (statusNode == null) {
            return "NO_STATUS_RETURNED";
        }
        return statusNode.getText();
    }

    @SuppressWarnings("unchecked")
    public Node send(final String action, final Element... elements) {
        DocumentFactory factory = DocumentFactory.getInstance();
        Namespace apNameSpace = factory.createNamespace(AP_NAMESPACE_PREFIX, AP_NAMESPACE);
        Element payload = factory.createElement(new QName(action, apNameSpace));

        Element userElm = factory.createElement(new QName("user", apNameSpace));
        userElm.setText(this.getUsername());
        payload.add(userElm);

        Element passElm = factory.createElement(new QName("password", apNameSpace));
        passElm.setText(this.getPassword());
        payload.add(passElm);

        Element timestampElm = factory.createElement(new QName("clientTimestamp", apNameSpace));
        // The timestamp element is always sent empty.
        timestampElm.setText("");
        payload.add(timestampElm);

        Element ipElm = factory.createElement(new QName("clientIP", apNameSpace));
        if (getClientIP() != null) {
            ipElm.setText(getClientIP());
        }
        payload.add(ipElm);

        Element osUserElm = factory.createElement(new QName("clientOSUser", apNameSpace));
        if (getClientOSUser() != null) {
            osUserElm.setText(getClientOSUser());
        }
        payload.add(osUserElm);

        Element companyElm = factory.createElement(new QName("company", apNameSpace));
        if (getCompany() != null) {
            companyElm.setText(getCompany());
        }
        payload.add(companyElm);
        // Each caller element is added as a copy, so elements that already have a parent can be
        // passed without being moved. With no extra elements, the payload holds only the headers.
        for (Element elm : elements) {
            payload.add(elm.createCopy());
        }
        return sendReceive(action, payload);
    }

    @SuppressWarnings("unchecked")
    public Node sendReceive(final String action, final Element payload) {
        DocumentFactory factory = DocumentFactory.getInstance();
        try {
            Document doc = factory.createDocument();
            Namespace soapNameSpace = factory.createNamespace(SOAP_NAMESPACE_PREFIX, SOAP_NAMESPACE);
            QName qname = new QName("Envelope", soapNameSpace);
            Element envelope = factory.createElement(qname);
            doc.add(envelope);

            qname = new QName("Body", soapNameSpace);
            Element body = factory.createElement(qname);
            envelope.add(body);
            body.add(payload);

            URL url = new URL(getUrl());
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            // The action name is sent quoted in the SOAPAction header.
            conn.setRequestProperty("SOAPAction", "\"" + action + "\"");
            // setDoOutput must be set before getOutputStream is called, or that call fails.
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Mask the password before writing the request to the log
            Element loggedPayload = payload.createCopy();
            // Masks a copy, so the payload that actually gets sent keeps the real password; only
            // the copy's child elements named password are masked.
            for (Object passwordElm : loggedPayload.elements("password")) {
                ((Element) passwordElm).setText("********");
            }
            LOGGER.debug("[quabeLor] Sending Request: \n" + loggedPayload.asXML());

            // Both directions are UTF-8, as the content type declares.
            try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
                wr.write(doc.asXML());
                wr.flush();

                // The request is written and flushed before the response stream is opened. An HTTP
                // error status makes getInputStream throw, and that exception lands in the catch
                // below.
                try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                    Node node = getXMLDocument(in);

                    // node is null when parsing failed or the Body was empty, so null is logged
                    // and returned.
                    LOGGER.debug("[quabeLor] Received Response: \n" + (node == null ? null : node.asXML()));

                    return node;
                }
            }
        } catch (UnknownHostException e) {
            LOGGER.error("[quabeLor] Unknown Host", e);
        } catch (Exception e) {
            // Only the log text depends on this check: any exception message containing the digits
            // 401 or 500 is labelled that way, and every branch ends with a null return.
            String message = e.getMessage();
            if (message != null && message.indexOf("401") != -1) {
                LOGGER.error("[quabeLor] Unauthorized Access", e);
            } else if (message != null && message.indexOf("500") != -1) {
                LOGGER.error("[quabeLor] Unknown Server Error", e);
            } else {
                LOGGER.error("[quabeLor] Unknown Error", e);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Node getXMLDocument(final BufferedReader in) {
        SAXReader reader = new SAXReader();
        Node node = null;
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            org.dom4j.Document doc = reader.read(in);
            // The soapenv and ap prefixes are declared on the root so that the XPath below, and
            // STATUS_XPATH used later on the returned node, can resolve them whatever prefixes the
            // server itself used.
            doc.getRootElement().add(DocumentHelper.createNamespace(SOAP_NAMESPACE_PREFIX, SOAP_NAMESPACE));
            doc.getRootElement().add(DocumentHelper.createNamespace(AP_NAMESPACE_PREFIX, AP_NAMESPACE));
            // Picks the first element child of the first Body, for example the action's response
            // element; a Body with no children gives null.
            node = doc.selectSingleNode("//soapenv:Body/*");
        } catch (DocumentException e) {
            LOGGER.error("[quabeLor] Unknown Error", e);
        } catch (SAXException e) {
            LOGGER.error("[quabeLor] Unknown Error", e);
        }
        return node;
    }

    /**
     * Convenience form that puts the element in the ap namespace used by send's payload.
     */
    public Element createElement(final String name, final String value) {
        DocumentFactory factory = DocumentFactory.getInstance();
        Namespace apNameSpace = factory.createNamespace(AP_NAMESPACE_PREFIX, AP_NAMESPACE);
        return createElement(name, value, apNameSpace);
    }

    public Element createElement(final String name, final String value, final Namespace namespace) {
        DocumentFactory factory = DocumentFactory.getInstance();
        Element element = factory.createElement(new QName(name, namespace));

        // A null value leaves the element empty rather than setting any text.
        if (value != null) {
            element.setText(value);
        }
        return element;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(final String clientIP) {
        this.clientIP = clientIP;
    }

    public String getClientOSUser() {
        // When no OS user was set, this fixed name goes into the clientOSUser element.
        if (clientOSUser == null) {
            return "AlarmPointWebServiceClient";
        }
        return clientOSUser;
    }

    public void setClientOSUser(final String clientOSUser) {
        this.clientOSUser = clientOSUser;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(final String company) {
        this.company = company;
    }
}
