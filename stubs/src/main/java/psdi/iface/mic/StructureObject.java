/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.iface.mic;

import org.jdom.Element;

/** The record element that a message is about, and its children by name. */
public class StructureObject
{
    private final Element current;

    public StructureObject(Element current)
    {
        this.current = current;
    }

    public boolean isInCurrentData(String name)
    {
        return getCurrentDataAsElement(name) != null;
    }

    public Element getCurrentDataAsElement(String name)
    {
        return current.getChild(name, current.getNamespace());
    }

    public String getCurrentNamespaceURI()
    {
        return current.getNamespaceURI();
    }
}
