/*
 * Outbound integration exit that, before person data leaves Maximo, optionally asks the user to
 * confirm, then copies the JDOM payload into a dom4j document and hands it to PersonDataSync. A
 * non-null result from the sync is shown to the user only when messages are displayed, and the
 * outbound data itself is always passed through unchanged.
 */
package com.quabelor.ibm.tivoli.datasync;

import com.quabelor.ibm.tivoli.AlarmPointBaseExit;

import java.io.StringReader;
import java.rmi.RemoteException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import psdi.iface.mic.StructureData;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class AlarmPointPersonExit extends AlarmPointBaseExit {
	private PersonDataSync dataSync;

	public AlarmPointPersonExit() {
		this.dataSync = new PersonDataSync();
	}

	@Override
	public StructureData setUserValueOut(StructureData irData) throws MXException, RemoteException {
		// prompt for user confirmation if allowed.
		if( this.isDisplayMessage() ) {
			// Answers 2 or 8 return the data at once without syncing; 4 or 16 abort the save with
			// a status message; any other answer goes on to the sync.
			int answer = MXApplicationYesNoCancelException.getUserInput("BMXZZ0001E", MXServer.getMXServer(), this.getUserInfo());
			if (answer == 2 || answer == 8) {
				return irData;
			}
			if (answer == 4 || answer == 16) {
				throw new MXApplicationException("alarmpoint", "statusmessage",
						new String[] { "[quabeLor] Canceled Save Action" });
			}
		}

		// Raw format serializes the JDOM payload without added whitespace, so dom4j can reparse it
		// into the document type that PersonDataSync takes.
		XMLOutputter out = new XMLOutputter(Format.getRawFormat());
		String xmlString = out.outputString(irData.getData());

		try {
			StringReader strReader = new StringReader(xmlString);
			SAXReader reader = new SAXReader();
			Document document = reader.read(strReader);

			Namespace maximoNamespace = new Namespace("mx", "http://www.ibm.com/maximo");
			document.getRootElement().add(maximoNamespace);

			String failedStr = this.dataSync.processPersonDocument(document);
			if ( failedStr != null && this.isDisplayMessage() ) {
				/*
				 * Prompt the user with the failure details.
				 */
				throw new MXApplicationYesNoCancelException( "BMXZZ0001E", "alarmpoint", "messagebox",
						new String[] { "[quabeLor] " + failedStr });
			}
		} catch (DocumentException e) {
			if( this.isDisplayMessage() ) {
				throw new MXApplicationYesNoCancelException( "BMXZZ0001E", "alarmpoint", "messagebox",
						new String[] { "[quabeLor] Failed To Parse XML Document" });
			}
		}
		return irData;
	}
}
