/*
 * Reads a display setting once at construction and gives outbound exits a shared way to turn
 * Maximo structure data into a dom4j document. The structure data is written out as raw XML text
 * and re-parsed with dom4j, and an mx namespace is declared on the root. The display setting
 * decides whether a parse failure raises a Maximo message box or is passed over.
 */
package com.quabelor.ibm.tivoli;

import com.quabelor.ibm.tivoli.util.BaseUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import psdi.iface.mic.StructureData;
import psdi.iface.migexits.UserExit;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public abstract class AlarmPointBaseExit extends UserExit
{

    private final static Logger LOGGER = Logger.getLogger(AlarmPointBaseExit.class);
    private final static String DISPLAY_MESSAGE_PARAM = "display_error_messages";
    /**
     * Stays true when the property is absent or the properties file cannot be read.
     */
    private boolean displayMessage = true;

    public AlarmPointBaseExit()
    {
        final BaseUtil util = new BaseUtil();
        try
        {
            final Properties props = util.loadPropertiesFile("tivoli.properties");
            if (props.getProperty(DISPLAY_MESSAGE_PARAM) != null)
            {
                // Boolean.valueOf is true only for "true" in any case, so a value such as "yes" or
                // "1" turns messages off.
                displayMessage = Boolean.valueOf(props.getProperty(DISPLAY_MESSAGE_PARAM));
            }
        }
        catch (final IOException e)
        {
            // The error is logged and the default kept, so building the exit never fails here.
            LOGGER.error("[quabeLor] Unknown Error", e);
        }
    }

    public boolean isDisplayMessage()
    {
        return displayMessage;
    }

    /**
     * Parses the Maximo structure data into a document and adds the Maximo
     * namespace to its root element
     * 
     * @param irData
     * @throws MXException
     */
    protected Document processStructureData(final StructureData irData) throws MXException
    {
        // Raw format adds no indentation or line breaks to the text that dom4j re-parses.
        final XMLOutputter out = new XMLOutputter(Format.getRawFormat());
        final String xmlString = out.outputString(irData.getData());
        try
        {
            final StringReader strReader = new StringReader(xmlString);
            final SAXReader reader = new SAXReader();
            final Document document = reader.read(strReader);

            final Namespace maximoNamespace = new Namespace("mx", "http://www.ibm.com/maximo");
            // This only declares the mx prefix on the root; no element's own namespace changes.
            document.getRootElement().add(maximoNamespace);

            return document;
        }
        catch (final DocumentException e)
        {
            if (isDisplayMessage())
            {
                throw new MXApplicationYesNoCancelException("BMXZZ0001E", "alarmpoint",
                        "messagebox", new String[]
                            {"[quabeLor] Failed To Parse XML Document"}
                );
            }
        }
        // Reached only when parsing failed and messages are off, so callers must handle a null
        // document.
        return null;
    }
}
