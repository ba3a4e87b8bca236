import java.io.File;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

import psdi.iface.mic.StructureData;
import psdi.iface.migexits.UserExit;
import psdi.util.MXException;

/**
 * Example: the part a Maximo publish channel plays. It reads a message file, creates the user exit
 * whose class the channel's settings name and hands it the message.
 *
 * Usage: PublishChannelExample EXIT_CLASS MESSAGE_FILE
 */
public class PublishChannelExample
{
    public static void main(String[] args) throws Exception
    {
        Document message = new SAXBuilder().build(new File(args[1]));
        UserExit exit = (UserExit) Class.forName(args[0]).newInstance();
        try
        {
            exit.setUserValueOut(new StructureData(message));
            System.out.println("Message handed to " + args[0]);
        }
        catch (MXException e)
        {
            System.out.println("Error message: " + e.getDisplayMessage());
        }
    }
}
