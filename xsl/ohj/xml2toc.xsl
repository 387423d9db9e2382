<?xml version="1.0"?>
<!-- The TOC file, jhelptoc.xml, in the JavaHelp 2.0 format: the document, then its chapters. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output indent="yes"/>

  <xsl:template match="/*">
    <toc version="2.0">
      <tocitem text="{title}" target="toc" image="icon">
        <xsl:for-each select="chapter">
          <tocitem text="{title}" target="chapter{position()}" image="icon"/>
        </xsl:for-each>
      </tocitem>
    </toc>
  </xsl:template>

</xsl:stylesheet>
