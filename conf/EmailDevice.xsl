<?xml version="1.0" encoding="UTF-8"?>
<!--
  Person record -> its AlarmPoint emailDevice (the first EMAIL's address). An empty ap:address is how a delete of the device reads.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:mx="http://www.ibm.com/maximo" xmlns:ap="http://www.alarmpoint.com/webservices/schema"
    exclude-result-prefixes="mx">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <xsl:variable name="person" select="(//mx:PERSON)[1]"/>
    <ap:device>
      <xsl:choose>
        <xsl:when test="not($person)">No person in the message</xsl:when>
        <xsl:otherwise>
          <xsl:attribute name="owner"><xsl:value-of select="$person/mx:PERSONID"/></xsl:attribute>
          <ap:emailDevice>
            <ap:name>Work Email</ap:name>
            <ap:address><xsl:value-of select="$person/mx:EMAIL[1]/mx:EMAILADDRESS"/></ap:address>
          </ap:emailDevice>
        </xsl:otherwise>
      </xsl:choose>
    </ap:device>
  </xsl:template>
</xsl:stylesheet>
