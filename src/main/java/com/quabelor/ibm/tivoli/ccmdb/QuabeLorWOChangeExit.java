/*
 * Turns outbound work order change structure data into a dom4j document with an mx namespace
 * declared on its root. The document is then logged, transformed with Change.xsl and posted to the
 * Java client. The structure data is returned unchanged, so the exit forwards a copy and does not
 * alter what Maximo publishes.
 */
package com.quabelor.ibm.tivoli.ccmdb;

import com.quabelor.ibm.tivoli.AlarmPointBaseExit;
import com.quabelor.ibm.tivoli.util.BaseUtil;

import java.io.StringReader;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import psdi.iface.mic.StructureData;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class QuabeLorWOChangeExit extends AlarmPointBaseExit
{

    private final static Logger LOGGER = Logger.getLogger(QuabeLorWOChangeExit.class);

    /**
     * One helper per exit instance, used by processChange for the transform and the post.
     */
    private final BaseUtil util = new BaseUtil();

    public StructureData setUserValueOut(final StructureData irData) throws MXException,
            RemoteException
    {
        final XMLOutputter out = new XMLOutputter(Format.getRawFormat());
        final String xmlString = out.outputString(irData.getData());

        try
        {
            final StringReader strReader = new StringReader(xmlString);
            final SAXReader reader = new SAXReader();
            final Document document = reader.read(strReader);

            final Namespace maximoNamespace = new Namespace("mx", "http://www.ibm.com/maximo");
            document.getRootElement().add(maximoNamespace);

            // Runs only when parsing succeeded.
            processChange(document);

        }
        catch (final DocumentException e)
        {
            // With messages off, a parse failure is passed over: nothing is posted, and the data
            // is still returned.
            if (isDisplayMessage())
            {
                throw new MXApplicationYesNoCancelException("BMXZZ0001E", "alarmpoint",
                        "messagebox", new String[]
                            {"[quabeLor] Failed To Parse XML Document"}
                );
            }
        }

        // Unmodified, because the document is a separate parse of this data.
        return irData;
    }

    private String processChange(Document document)
    {
        LOGGER.info("[quabeLor] Process change: \n" + document.asXML());
        // The parameter is replaced by the transformed document, so the untransformed XML survives
        // only in the first log line.
        document = util.transformDocument(document, "Change.xsl");
        LOGGER.info("[quabeLor] Transformed Document: \n" + document.asXML());
        return util.postToJavaClient(document);
    }
}
