/*
 * Stand-in for the outside systems of this project, which are not on this machine: one small
 * server on localhost that plays the Maximo web service, the AlarmPoint web service and the
 * AlarmPoint integration agent, on the port and paths that tivoli.properties names. Maximo records
 * come from stubs/data/<object structure>.xml; AlarmPoint records and agent messages are kept in
 * memory.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer
{
    public static final String MX = "http://www.ibm.com/maximo";
    public static final String AP = "http://www.alarmpoint.com/webservices/schema";
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final Pattern RECORD_ACTION = Pattern.compile("(Query|Add|Update|Delete)(User|Group|Team|Coverage)");
    private static StandInServer running;

    private final Properties settings = new Properties();
    private final Map<String, Document> maximo = new HashMap<String, Document>();
    private final Map<String, Map<String, Element>> alarmPoint = new HashMap<String, Map<String, Element>>();
    private final Map<String, Element> devices = new LinkedHashMap<String, Element>();
    private final List<String> agentMessages = Collections.synchronizedList(new ArrayList<String>());
    private int lastDeviceId;

    /** Starts the server once in this JVM and returns it. */
    public static synchronized StandInServer start() throws Exception
    {
        if (running == null)
        {
            running = new StandInServer();
        }
        return running;
    }

    public static void main(String[] args) throws Exception
    {
        start();
        System.out.println("Stand-in server listening; stop it with Ctrl-C");
    }

    private StandInServer() throws Exception
    {
        InputStream in = getClass().getClassLoader().getResourceAsStream("tivoli.properties");
        settings.load(in);
        URL agent = new URL(settings.getProperty("ap_integration_agent_url"));
        URL maximoUrl = new URL(settings.getProperty("tivoli_webservice_url"));
        String apPath = new URL(settings.getProperty("ap_url")).getPath().replaceAll("/$", "")
                + settings.getProperty("ap_webservice_url");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), agent.getPort()), 0);
        server.createContext(agent.getPath(), exchange -> agent(exchange));
        server.createContext(maximoUrl.getPath(), exchange -> maximo(exchange, maximoUrl.getPath()));
        server.createContext(apPath, exchange -> alarmPoint(exchange));
        server.start();
    }

    /** The messages the integration agent received, oldest first. */
    public List<String> getAgentMessages()
    {
        return agentMessages;
    }

    /**
     * An AlarmPoint record: kind User, Group, Team:GROUP or Coverage:GROUP, or Device (key
     * owner|device name); null when there is none.
     */
    public synchronized Element getAlarmPointRecord(String kind, String name)
    {
        return "Device".equals(kind) ? devices.get(name) : table(kind).get(name);
    }

    /** The records of a Maximo object structure, as a later Query shows them. */
    public synchronized Element getMaximoSet(String objectStructure) throws Exception
    {
        return load(objectStructure).getDocumentElement();
    }

    private void agent(HttpExchange exchange) throws IOException
    {
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String status = "OK";
        String message = "";
        for (String field : body.split("&"))
        {
            if (field.startsWith("message="))
            {
                message = URLDecoder.decode(field.substring(8), "UTF-8");
            }
        }
        try
        {
            parse(message.getBytes(StandardCharsets.UTF_8));
            agentMessages.add(message);
            System.out.println("[agent] " + message);
        }
        catch (Exception e)
        {
            status = "PARSE_ERROR";
        }
        reply(exchange, 200, "text/xml", "<transaction><header><subclass>" + status + "</subclass></header></transaction>");
    }

    private void maximo(HttpExchange exchange, String basePath) throws IOException
    {
        String credentials = settings.getProperty("tivoli_webservice_user") + ":" + settings.getProperty("tivoli_webservice_password");
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization")))
        {
            reply(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        String structure = exchange.getRequestURI().getPath().substring(basePath.length());
        try
        {
            Element request = firstChild(body(parse(read(exchange.getRequestBody()))));
            String answer;
            synchronized (this)
            {
                Element set = load(structure).getDocumentElement();
                if (request.getLocalName().equals("Update" + structure))
                {
                    update(set, firstChild(request));
                }
                else if (!request.getLocalName().equals("Query" + structure))
                {
                    throw new IllegalArgumentException("Unknown action " + request.getLocalName());
                }
                answer = "<" + request.getLocalName() + "Response xmlns=\"" + MX + "\">" + (request.getLocalName().startsWith("Query") ? xml(set) : "")
                        + "</" + request.getLocalName() + "Response>";
            }
            reply(exchange, 200, "application/soap+xml", "<soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>");
        }
        catch (Exception e)
        {
            reply(exchange, 500, "application/soap+xml", "<soap:Envelope xmlns:soap=\"" + SOAP12 + "\"><soap:Body><soap:Fault><soap:Reason><soap:Text>"
                    + e + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>");
        }
    }

    private Document load(String structure) throws Exception
    {
        if (!maximo.containsKey(structure))
        {
            File file = new File("stubs/data", structure + ".xml");
            if (!file.isFile())
            {
                throw new IllegalArgumentException("Unknown object structure " + structure);
            }
            maximo.put(structure, parse(Files.readAllBytes(file.toPath())));
        }
        return maximo.get(structure);
    }

    /** Each given field replaces the stored one; a child with action="Add" is appended. */
    private void update(Element set, Element requestSet)
    {
        String key = set.getAttribute("key");
        for (Element given : children(requestSet))
        {
            for (Element stored : children(set))
            {
                if (!text(stored, key).equals(text(given, key)))
                {
                    continue;
                }
                for (Element field : children(given))
                {
                    Element copy = copy(field, stored.getOwnerDocument());
                    Element old = child(stored, field.getLocalName());
                    if (old == null || "Add".equals(field.getAttribute("action")))
                    {
                        stored.appendChild(copy);
                    }
                    else
                    {
                        stored.replaceChild(copy, old);
                    }
                }
            }
        }
    }

    /** A copy in the Maximo namespace, without prefixes. */
    private static Element copy(Element field, Document into)
    {
        Element copy = into.createElementNS(MX, field.getLocalName());
        List<Element> fields = children(field);
        if (fields.isEmpty())
        {
            copy.setTextContent(field.getTextContent());
        }
        for (Element child : fields)
        {
            copy.appendChild(copy(child, into));
        }
        return copy;
    }

    private void alarmPoint(HttpExchange exchange) throws IOException
    {
        String action = "";
        String answer;
        try
        {
            Element request = firstChild(body(parse(read(exchange.getRequestBody()))));
            action = request.getLocalName();
            List<Element> args = children(request);
            synchronized (this)
            {
                answer = action.endsWith("Device") || action.equals("FindDevices")
                        ? device(action, args.subList(6, args.size()))
                        : record(action, args.subList(6, args.size()));
            }
        }
        catch (Exception e)
        {
            answer = "ERROR";
        }
        String status = answer.contains("<") ? answer.substring(0, answer.indexOf('<')) : answer;
        String extra = answer.substring(status.length());
        reply(exchange, 200, "text/xml", "<soapenv:Envelope xmlns:soapenv=\"" + SOAP11 + "\"><soapenv:Body><ap:" + action
                + "Response xmlns:ap=\"" + AP + "\"><ap:return><ap:status>" + status + "</ap:status>" + extra
                + "</ap:return></ap:" + action + "Response></soapenv:Body></soapenv:Envelope>");
    }

    /** Users and groups by name, teams and coverages by group and name: the status and any record. */
    private String record(String action, List<Element> args) throws Exception
    {
        Matcher matcher = RECORD_ACTION.matcher(action);
        if (!matcher.matches())
        {
            return "UNKNOWN_ACTION";
        }
        String verb = matcher.group(1);
        String kind = matcher.group(2);
        if (kind.equals("Team") || kind.equals("Coverage"))
        {
            String group = args.get(0).getTextContent();
            if (!table("Group").containsKey(group))
            {
                return "NOT_FOUND";
            }
            kind += ":" + group;
            args = args.subList(1, args.size());
        }
        Map<String, Element> table = table(kind);
        Element given = args.get(args.size() - 1);
        String name = verb.equals("Add") ? nameOf(given) : args.get(0).getTextContent();
        if ((verb.equals("Add") || verb.equals("Update")) && nameOf(given).length() == 0)
        {
            return "MISSING_NAME";
        }
        if (verb.equals("Add") ? table.containsKey(name) : !table.containsKey(name))
        {
            return verb.equals("Add") ? "DUPLICATE" : "NOT_FOUND";
        }
        if (verb.equals("Query"))
        {
            StringBuilder found = new StringBuilder(xml(table.get(name)));
            if (kind.equals("Group"))
            {
                for (String part : new String[] {"Team", "Coverage"})
                {
                    String tag = "ap:" + part.toLowerCase();
                    found.append("<" + tag + "s>");
                    for (Element member : table(part + ":" + name).values())
                    {
                        found.append(xml(member));
                    }
                    found.append("</" + tag + "s>");
                }
            }
            return "OK" + found;
        }
        table.remove(name);
        if (!verb.equals("Delete"))
        {
            table.put(nameOf(given), given);
        }
        else if (kind.equals("User"))
        {
            devices.keySet().removeIf(device -> device.startsWith(name + "|"));
        }
        else if (kind.equals("Group"))
        {
            alarmPoint.remove("Team:" + name);
            alarmPoint.remove("Coverage:" + name);
        }
        return "OK";
    }

    /** Devices by owner and name, each with a deviceIdentifier made here. */
    private String device(String action, List<Element> args) throws Exception
    {
        if (action.equals("FindDevices"))
        {
            Element found = devices.get(text(args.get(0), "targetName"));
            return "OK" + (found == null ? "" : xml(found));
        }
        if (action.equals("AddDevice"))
        {
            String owner = args.get(0).getTextContent();
            Element typed = firstChild(args.get(1));
            if (!table("User").containsKey(owner))
            {
                return "NOT_FOUND";
            }
            if (devices.containsKey(owner + "|" + text(typed, "name")))
            {
                return "DUPLICATE";
            }
            store(owner, typed, String.valueOf(++lastDeviceId));
            return "OK";
        }
        String id = text(args.get(0), "deviceIdentifier");
        String key = null;
        for (Map.Entry<String, Element> entry : devices.entrySet())
        {
            key = text(entry.getValue(), "deviceIdentifier").equals(id) ? entry.getKey() : key;
        }
        if (key == null)
        {
            return "NOT_FOUND";
        }
        devices.remove(key);
        if (action.equals("UpdateDevice"))
        {
            store(args.get(1).getAttribute("owner"), firstChild(args.get(1)), id);
        }
        return "OK";
    }

    private void store(String owner, Element typed, String id)
    {
        Element old = child(typed, "deviceIdentifier");
        if (old != null)
        {
            typed.removeChild(old);
        }
        typed.appendChild(typed.getOwnerDocument().createElementNS(AP, "ap:deviceIdentifier")).setTextContent(id);
        devices.put(owner + "|" + text(typed, "name"), typed);
    }

    private Map<String, Element> table(String kind)
    {
        if (!alarmPoint.containsKey(kind))
        {
            alarmPoint.put(kind, new LinkedHashMap<String, Element>());
        }
        return alarmPoint.get(kind);
    }

    private static String nameOf(Element record)
    {
        return child(record, "targetName") != null ? text(record, "targetName") : text(record, "name");
    }

    private static Document parse(byte[] xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element body(Document envelope)
    {
        return child(envelope.getDocumentElement(), "Body");
    }

    private static List<Element> children(Element parent)
    {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element)
            {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static Element firstChild(Element parent)
    {
        return children(parent).get(0);
    }

    private static Element child(Element parent, String localName)
    {
        for (Element child : children(parent))
        {
            if (child.getLocalName().equals(localName))
            {
                return child;
            }
        }
        return null;
    }

    /** The text of the element itself or of a descendant, found by local name; "" when there is none. */
    private static String text(Element parent, String localName)
    {
        Element found = find(parent, localName);
        return found == null ? "" : found.getTextContent();
    }

    private static Element find(Element parent, String localName)
    {
        if (localName.equals(parent.getLocalName()))
        {
            return parent;
        }
        for (Element child : children(parent))
        {
            Element found = find(child, localName);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private static String xml(Element element) throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(element), new StreamResult(out));
        return out.toString();
    }

    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
