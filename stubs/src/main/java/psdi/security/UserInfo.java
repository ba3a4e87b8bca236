/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.security;

import java.util.HashMap;
import java.util.Map;

/** The signed-in user; holds the answers given to message boxes. */
public class UserInfo
{
    private final Map<String, Integer> answers = new HashMap<String, Integer>();

    public int getAnswer(String messageId)
    {
        Integer answer = answers.get(messageId);
        return answer == null ? -1 : answer;
    }

    public void setAnswer(String messageId, int answer)
    {
        answers.put(messageId, answer);
    }
}
