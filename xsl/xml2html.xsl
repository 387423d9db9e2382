<?xml version="1.0"?>
<!-- DocBook subset (book or article, title, chapter, section, para, imagedata) to one HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="/*">
    <html>
      <head><title><xsl:value-of select="title"/></title></head>
      <body><xsl:apply-templates/></body>
    </html>
  </xsl:template>

  <xsl:template match="/*/title"><h1><xsl:apply-templates/></h1></xsl:template>
  <xsl:template match="chapter/title"><h2><xsl:apply-templates/></h2></xsl:template>
  <xsl:template match="section/title"><h3><xsl:apply-templates/></h3></xsl:template>
  <xsl:template match="para"><p><xsl:apply-templates/></p></xsl:template>
  <xsl:template match="imagedata"><img src="{@fileref}"/></xsl:template>

</xsl:stylesheet>
