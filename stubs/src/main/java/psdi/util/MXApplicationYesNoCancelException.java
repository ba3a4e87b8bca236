/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.util;

import psdi.security.UserInfo;
import psdi.server.MXServer;

/** A message box with yes, no and cancel; the user's answer to it is kept in the UserInfo. */
public class MXApplicationYesNoCancelException extends MXApplicationException
{
    public MXApplicationYesNoCancelException(String id, String group, String key, String[] params)
    {
        super(group, key, params);
    }

    /** The answer the user gave to message id, or -1 when none was given yet. */
    public static int getUserInput(String id, MXServer server, UserInfo userInfo)
    {
        return userInfo.getAnswer(id);
    }
}
