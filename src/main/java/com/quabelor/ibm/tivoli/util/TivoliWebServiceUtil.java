/*
 * Wraps an XML payload in a SOAP 1.2 Envelope and Body, posts it with Basic authentication to a
 * Maximo base URL plus an object name, and parses the reply down to its soap:Body node. The
 * constructor fixes the URL and credential for all later calls. sendReceive builds and sends the
 * request, then hands the response stream to getXMLDocument. Any failure is logged and returned as
 * null rather than thrown.
 */
package com.quabelor.ibm.tivoli.util;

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

public class TivoliWebServiceUtil
{
	private static final String SOAP_NAMESPACE_PREFIX = "soap";
	private static final String SOAP_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";
	public static final String MAXIMO_NAMESPACE = "http://www.ibm.com/maximo";
	public static final String MAXIMO_NAMESPACE_PREFIX = "mx";
	private String maximoUrl;
	private String maximoCredentials;

	//setup the logger for use by this class
	private Logger logger = Logger.getLogger(getClass());

	public TivoliWebServiceUtil(String url, String user, String password) {
		this.initializeClient(url, user, password);
	}

	/**
	 * Can be called again to point the same instance at another server or user; both fields are
	 * replaced together.
	 */
	public void initializeClient(String url, String user, String password) {
		//check for a trailing '/' in the url property
		if(!url.endsWith("/")) {
			// The slash lets sendReceive append objectName as a path segment: a base of svc
			// becomes svc/, and objectName WO then yields svc/WO.
			url += "/";
		}

		this.maximoUrl = url;

		// Built once from user:password and sent after Basic in every request's Authorization
		// header.
		this.maximoCredentials = Base64Encoder.encode(user + ":" + password);

	}

	@SuppressWarnings("unchecked")
	public Node sendReceive(String objectName, Element payload) {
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

			// The guard avoids serializing the whole document when debug logging is off.
			if(logger.isDebugEnabled()) logger.debug("[quabeLor] Tivoli SRM SOAP Request: " + doc.asXML());


			URL url = new URL(maximoUrl + objectName);
			URLConnection conn = url.openConnection ();
			conn.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8;action=\"urn:processDocument\"");
			conn.setRequestProperty("Authorization", "Basic " + maximoCredentials);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// Both directions are UTF-8, as the content type declares.
			try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
				wr.write(doc.asXML());
				wr.flush();
				// The response is opened only after the request has been written and flushed; on
				// an HTTP error status the connection throws here, and the catch blocks below log
				// it.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
					return getXMLDocument(in);
				}
			}
		}
		catch(UnknownHostException uhe){
			logger.error("[quabeLor] Unknown Host", uhe);
		}catch(Exception e) {
			String message = e.getMessage();
			// Classifies the failure by whether the status code appears in the exception text; a
			// null message falls through to the generic case.
			if(message != null && message.indexOf("401") != -1) {
				logger.error("[quabeLor] Unauthorized Access", e);
			}
			else if(message != null && message.indexOf("500") != -1) {
				logger.error("[quabeLor] Unknown Server Error", e);
			}
			else {
				logger.error("[quabeLor] Unknown exception occured", e);
			}
		}
		// Reached only after a caught exception, so callers must treat null as failure.
		return null;
	}

	private Node getXMLDocument(BufferedReader in) {
		Node node = null;
		try {
			SAXReader reader = new SAXReader();
			//the SOAP response never needs external entities or DTDs
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}catch (SAXException se) {
				logger.warn("[quabeLor] Unable to disable external entities", se);
			}
			Document doc = reader.read(in);

			// Declaring the soap and mx prefixes on the response root lets XPath expressions that
			// use them, like the Body lookup below, resolve against this document.
			doc.getRootElement().add(DocumentHelper.createNamespace(SOAP_NAMESPACE_PREFIX, SOAP_NAMESPACE));
			doc.getRootElement().add(DocumentHelper.createNamespace(MAXIMO_NAMESPACE_PREFIX, MAXIMO_NAMESPACE));

			if(logger.isDebugEnabled()) logger.debug("[quabeLor] Tivoli SRM SOAP Response: " + doc.asXML());

			// Returns null both when parsing fails and when the response has no soap:Body element.
			node = doc.selectSingleNode("//soap:Body");
		}catch (DocumentException e) {
			logger.error("[quabeLor] No document returned", e);
		}
		return node;
	}
}
