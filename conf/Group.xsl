<?xml version="1.0" encoding="UTF-8"?>
<!--
  Person group record (publish message or a record of the group object structure) -> the AlarmPoint group of the same name.
  A message without a group comes out with the reason as the root's text.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:mx="http://www.ibm.com/maximo" xmlns:ap="http://www.alarmpoint.com/webservices/schema"
    exclude-result-prefixes="mx">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <xsl:variable name="group" select="(//mx:PERSONGROUP[mx:PERSONGROUP])[1]"/>
    <xsl:variable name="name" select="$group/mx:PERSONGROUP"/>
    <ap:group>
      <xsl:choose>
        <xsl:when test="not($group)">No person group in the message</xsl:when>
        <xsl:otherwise>
          <ap:name><xsl:value-of select="$name"/></ap:name>
          <ap:description><xsl:value-of select="$group/mx:DESCRIPTION"/></ap:description>
        </xsl:otherwise>
      </xsl:choose>
    </ap:group>
  </xsl:template>
</xsl:stylesheet>
