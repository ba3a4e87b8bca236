<?xml version="1.0" encoding="UTF-8"?>
<!--
  Person record (publish message or a record of the person object structure) -> AlarmPoint person.
  APSEEDONLY and APDELETABLE (1 or 0), where the record has them, become the seedOnly and
  deletable attributes. A message without a person comes out with the reason as the root's text.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:mx="http://www.ibm.com/maximo" xmlns:ap="http://www.alarmpoint.com/webservices/schema"
    exclude-result-prefixes="mx">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <xsl:variable name="person" select="(//mx:PERSON)[1]"/>
    <ap:person>
      <xsl:choose>
        <xsl:when test="not($person)">No person in the message</xsl:when>
        <xsl:otherwise>
          <xsl:if test="$person/mx:APSEEDONLY">
            <xsl:attribute name="seedOnly"><xsl:value-of select="$person/mx:APSEEDONLY = '1'"/></xsl:attribute>
          </xsl:if>
          <xsl:if test="$person/mx:APDELETABLE">
            <xsl:attribute name="deletable"><xsl:value-of select="$person/mx:APDELETABLE = '1'"/></xsl:attribute>
          </xsl:if>
          <ap:targetName><xsl:value-of select="$person/mx:PERSONID"/></ap:targetName>
          <ap:firstName><xsl:value-of select="$person/mx:FIRSTNAME"/></ap:firstName>
          <ap:lastName><xsl:value-of select="$person/mx:LASTNAME"/></ap:lastName>
          <ap:language><xsl:value-of select="$person/mx:LANGUAGE"/></ap:language>
          <ap:timeZone><xsl:value-of select="$person/mx:TIMEZONE"/></ap:timeZone>
        </xsl:otherwise>
      </xsl:choose>
    </ap:person>
  </xsl:template>
</xsl:stylesheet>
