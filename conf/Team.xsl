<?xml version="1.0" encoding="UTF-8"?>
<!--
  Person group record (publish message or a record of the group object structure) -> the group's team "GROUP Team", whose members are the group's team rows in sequence.
  A message without a group comes out with the reason as the root's text.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:mx="http://www.ibm.com/maximo" xmlns:ap="http://www.alarmpoint.com/webservices/schema"
    exclude-result-prefixes="mx">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <xsl:variable name="group" select="(//mx:PERSONGROUP[mx:PERSONGROUP])[1]"/>
    <xsl:variable name="name" select="$group/mx:PERSONGROUP"/>
    <ap:team>
      <xsl:choose>
        <xsl:when test="not($group)">No person group in the message</xsl:when>
        <xsl:otherwise>
          <xsl:attribute name="group"><xsl:value-of select="$name"/></xsl:attribute>
          <ap:name><xsl:value-of select="concat($name, ' Team')"/></ap:name>
          <ap:members>
            <xsl:for-each select="$group/mx:PERSONGROUPTEAM">
              <xsl:sort select="mx:RESPPARTYSEQ" data-type="number"/>
              <ap:member>
                <ap:targetName><xsl:value-of select="mx:RESPPARTY"/></ap:targetName>
                <ap:position><xsl:value-of select="position()"/></ap:position>
              </ap:member>
            </xsl:for-each>
          </ap:members>
        </xsl:otherwise>
      </xsl:choose>
    </ap:team>
  </xsl:template>
</xsl:stylesheet>
