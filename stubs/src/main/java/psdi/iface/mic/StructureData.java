/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.iface.mic;

import org.jdom.Document;
import org.jdom.Element;

import psdi.mbo.MboRemote;

/**
 * The message of a publish channel or enterprise service and, where given, its current record.
 * The current data is the first record element of the message (root / set / record).
 */
public class StructureData
{
    private final Document data;
    private final MboRemote currentMbo;

    public StructureData(Document data)
    {
        this(data, null);
    }

    public StructureData(Document data, MboRemote currentMbo)
    {
        this.data = data;
        this.currentMbo = currentMbo;
    }

    public Document getData()
    {
        return data;
    }

    public MboRemote getCurrentMbo()
    {
        return currentMbo;
    }

    public StructureObject getCurrentObject()
    {
        Element set = (Element) data.getRootElement().getChildren().get(0);
        return new StructureObject((Element) set.getChildren().get(0));
    }

    public int getCurrentDataAsInt(String name)
    {
        return Integer.parseInt(getCurrentObject().getCurrentDataAsElement(name).getTextTrim());
    }
}
