package com.quabelor.ibm.tivoli.commtmplt;

import com.quabelor.ibm.tivoli.util.BaseUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import psdi.app.person.PersonRemote;
import psdi.app.person.PersonSetRemote;
import psdi.app.persongroup.PersonGroupRemote;
import psdi.common.commlog.CommLogRemote;
import psdi.common.commtmplt.CommTemplate;
import psdi.common.commtmplt.CommTmpltSendToRemote;
import psdi.common.commtmplt.CommTmpltSendToSetRemote;
import psdi.common.role.MaxRoleRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Communication template that, when xmattersflag is set, posts the message to quabeLor instead of
 * sending mail; otherwise the base class behaviour is used.
 */
public class QuabeLorCommTemplate extends CommTemplate
{
    private final static Logger log = Logger.getLogger(QuabeLorCommTemplate.class);
    private String publishChannel = "COMMTEMPLATE";
    private String fyi = "yes";
    private Map<String,String> additionalTokens = new HashMap<String,String>();
    /**
     * The field is transient, so after deserialization it is null; sendMessage builds its own
     * BaseUtil, but createCommTemplateAPXML uses this field.
     */
    private transient BaseUtil util = new BaseUtil();

    public QuabeLorCommTemplate(final MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    @Override
    public void sendMessage(final MboRemote targetMbo) throws MXException, RemoteException
    {
        // If the "Publish to quabeLor" flag is not checked on the comm template,
        // send the message as normal
        if (getBoolean("xmattersflag"))
        {
            log.debug("Starting sendMessage for quabeLor");

            // the send from field is mandatory
            if ((getString("sendFrom") == null) || (getString("sendFrom").equals("")))
            {
                throw new MXApplicationException("commlog", "sendFromRequired");
            }

            try
            {
                List<String> recipients = new ArrayList<String>();
                // Only the TO relationship is expanded into a list of ids; CC and BCC go through
                // the base class conversion and are passed on as strings.
                recipients = convertSendTo("COMMTMPLT_TO", targetMbo, recipients);

                final String cc = convertSendTo("COMMTMPLT_CC", targetMbo);
                final String bcc = convertSendTo("COMMTMPLT_BCC", targetMbo);

                SqlFormat sqf = new SqlFormat(targetMbo, getString("subject"));
                // Unresolved bind variables in the subject or message are left in place instead of
                // causing an error.
                sqf.setIgnoreUnresolved(true);
                final String subject = sqf.resolveContent();

                sqf = new SqlFormat(targetMbo, getString("message"));
                sqf.setIgnoreUnresolved(true);
                String message = sqf.resolveContent();

                if (message.length() > 0)
                {
                    message = message + "\r\n";
                }
                log.info("Sending quabeLor notification from a communication template");
                log.info("subject: " + subject);
                log.info("message: " + message);

                // The check comes after the subject and message are resolved, so resolution errors
                // still surface as sendfailed even when there are no recipients.
                if (recipients.size() == 0)
                {
                    // No recipients is not an error: the method only logs a warning and returns,
                    // and nothing is posted.
                    log.warn("Communication Template " + getString("TEMPLATEID")
                            + " has no recipients to send to.");
                    return;
                }

                final BaseUtil util = new BaseUtil();

                util.postToJavaClient(util.transformDocument(createCommTemplateAPXML(recipients, cc,
                        bcc, getString("sendfrom"), subject, message, getString("ReplyTo")),
                        "CommTemplate.xsl"));
            }
            catch (final Exception e)
            {
                // Every failure, including a checked MXException, is wrapped as
                // commlog/sendfailed.
                log.error("Failed to send message.", e);
                throw new MXApplicationException("commlog", "sendfailed", e);
            }
            log.debug("Completed sendMessage for quabeLor");
        }
        else
        {
            super.sendMessage(targetMbo);
        }
    }

    /**
     * Send message to a recipient and create a commlog entry.
     * 
     * <p>
     * The log is created if the commtmplt's logflag is set. the ownertable and
     * ownerid of the log entry are set according to the targetmbo. The
     * orgobject/uniqueid of the log entry are taken from the originatingmbo.
     * </p>
     * 
     * @param targetMbo
     *            targetobject for whom the log entry is created.
     * @param originatingMbo
     *            the object of the communication template.
     * @exception psdi.util.MXException
     * @exception java.rmi.RemoteException
     */
    @Override
    public void sendMessage(final MboRemote targetMbo, final MboRemote originatingMbo)
            throws MXException, RemoteException
    {
        // If the "Publish to quabeLor" flag is not checked on the comm template,
        // send the message as normal
        if (getBoolean("xmattersflag"))
        {
            if (getBoolean("logflag"))
            {
                log.debug("Starting sendMessage with CommLog entry for quabeLor");
                MboSetRemote commLogSet = null;

                try
                {
                    // get the commlog set for the targetmbo.

                    commLogSet = targetMbo.getMboSet("COMMLOG");
                }
                catch (final Throwable t)
                {
                    final SqlFormat sqf = new SqlFormat("ownerid = :1 and ownertable = :2");
                    sqf.setLong(1, targetMbo.getUniqueIDValue());
                    sqf.setObject(2, "commlog", "ownertable", targetMbo.getName());
                    commLogSet = targetMbo.getMboSet("$commlog", "CommLog", sqf.format());
                }

                // create new commlog entry (3L and 11L below are Maximo access modifier flags)
                final MboRemote commLog = commLogSet.add(3L);

                // copy the values from the template
                ((CommLogRemote) commLog).copyFromTemplate(this);

                if (originatingMbo != null)
                {
                    commLog.setValue("ORGOBJECT", originatingMbo.getName(),
                            11L);
                    commLog.setValue("UNIQUEID", originatingMbo.getUniqueIDValue(),
                            11L);
                }

                try
                {
                    // send the message to the recipient.

                    sendMessage(targetMbo);
                }
                catch (final MXException e)
                {
                    if (commLogSet != null)
                    {
                        commLogSet.reset();
                    }

                    // The failure of the send itself (sendFromRequired, or sendfailed with its
                    // cause) reaches the caller as it is.
                    throw e;
                }

                // get the owner table and id for the recipient object.

                final Object[] commLogOwner = targetMbo.getCommLogOwnerNameAndUniqueId();

                if (commLogOwner != null)
                {
                    commLog.setValue("ownertable", (String) commLogOwner[0],
                            11L);
                    commLog.setValue("ownerid", ((Long) commLogOwner[1]).longValue(),
                            11L);
                }

                // save the commlog entry

                try
                {
                    // A failure to save the log does not undo the message, which has already been
                    // sent.
                    commLogSet.save();
                }
                catch (final MXException e)
                {
                    // A failure to save the comm log is only logged
                    log.warn("Failed to create log - " + e.getDisplayMessage());
                }
                log.debug("Completed sendMessage with CommLog entry for quabeLor");
            }
            else
            {   // No commlog
                sendMessage(targetMbo);
            }
        }
        else
        {
            super.sendMessage(targetMbo, originatingMbo);
        }
    }

    public List<String> convertSendTo(final String relationship, final MboRemote owner,
            List<String> recipients) throws MXException, RemoteException
    {
        // A null list is replaced with a new one, and entries are appended to the list passed in,
        // so the caller's list is changed in place.
        recipients = recipients == null ? new ArrayList<String>() : recipients;
        final CommTmpltSendToSetRemote commTmpltSendToSet = (CommTmpltSendToSetRemote) this
                .getMboSet(relationship);

        if (commTmpltSendToSet.isEmpty())
        {
            return recipients;
        }

        // add each recipient's person id or group name to the recipient list
        int i = 0;
        CommTmpltSendToRemote commTmpltSendTo = null;
        // The loop walks the set by index until getMbo returns null, which marks the end of the
        // set.
        while ((commTmpltSendTo = (CommTmpltSendToRemote) commTmpltSendToSet.getMbo(i)) != null)
        {
            final String type = commTmpltSendTo.getString("type");

            if (type == null)
            {
                // Entries with no type are skipped; any type other than ROLE, PERSON or GROUP is
                // ignored.
                i++;
                continue;
            }
            else if (type.equalsIgnoreCase("ROLE"))
            {
                final MboSetRemote roleSet = commTmpltSendTo.getMboSet("COMMTMPLTSENDTO_ROLE");
                if (roleSet != null && !roleSet.isEmpty())
                {
                    final MaxRoleRemote role = (MaxRoleRemote) roleSet.getMbo(0);
                    try
                    {
                        // A role that cannot be resolved for this owner is only logged, and the
                        // other entries are still processed.
                        final PersonSetRemote personSet = role.resolveRole(owner);

                        PersonRemote personRemote = null;
                        for (int j = 0; (personRemote = (PersonRemote) personSet.getMbo(j)) != null; j++)
                        {
                            recipients.add(personRemote.getString("personid"));
                        }

                    }
                    catch (final MXApplicationException e)
                    {
                        log.warn(e.getMessage());
                    }
                }
            }
            else if (type.equalsIgnoreCase("PERSON"))
            {
                final MboSetRemote personSet = commTmpltSendTo.getMboSet("COMMTMPLTSENDTO_PERSON");
                if (personSet != null)
                {
                    final PersonRemote personRemote = (PersonRemote) personSet.getMbo(0);
                    if (personRemote != null)
                    {
                        recipients.add(personRemote.getString("personid"));
                    }
                }
            }
            else if (type.equalsIgnoreCase("GROUP"))
            {
                final MboSetRemote personGroupSet = commTmpltSendTo
                        .getMboSet("COMMTMPLTSENDTO_GROUP");

                if (personGroupSet != null && !personGroupSet.isEmpty())
                {
                    final PersonGroupRemote personGroup = (PersonGroupRemote) personGroupSet
                            .getMbo(0);
                    // Groups add the group name rather than person ids, so the recipient list can
                    // mix person ids and group names.
                    recipients.add(personGroup.getString("persongroup"));
                }
            }

            i++;
        }
        return recipients;
    }

    private Document createCommTemplateAPXML(final List<String> recipients, final String cc, final String bcc,
            final String sendFrom, final String subject, final String message, final String replyTo)
            throws RemoteException
    {
        final Document document = DocumentHelper.createDocument();
        final Element transaction = document.addElement("transaction");
        final Element data = util.addElement(transaction, "data");

        // Every id is followed by a comma; the trailing comma is cut off below, so for example
        // "A,B," becomes "A,B".
        final StringBuilder recipientList = new StringBuilder("");
        for (final String recipient : recipients)
        {
            recipientList.append(recipient + ",");
        }

        // populate the document to be posted to the Java client

        util.addElement(data, "publishchannel", getPublishChannel());

        util.addElement(data, "fyi", getFyi());

        util.addElement(data, "recipients-list-item-delimiter", ",");

        // This relies on the list having at least one entry: with none, lastIndexOf returns -1 and
        // substring throws. sendMessage returns before this point when there are no recipients.
        util.addElement(data, "recipients",
                recipientList.substring(0, recipientList.lastIndexOf(",")));

        util.addElement(data, "ccs", cc);

        util.addElement(data, "bccs", bcc);

        util.addElement(data, "subject", subject);

        util.addElement(data, "message", message);

        util.addElement(data, "send_from", sendFrom);

        util.addElement(data, "replyto", replyTo);

        // Extra tokens are added after the fixed elements, and a key that matches a fixed name
        // produces a second element with that name.
        for (Map.Entry<String, String> entry : getAdditionalTokens().entrySet())
        {
            util.addElement(data, entry.getKey(), entry.getValue());
        }

        return document;
    }

    /**
     * Set the publish channel
     * 
     * @param publishChannel
     */
    public void setPublishChannel(String publishChannel)
    {
        this.publishChannel = publishChannel;
    }
    
    /**
     * Get the publish channel
     * 
     * @return String publish channel
     */
    public String getPublishChannel()
    {
        return publishChannel;
    }
    
    /**
     * Set the token key/value pairs
     * 
     * @param additionalTokens
     */
    public void setAdditionalTokens(Map<String, String> additionalTokens)
    {
        this.additionalTokens = additionalTokens;
    }

    /**
     * Get the token key/value pairs
     * 
     * @return Map<String, String>
     */
    public Map<String, String> getAdditionalTokens()
    {
        return additionalTokens;
    }
    
    /**
     * Set FYI configuration mode
     * 
     * @param fyi
     */
    public void setFyi(String fyi)
    {
        this.fyi = fyi;
    }

    /**
     * Get the FYI configuration mode
     * 
     * @return String FYI mode
     */
    public String getFyi()
    {
        return fyi;
    }
}
