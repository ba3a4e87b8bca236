<?xml version="1.0" encoding="UTF-8"?>
<!--
  Person group record (publish message or a record of the group object structure) -> the group's coverage "GROUP Coverage", covering its team all the time.
  A message without a group comes out with the reason as the root's text.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:mx="http://www.ibm.com/maximo" xmlns:ap="http://www.alarmpoint.com/webservices/schema"
    exclude-result-prefixes="mx">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <xsl:variable name="group" select="(//mx:PERSONGROUP[mx:PERSONGROUP])[1]"/>
    <xsl:variable name="name" select="$group/mx:PERSONGROUP"/>
    <ap:coverage>
      <xsl:choose>
        <xsl:when test="not($group)">No person group in the message</xsl:when>
        <xsl:otherwise>
          <xsl:attribute name="group"><xsl:value-of select="$name"/></xsl:attribute>
          <ap:name><xsl:value-of select="concat($name, ' Coverage')"/></ap:name>
          <ap:team><xsl:value-of select="concat($name, ' Team')"/></ap:team>
          <ap:days>Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday</ap:days>
          <ap:startTime>00:00</ap:startTime>
          <ap:duration>24:00</ap:duration>
        </xsl:otherwise>
      </xsl:choose>
    </ap:coverage>
  </xsl:template>
</xsl:stylesheet>
