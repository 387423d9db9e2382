<?xml version="1.0"?>
<!-- DocBook subset to multi-page HTML: the table of contents goes to the output, and each
     chapter to its own page, chapterN.html, written into abs-out-dir by Xalan's redirect. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:redirect="http://xml.apache.org/xalan/redirect"
                extension-element-prefixes="redirect">

  <xsl:param name="abs-out-dir"/>

  <xsl:template match="/*">
    <html>
      <head><title><xsl:value-of select="title"/></title></head>
      <body>
        <h1><xsl:value-of select="title"/></h1>
        <ul>
          <xsl:for-each select="chapter">
            <li><a href="chapter{position()}.html"><xsl:value-of select="title"/></a></li>
          </xsl:for-each>
        </ul>
      </body>
    </html>
    <xsl:for-each select="chapter">
      <redirect:write file="{$abs-out-dir}chapter{position()}.html">
        <html>
          <head><title><xsl:value-of select="title"/></title></head>
          <body><xsl:apply-templates/></body>
        </html>
      </redirect:write>
    </xsl:for-each>
  </xsl:template>

  <xsl:template match="chapter/title"><h2><xsl:apply-templates/></h2></xsl:template>
  <xsl:template match="section/title"><h3><xsl:apply-templates/></h3></xsl:template>
  <xsl:template match="para"><p><xsl:apply-templates/></p></xsl:template>

</xsl:stylesheet>
