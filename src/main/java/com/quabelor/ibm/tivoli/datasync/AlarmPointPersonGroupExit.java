/*
 * Group counterpart of the person exit: after an optional confirmation prompt it copies the
 * outbound JDOM payload into a dom4j document and passes it to GroupDataSync.processGroupDocument,
 * which syncs the group, its team and its coverage. AlarmPointPersonGroupTeamExit extends this
 * class but replaces setUserValueOut entirely.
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

public class AlarmPointPersonGroupExit extends AlarmPointBaseExit {
	GroupDataSync dataSync;

	public AlarmPointPersonGroupExit() {
		// Each exit instance builds its own GroupDataSync, which creates its web service client on
		// construction.
		this.dataSync = new GroupDataSync();
	}

	@Override
	public StructureData setUserValueOut(StructureData irData) throws MXException, RemoteException {
		// prompt for user confirmation if allowed.
		if (this.isDisplayMessage()) {
			int answer = MXApplicationYesNoCancelException.getUserInput( "BMXZZ0001E", MXServer.getMXServer(), this.getUserInfo());

			if (answer == 2 || answer == 8) {
				return irData;
			}
			if (answer == 4 || answer == 16) {
				throw new MXApplicationException("alarmpoint", "statusmessage", new String[] { "[quabeLor] Canceled Save Action" });
			}
		}

		XMLOutputter out = new XMLOutputter(Format.getRawFormat());
		String xmlString = out.outputString(irData.getData());

		try {
			StringReader strReader = new StringReader(xmlString);
			SAXReader reader = new SAXReader();
			Document document = reader.read(strReader);

			Namespace maximoNamespace = new Namespace("mx", "http://www.ibm.com/maximo");
			// Declares the mx prefix on the root; processAllGroups does the same for each record
			// it feeds in.
			document.getRootElement().add(maximoNamespace);

			String failedStr = this.dataSync.processGroupDocument(document);
			// A null result means every stage succeeded; when messages are not displayed, a
			// non-null result does not stop the save.
			if ( failedStr != null && this.isDisplayMessage() ) {
				/*
				 * Logging is taken care of as part of processGroupDocument
				 */
				throw new MXApplicationYesNoCancelException( "BMXZZ0001E", "alarmpoint", "messagebox",
						new String[] { "[quabeLor] " + failedStr });
			}
		} catch (DocumentException e) {
			if( this.isDisplayMessage() ) {
				throw new MXApplicationYesNoCancelException("BMXZZ0001E", "alarmpoint", "messagebox",
						new String[] { "[quabeLor] Failed To Parse XML Document" });
			}
		}
		return irData;
	}
}
