<?xml version="1.0"?>
<!-- The map file, Map.jhm, in the JavaHelp 2.0 format: an id for each page of xml2mhtml, and
     one for the icon of the TOC's entries. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output indent="yes"/>

  <xsl:template match="/*">
    <map version="2.0">
      <mapID target="toc" url="table_of_content.html"/>
      <mapID target="icon" url="icons/blank.gif"/>
      <xsl:for-each select="chapter">
        <mapID target="chapter{position()}" url="chapter{position()}.html"/>
      </xsl:for-each>
    </map>
  </xsl:template>

</xsl:stylesheet>
