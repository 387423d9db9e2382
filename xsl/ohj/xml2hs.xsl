<?xml version="1.0"?>
<!-- The help set file, jhelp.hs, in the JavaHelp 2.0 format: its map, its TOC view and a window that shows it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:output indent="yes"/>

  <xsl:template match="/*">
    <helpset version="2.0">
      <title><xsl:value-of select="title"/></title>
      <maps>
        <homeID>toc</homeID>
        <mapref location="Map.jhm"/>
      </maps>
      <presentation default="true" displayviews="true">
        <name>main</name>
      </presentation>
      <view>
        <name>TOC</name>
        <label>Contents</label>
        <type>javax.help.TOCView</type>
        <data>jhelptoc.xml</data>
      </view>
    </helpset>
  </xsl:template>

</xsl:stylesheet>
