import java.io.File;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

import psdi.iface.mic.MaximoEventFilter;
import psdi.iface.mic.PublishInfo;
import psdi.iface.mic.StructureData;
import psdi.iface.migexits.UserExit;
import psdi.util.MXException;

/**
 * Example: the part a Maximo publish channel plays. It reads a message file, creates the user exit
 * whose class the channel's settings name and hands it the message. Given the channel's event filter
 * class, it first asks the filter whether a recurring event is skipped, and hands nothing on if so;
 * the filters here do not read the event's record, so none is given.
 *
 * Usage: PublishChannelExample EXIT_CLASS MESSAGE_FILE [EVENT_FILTER_CLASS]
 */
public class PublishChannelExample
{
    public static void main(String[] args) throws Exception
    {
        Document message = new SAXBuilder().build(new File(args[1]));
        if (args.length > 2)
        {
            // The filter class needs a public constructor taking PublishInfo. The PublishInfo is
            // named after the message's root element.
            MaximoEventFilter filter = (MaximoEventFilter) Class.forName(args[2]).getConstructor(PublishInfo.class)
                    .newInstance(new PublishInfo(message.getRootElement().getName()));
            // The record is null and true marks the event as recurring. A filter that reads the
            // record would fail here.
            boolean skipped = filter.skipEvent(null, true);
            System.out.println("Recurring event skipped by " + args[2] + ": " + skipped);
            if (skipped)
            {
                return;
            }
        }
        // The exit class needs a public no-argument constructor.
        UserExit exit = (UserExit) Class.forName(args[0]).newInstance();
        try
        {
            // The message is handed over without a current record.
            exit.setUserValueOut(new StructureData(message));
            System.out.println("Message handed to " + args[0]);
        }
        catch (MXException e)
        {
            System.out.println("Error message: " + e.getDisplayMessage());
        }
    }
}
