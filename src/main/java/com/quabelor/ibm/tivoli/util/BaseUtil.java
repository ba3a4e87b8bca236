package com.quabelor.ibm.tivoli.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Shared configuration and helpers for the integration. The constructor reads tivoli.properties
 * from the classpath, so every subclass pays for one properties load in super() before its own.
 */
public class BaseUtil {
	private static final Logger LOGGER = Logger.getLogger(BaseUtil.class);
	
	public static final String PROPERTIES_FILE = "tivoli.properties";
	public static final String CONFIGURATION_PATH = "ap_integration_configuration_path";
	private static final String JC_URL_PARAM = "ap_integration_agent_url";
	private static final String WORKFLOW_ASSIGNMENT_TIMEOUT = "workflow_assignment_timeout";
	private static final String WORKFLOW_ASSIGNMENT_WAIT_TIME = "workflow_assignment_wait_time";
	
	private String confPath;
	private int workflowAssignmentTimeout;
	private int workflowAssignmentWaitTime;
	
	protected boolean configured = false;
	protected Logger logger = Logger.getLogger(getClass());
	
	public BaseUtil() {
		readBaseConfiguration();
	}
	
	/**
	 * Leaves "configured" untouched; subclasses set it from their own read. A failure here is only
	 * logged, so a subclass can still report configured=true with a null conf path or agent URL.
	 */
	boolean readBaseConfiguration() {
		try {
			Properties props = loadPropertiesFile(PROPERTIES_FILE);
			setConfPath(props.getProperty(CONFIGURATION_PATH));
			if (getConfPath() == null) {
				throw new IOException("Unable to load " + CONFIGURATION_PATH + " from properties file.");
			}
			setJavaClientUrl(props.getProperty(JC_URL_PARAM));
			if (getJavaClientUrl() == null) {
				throw new Exception("Unable to load " + JC_URL_PARAM + " from properties file.");
			}
			
			// Defaults are 120 and 5 when the keys are absent. A present but non-numeric value
			// throws NumberFormatException, which is caught below and makes this method return
			// false.
			setWorkflowAssignmentTimeout(Integer.parseInt(props.getProperty(WORKFLOW_ASSIGNMENT_TIMEOUT, "120")));
			setWorkflowAssignmentWaitTime(Integer.parseInt(props.getProperty(WORKFLOW_ASSIGNMENT_WAIT_TIME, "5")));
			
			return true;
		} catch (Exception ex) {
			logger.error("[quabeLor] Failed to load configuration", ex);
			return false;
		}
	}
	
	/**
	 * Moves a file to a new location.
	 * 
	 * @param file The original File object
	 * @param destination The destination path
	 */
    public void moveFile(File file, String destination) {
    	
        File directory = new File(destination);
        if (!directory.exists() || !directory.isDirectory()) {
            directory.mkdirs();
        }
        
        // directory.toString() is the destination as given, so "out" plus the separator and file
        // name gives for example "out/a.xml".
        File newFile = new File(directory + System.getProperty("file.separator") + file.getName());
        logger.info("[quabeLor] Moving " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath());
        if (!file.renameTo(newFile)) {
            logger.error("[quabeLor] Failed Moving " + file.getAbsolutePath() + " to " + newFile.getAbsolutePath());
        }
        
    }
    
    public Properties loadPropertiesFile(String filename) throws IOException {
    	Properties props = new Properties();
        // Looked up through the class loader, so filename is a classpath resource name, not a file
        // system path.
        InputStream propertiesStream = getClass().getClassLoader().getResourceAsStream(filename);
        if (propertiesStream == null) {
            throw new IOException("Could not load " + filename);
        }
        try {
            props.load(propertiesStream);
        } finally {
            propertiesStream.close();
        }
        
        return props;
    }
    
	protected void setConfPath(String confPath) {
		if (confPath != null) {
			// Forces exactly one trailing slash so that getConfPath() + xslFile forms a resource
			// path, e.g. "conf" becomes "conf/". A null argument leaves the previous value in
			// place.
			this.confPath = confPath.endsWith("/") ? confPath : confPath + "/";
		}
    }
    
    public String getConfPath() {
        return this.confPath;
    }
    
