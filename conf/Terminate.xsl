<?xml version="1.0" encoding="UTF-8"?>
<!--
  transaction/data/incident_id of a workflow assignment that was completed or inactivated ->
  integration agent delete message for that incident (as AlarmPointIncidentExit.getXMLdelEvent
  builds one).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>
  <!-- the event domain of tivoli.properties (ap_event_domain) -->
  <xsl:variable name="eventDomain" select="'tivoli-srm'"/>

  <xsl:template match="/">
    <transaction id="1">
      <header><method>del</method><subclass>action</subclass></header>
      <data>
        <incident_id><xsl:value-of select="/transaction/data/incident_id"/></incident_id>
        <agent_client_id><xsl:value-of select="$eventDomain"/></agent_client_id>
      </data>
    </transaction>
  </xsl:template>
</xsl:stylesheet>
