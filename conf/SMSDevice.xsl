<?xml version="1.0" encoding="UTF-8"?>
<!--
  Person record -> its AlarmPoint textPhoneDevice (the first SMS address). An empty ap:number is how a delete of the device reads.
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
          <ap:textPhoneDevice>
            <ap:name>SMS Phone</ap:name>
            <ap:number><xsl:value-of select="$person/mx:SMS[1]/mx:SMSADDRESS"/></ap:number>
          </ap:textPhoneDevice>
        </xsl:otherwise>
      </xsl:choose>
    </ap:device>
  </xsl:template>
</xsl:stylesheet>
