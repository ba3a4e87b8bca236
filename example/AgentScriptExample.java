import com.quabelor.ibm.tivoli.srm.Commodity;
import com.quabelor.ibm.tivoli.srm.TivoliSRMScriptObject;
import com.quabelor.ibm.tivoli.util.BaseUtil;

import java.util.Properties;

/**
 * Example: the part an AlarmPoint integration-agent script plays. It annotates the incident given
 * on the command line (or updates its status when a status is given too), then prints the sorted
 * values of a ticket field and the service commodities.
 *
 * Usage: AgentScriptExample TICKETID ANNOTATION [STATUS] [FIELD]
 */
public class AgentScriptExample
{
    public static void main(String[] args) throws Exception
    {
        // A web service key missing from the properties file reaches the constructor as null.
        Properties settings = new BaseUtil().loadPropertiesFile(BaseUtil.PROPERTIES_FILE);
        TivoliSRMScriptObject script = new TivoliSRMScriptObject(settings.getProperty("tivoli_webservice_url"),
                settings.getProperty("tivoli_webservice_user"), settings.getProperty("tivoli_webservice_password"));

        // A third argument switches from annotating to a status update. The annotation then moves
        // to the last argument of updateIncident, and the two arguments between are passed as
        // null.
        boolean updated = args.length > 2
                ? script.updateIncident(args[0], args[2], null, null, args[1])
                : script.annotateIncident(args[0], args[1]);
        System.out.println("Incident " + args[0] + " updated: " + updated);

        // Without a fourth argument the sorted values are read from REPORTEDBY.
        String field = args.length > 3 ? args[3] : "REPORTEDBY";
        System.out.println("Sorted " + field + ": " + script.getSortedSet("APTICKET", "TICKET", field));
        for (Commodity commodity : script.getServiceCommodities())
        {
            System.out.println(commodity.getName() + "\t" + commodity.getDescription() + "\t" + commodity.getType());
        }
    }
}
