<?xml version="1.0" encoding="UTF-8"?>
<!--
  Communication template message (transaction/data as QuabeLorCommTemplate builds it) -> integration
  agent add message carrying all of its data: publish channel, fyi, recipients and their delimiter,
  ccs, bccs, subject, message, send from, reply to and the additional tokens.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <transaction id="1">
      <header><method>add</method><subclass>action</subclass></header>
      <data><xsl:copy-of select="/transaction/data/*"/></data>
    </transaction>
  </xsl:template>
</xsl:stylesheet>
