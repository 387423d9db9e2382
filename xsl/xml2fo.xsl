<?xml version="1.0"?>
<!-- DocBook subset (book or article, title, chapter, section, para) to XSL-FO. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:fo="http://www.w3.org/1999/XSL/Format">

  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:flow flow-name="xsl-region-body">
          <xsl:apply-templates/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template match="book/title | article/title">
    <fo:block font-size="24pt" font-weight="bold" space-after="12pt"><xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="chapter/title">
    <fo:block font-size="18pt" font-weight="bold" space-before="12pt" space-after="6pt"><xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="section/title">
    <fo:block font-size="14pt" font-weight="bold" space-before="6pt" space-after="6pt"><xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="para">
    <fo:block font-size="11pt" space-after="6pt"><xsl:apply-templates/></fo:block>
  </xsl:template>

</xsl:stylesheet>
