/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.common.commtmplt;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * A communication template. Its own send does not mail: it records "to|subject" of each mail it
 * would send in getMailed().
 */
public class CommTemplate extends Mbo
{
    private static final List<String> MAILED = new ArrayList<String>();

    public CommTemplate(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public static List<String> getMailed()
    {
        return MAILED;
    }

    public void sendMessage(MboRemote targetMbo) throws MXException, RemoteException
    {
        SqlFormat subject = new SqlFormat(targetMbo, getString("SUBJECT"));
        subject.setIgnoreUnresolved(true);
        MAILED.add(convertSendTo("COMMTMPLT_TO", targetMbo) + "|" + subject.resolveContent());
    }

    public void sendMessage(MboRemote targetMbo, MboRemote originatingMbo) throws MXException, RemoteException
    {
        sendMessage(targetMbo);
    }

    /** The SENDTOVALUEs of the relationship's entries, joined by commas. */
    public String convertSendTo(String relationship, MboRemote owner) throws MXException, RemoteException
    {
        // TYPE and owner are ignored here, unlike Maximo, which resolves each entry by its type.
        MboSetRemote sendTo = getMboSet(relationship);
        StringBuilder values = new StringBuilder();
        for (int i = 0; sendTo.getMbo(i) != null; i++)
        {
            values.append(i == 0 ? "" : ",").append(sendTo.getMbo(i).getString("SENDTOVALUE"));
        }
        return values.toString();
    }
}
