<?xml version="1.0" encoding="UTF-8"?>
<!-- Work order change publish message -> integration agent add message. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:mx="http://www.ibm.com/maximo" exclude-result-prefixes="mx">
  <xsl:output method="xml" indent="no"/>
  <!-- the event domain of tivoli.properties (ap_event_domain) -->
  <xsl:variable name="eventDomain" select="'tivoli-srm'"/>

  <xsl:template match="/">
    <xsl:variable name="change" select="//mx:WORKORDER[1]"/>
    <transaction id="1">
      <xsl:choose>
        <xsl:when test="not($change)">No work order in the message</xsl:when>
        <xsl:otherwise>
          <header><method>add</method><subclass>action</subclass></header>
          <data>
            <incident_id><xsl:value-of select="$change/mx:WONUM"/></incident_id>
            <agent_client_id><xsl:value-of select="$eventDomain"/></agent_client_id>
            <description><xsl:value-of select="$change/mx:DESCRIPTION"/></description>
            <status><xsl:value-of select="$change/mx:STATUS"/></status>
            <owner><xsl:value-of select="$change/mx:OWNER"/></owner>
            <owner_group><xsl:value-of select="$change/mx:OWNERGROUP"/></owner_group>
          </data>
        </xsl:otherwise>
      </xsl:choose>
    </transaction>
  </xsl:template>
</xsl:stylesheet>
