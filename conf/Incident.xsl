<?xml version="1.0" encoding="UTF-8"?>
<!--
  Incident publish message -> integration agent add message. An incident that is closed (the
  delete_xpath of tivoli.properties) comes out with the reason as the root's text instead, so the
  exit suppresses it after posting the delete.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:mx="http://www.ibm.com/maximo" exclude-result-prefixes="mx">
  <xsl:output method="xml" indent="no"/>
  <!-- the event domain of tivoli.properties (ap_event_domain) -->
  <xsl:variable name="eventDomain" select="'tivoli-srm'"/>

  <xsl:template match="/">
    <xsl:variable name="incident" select="//mx:INCIDENT[1]"/>
    <transaction id="1">
      <xsl:choose>
        <xsl:when test="not($incident)">No incident in the message</xsl:when>
        <xsl:when test="$incident/mx:STATUS = 'CLOSED'">Incident <xsl:value-of select="$incident/mx:TICKETID"/> is closed</xsl:when>
        <xsl:otherwise>
          <header><method>add</method><subclass>action</subclass></header>
          <data>
            <incident_id><xsl:value-of select="$incident/mx:TICKETID"/></incident_id>
            <agent_client_id><xsl:value-of select="$eventDomain"/></agent_client_id>
            <description><xsl:value-of select="$incident/mx:DESCRIPTION"/></description>
            <status><xsl:value-of select="$incident/mx:STATUS"/></status>
            <priority><xsl:value-of select="$incident/mx:INTERNALPRIORITY"/></priority>
            <owner><xsl:value-of select="$incident/mx:OWNER"/></owner>
            <owner_group><xsl:value-of select="$incident/mx:OWNERGROUP"/></owner_group>
            <reported_by><xsl:value-of select="$incident/mx:REPORTEDBY"/></reported_by>
          </data>
        </xsl:otherwise>
      </xsl:choose>
    </transaction>
  </xsl:template>
</xsl:stylesheet>
