/*
 * Entry point: runs the person sync, then calls processAllGroups, and logs both returned summary
 * lines together as one info message.
 */
package com.quabelor.ibm.tivoli.datasync;

import org.apache.log4j.Logger;

public class InitialDataSync {
	
	public static void main(String[] args) {
		Logger logger = Logger.getLogger(InitialDataSync.class);
		
		PersonDataSync personDataSync = new PersonDataSync();
		GroupDataSync groupDataSync = new GroupDataSync();
		String personStatus = personDataSync.processAllPersons();
		String groupStatus = groupDataSync.processAllGroups();
		logger.info("[quabeLor] Synchronization Summary:\n"+personStatus+"\n"+groupStatus);
	}

}