    /**
     * Transforms a Document using an xsl style sheet.
     * 
     * @param document
     *            the xml document to transform
     * @param xslFile
     *            the xsl style sheet used to transform the Document
     * @return the transformed document, null if the transform failed
     */
    public Document transformDocument(Document document, String xslFile) {
        logger.debug("[quabeLor] Start XSL transform using: " + xslFile);
        logger.debug("[quabeLor] Original Document: " + document.asXML());
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(new ResourceResolver().resolve("resource://" + getConfPath()
                    + xslFile, ""));
            if (transformer == null) {
                throw new TransformerException("Null Transformer");
            }
            transformer.setErrorListener(new TransformerErrorListener());

            DocumentSource source = new DocumentSource(document);
            DocumentResult result = new DocumentResult();

            transformer.transform(source, result);
            // Reassigning the parameter means a failed transform returns null, not the input
            // document.
            document = result.getDocument();

            logger.debug("[quabeLor] Transformed Document: " + document.asXML());
        } catch (TransformerException e) {
            logger.error("[quabeLor] Invalid XSL Style Sheet: " + xslFile, e);
            document = null;
        }
        return document;
    }
    
    /**
     * Returns true if the class was successfully configured.
     * 
     * @return true if the class was successfully configured.
     */
    public boolean isConfigured() {
        return configured;
    }
    
    
    /**
     * Resolver to allow XSL template transforms.
     */
    public class ResourceResolver implements URIResolver {
        public Source resolve(String href, String base) throws TransformerException {
            // Any other scheme returns null, which tells the transformer to use its default
            // resolution.
            if (!href.startsWith("resource://")) {
                return null;
            }
            try {
                String resource = href.substring(11);
                ClassLoader loader = getClass().getClassLoader();
                InputStream is = loader.getResourceAsStream(resource);
                return new StreamSource(is, resource);
            } catch (Exception ex) {
                throw new TransformerException(ex);
            }
        }
    }
    
    /**
     * Listener to catch transformation error messages.
     */
    public class TransformerErrorListener implements ErrorListener {
        public void error(TransformerException exception) throws TransformerException {
            logger.error("[quabeLor] Unable to transform document: " + exception.getMessage());
        }

        public void fatalError(TransformerException exception) throws TransformerException {
            logger.error("[quabeLor] Unable to transform document: " + exception.getMessage());
        }

        public void warning(TransformerException exception) throws TransformerException {
            logger.warn("[quabeLor] Problem encountered transforming document: " + exception.getMessage());
        }
    }
    
    public void setWorkflowAssignmentTimeout(int workflowAssignmentTimeout) {
    	this.workflowAssignmentTimeout = workflowAssignmentTimeout;
    }
    
    public int getWorkflowAssignmentTimeout() {
    	return workflowAssignmentTimeout;
    }
    
    public void setWorkflowAssignmentWaitTime(int workflowAssignmentWaitTime) {
    	this.workflowAssignmentWaitTime = workflowAssignmentWaitTime;
    }
    
    public int getWorkflowAssignmentWaitTime() {
    	return workflowAssignmentWaitTime;
    }
    
    /******************************************************************************************************************************
     *  Java Client utility functions																							  *
     ******************************************************************************************************************************/
    private String javaClientUrl;
    
    public String getJavaClientUrl() {
		return javaClientUrl;
	}

	public void setJavaClientUrl(String javaClientUrl) {
		this.javaClientUrl = javaClientUrl;
	}
	
	/**
     * Posts an xml document to the Java Client
     * 
     * @param document the xml document to post
     * @return null if the post was successful, otherwise the error
     */
    public String postToJavaClient(Document document) {
    	try {
	    	String message = "message=" + URLEncoder.encode(document.asXML(), "UTF-8");
	        URL url = new URL(getJavaClientUrl());
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	        // The length is counted in chars. It equals the byte count only because URLEncoder
	        // output is pure ASCII.
	        conn.setRequestProperty("Content-Length", "" + message.length());
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        String status;
	        try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
	            wr.write(message);
	            wr.flush();
	            
	            // Reading the input stream waits for the agent's full response. The writer and the
	            // reader are closed after that, also when an exception is thrown first.
	            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
	                status = getJavaClientReturnStatus(in);
	            }
	        }
	                        
	        // Only the exact text "OK" in /transaction/header/subclass counts as success. Any
	        // other text is returned to the caller as the error.
	        if ("OK".equals(status)) {
	            LOGGER.info("[quabeLor] Posted Incident to Integration Agent");
	            return null;
	        } else {
	            LOGGER.error("[quabeLor] Integration Agent Returned Error Code: " + status);
	            return "Integration Agent Returned Error Code: " + status;
	        }
    	} catch (MalformedURLException e) {
    		LOGGER.error("[quabeLor] Invalid Integration Agent url", e);
    		return "Invalid Integration Agent url";
    	} catch (IOException e) {
    		LOGGER.error("[quabeLor] Failed posting request to Integration Agent", e);
    		return "Failed posting request to Integration Agent";
    	}
    }
    
    /**
     * Parses the result from the Java client
     * 
     * @param in The incoming message stream
     * @return the status of the post
     */
    private String getJavaClientReturnStatus(BufferedReader in) {
        SAXReader reader = new SAXReader();
        // Never resolve external entities in the response
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                // An empty input source makes DOCTYPE references resolve to nothing instead of
                // being fetched.
                return new InputSource(new StringReader(""));
            }
        });
        Node node = null;
        String returnCode = null;

        try {
            Document doc = reader.read(in);
            node = doc.selectSingleNode("/transaction/header/subclass");
            // A response with no subclass node returns null, which the caller reports as an error.
            returnCode = node == null ? null : node.getText();
        } catch (DocumentException e) {
            LOGGER.error("[quabeLor] Unknown Error", e);
            returnCode = e.getMessage();
        }

        return returnCode;
    }
    
    /******************************************************************************************************************************
     *  General utility functions																									  *
     ******************************************************************************************************************************/
	/**
	 * Add an element to a parent element.
	 * 
	 * @param parent
	 *            the parent to add the element to
	 * @param name
	 *            the xml name of the element to add
	 * @return the element that was added
	 */
	public Element addElement(Element parent, String name) {
		return addElement(parent, name, null);
	}

	/**
	 * Add an element to a parent element.
	 * 
	 * @param parent
	 *            the parent to add the element to
	 * @param name
	 *            the xml name of the element to add
	 * @param value
	 *            the value of the added element
	 * @return the element that was added
	 */
	public Element addElement(Element parent, String name, String value) {
		// A null value adds an empty element with no text node.
		Element element = parent.addElement(name);
		if (value != null) {
			element.addText(value);
		}
		return element;
	}
}
