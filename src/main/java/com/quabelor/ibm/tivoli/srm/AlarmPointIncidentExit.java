package com.quabelor.ibm.tivoli.srm;

import com.quabelor.ibm.tivoli.AlarmPointBaseExit;
import com.quabelor.ibm.tivoli.util.IncidentUtil;

import java.io.StringReader;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import psdi.iface.mic.StructureData;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class AlarmPointIncidentExit extends AlarmPointBaseExit
{
    private static final Logger LOGGER = Logger.getLogger(AlarmPointIncidentExit.class);
    private IncidentUtil util = new IncidentUtil();
    
    /**
     * Transforms and updates of AlarmPoint server with changed information
     * 
     *  @return StructureData The structure data object of the alarmed object
     */
    public StructureData setUserValueOut (StructureData irData) throws MXException, RemoteException
    { 
        
        if (isDisplayMessage())
        {
            //the user's answer to the message box decides whether to go on, skip or cancel the save
            int answer = MXApplicationYesNoCancelException.getUserInput("BMXZZ0001E",MXServer.getMXServer(), getUserInfo());
            // Answers 2 or 8 let the save go on without sending anything to quabeLor; 4 or 16
            // cancel the save by throwing.
            if (answer == 2 || answer == 8) 
            {
                return irData;
            }
            else if(answer == 4 || answer == 16) 
            {
                throw new MXApplicationException("alarmpoint","statusmessage", new String[]{"[quabeLor] Canceled Save Action"});
            }
        }

        // The Maximo structure data is a JDOM tree, so it is written out raw and parsed again with
        // dom4j so that the XPath and XSL helpers can work on it.
        XMLOutputter out = new XMLOutputter(Format.getRawFormat());
        String xmlString = out.outputString(irData.getData());
        try
        {
            StringReader strReader = new StringReader(xmlString);
            SAXReader reader = new SAXReader();
            Document document = reader.read(strReader);
            Namespace maximoNamespace = new Namespace("mx", "http://www.ibm.com/maximo");
            // Declares the mx prefix on the root so that XPath expressions which use mx: can
            // resolve against this document.
            document.getRootElement().add(maximoNamespace);
            
            //turn the document into something more concise and send it
            String failedStr = processIncident(document);
            // A failed post only raises the yes/no/cancel box when messages are on; otherwise the
            // failure is dropped and the save goes ahead.
            if (failedStr != null && isDisplayMessage())
            {
              throw new MXApplicationYesNoCancelException("BMXZZ0001E", "alarmpoint", "messagebox", new String[]{"[quabeLor] " + failedStr});
            }
        }
        catch (DocumentException e)
        {
            // A parse failure is likewise silent unless messages are on.
            if (isDisplayMessage()) 
            {
                throw new MXApplicationYesNoCancelException("BMXZZ0001E", "alarmpoint", "messagebox", new String[]{"[quabeLor] Failed To Parse XML Document"});
            }
        }
        return irData;
    }

    /**
     * Accepts incident document, transforms it and sends it on
     * 
     * @param document incident as xml document
     * @return String result of posting the incident, or null if the incident was suppressed
     */
    private String processIncident(Document document)
    {
        LOGGER.info("[quabeLor] Process incident: \n" + document.asXML());
        // The delete request is sent before the transform, and it is sent even when the
        // transformed incident is later suppressed.
        deleteIncidentIfRequired(document);
        document = util.transformDocument(document, "Incident.xsl");
        // The stylesheet leaves the root text empty for an incident that should be sent, and puts
        // a reason there when it should be suppressed.
        if ((document != null)  && (document.hasContent()) && ("".equals(document.getRootElement().getText())))
        {
            return util.postToJavaClient(document);
        }
        else if ((document != null)  && (document.hasContent()) && (!"".equals(document.getRootElement().getText())))
        {
            LOGGER.warn("[quabeLor] Suppressed Incident: " + document.getRootElement().getText());
        }
        else
        {
            LOGGER.warn("[quabeLor] Suppressed Incident: Parsed document contained no content");
        }
        return null;
    }
    
    /**
     * Checks the document and if instructed to delete the incident, sends msg in
     * @param document - incident document
     */
    private void deleteIncidentIfRequired(Document document) 
    {
        String xpath = util.getDeleteXPath();
        Node deleteNode = document.selectSingleNode(xpath);
        if (deleteNode != null)
        {
            String incidentID = deleteNode.getText();
            // An empty id still counts as present and would produce a delete request with an empty
            // incident_id.
            if (incidentID != null)
            {
                LOGGER.info("[quabeLor] Injected Delete Incident Request For: " + incidentID);
                util.postToJavaClient(getXMLdelEvent(incidentID));
            }
        }
    }

    /**
     * Creates an incident delete event
     * 
     * @param ticketID incident to delete
     * @return delete incident request xml document
     */
    private Document getXMLdelEvent (String ticketID)
    {
        DocumentFactory factory = DocumentFactory.getInstance();

        //<transaction> root doc
        QName qname = new QName("transaction");
        Element transaction = factory.createElement(qname);
            // The transaction id is always "1".
            transaction.add(factory.createAttribute(transaction, "id", "1"));
            
            //<header>
            qname = new QName("header");
            Element header = factory.createElement(qname);
            transaction.add(header);
                //<method>
                qname = new QName("method");
                Element method = factory.createElement(qname);
                    method.setText("del");
                header.add(method);
                //<subclass>
                qname = new QName("subclass");
                Element subclass = factory.createElement(qname);
                    subclass.setText("action");
                header.add(subclass);
            
            //<data>
            qname = new QName("data");
            Element data = factory.createElement(qname);
            transaction.add(data);
                //<incident_id>
                qname = new QName("incident_id");
                Element incident_id = factory.createElement(qname);
                    incident_id.setText(ticketID); 
                data.add(incident_id);
                //<agent_client_id>
                qname = new QName("agent_client_id");
                Element agent_client_id = factory.createElement(qname);
                    agent_client_id.setText(util.getEventDomain());
                data.add(agent_client_id);

        return factory.createDocument(transaction);
    }
}
