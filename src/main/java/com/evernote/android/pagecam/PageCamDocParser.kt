/*
 * Parses a PageCam XML report into a PageCamXmlResult. parseXml opens a pull parser over the
 * string and hands it to readXML. readXML walks every start tag and passes DocFeatures, DocArea
 * and Stickers to extension readers, which consume their element and leave the parser there. The
 * plain values it collects are then turned into enums, and PageCamDocType.fromDetectedType picks
 * the document type. Parsing runs only when result is first read, so a malformed report throws on
 * that access rather than at construction.
 */
package com.evernote.android.pagecam

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayInputStream

class PageCamDocParser(val xml: String) {

    /**
     * Parsed once, on first read; the default synchronized mode of lazy means concurrent readers
     * share one parse.
     */
    val result: PageCamXmlResult by lazy {
        parseXml(xml)
    }

    fun parseXml(xmlDoc: String): PageCamXmlResult =
        xmlDoc.byteInputStream().use { inputStream ->
            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            // A null encoding lets the parser detect it from the stream; byteInputStream encodes
            // the string as UTF-8.
            parser.setInput(inputStream, null)
            // Moves from START_DOCUMENT to the first event, which readXML requires to be the
            // PageCamera start tag, otherwise require throws.
            parser.next()
            readXML(parser)
        }

    /**
     * Reads nine integer attributes without advancing the parser; a missing one becomes 0 and a
     * non-numeric one throws NumberFormatException.
     */
    fun XmlPullParser.readDocArea(): PageCamQuad {
        require(XmlPullParser.START_TAG, null, "DocArea")
        val conf = readIntAttribute("Conf")
        val x0 = readIntAttribute("x0")
        val y0 = readIntAttribute("y0")
        val x1 = readIntAttribute("x1")
        val y1 = readIntAttribute("y1")
        val x2 = readIntAttribute("x2")
        val y2 = readIntAttribute("y2")
        val x3 = readIntAttribute("x3")
        val y3 = readIntAttribute("y3")
        // Corner 3 is passed before corner 2, so the quad gets the points in the order 0, 1, 3, 2.
        return PageCamQuad.obtain(conf, 0, x0, y0, x1, y1, x3, y3, x2, y2)
    }

    fun XmlPullParser.readDocFeatures(): PageCamDocFeatures {
        require(XmlPullParser.START_TAG, null, "DocFeatures")
        var textType: PageCamTextType = PageCamTextType.UNDEFINED
        var query: String? = null
        var conf = 0
        var title: String? = null
        var resFormat: String? = null
        var isBlankPage = false
        while (next() != XmlPullParser.END_DOCUMENT) {
            val name = name
            val eventType: Int = eventType
            when {
                eventType == XmlPullParser.START_TAG && name == "TextType" -> {
                    textType = PageCamTextType.fromString(readText())
                }
                eventType == XmlPullParser.START_TAG && name == "Title" -> {
                    // Conf must be read before readText, because attributes are only available
                    // while the parser sits on the start tag; if Conf is absent, the earlier
                    // value, initially 0, is kept.
                    conf = readIntAttribute("Conf", conf)
                    title = readText()
                }
                eventType == XmlPullParser.START_TAG && name == "Query" -> {
                    query = readText()
                }
                eventType == XmlPullParser.START_TAG && name == "ResFormat" -> {
                    resFormat = readResFormat()
                }
                // Only the presence of the tag counts; its content is ignored.
                eventType == XmlPullParser.START_TAG && name == "BlankPage" -> {
                    isBlankPage = true
                }
                eventType == XmlPullParser.END_TAG && name == "DocFeatures" -> {
                    break
                }
            }
        }
        // If END_DOCUMENT ends the loop before the closing tag, the parser is on the wrong event
        // and require throws here.
        require(XmlPullParser.END_TAG, null, "DocFeatures")
        val outputFormat = PageCamOutputFormat.fromString(resFormat)
        val features = PageCamDocFeatures(
            title = title?.trim(),
            titleConfidence = conf,
            query = query?.trim(),
            textType = textType,
            resFormat = outputFormat,
            blankPage = isBlankPage
        )
        return features
    }

    fun XmlPullParser.readResFormat(): String? {
        require(XmlPullParser.START_TAG, null, "ResFormat")
        return getAttributeValue(null, "type")
    }

    /**
     * Appends each Sticker's text; an empty Sticker adds nothing because readText returns null.
     */
    fun XmlPullParser.readStickers(stickers: MutableList<String>) {
        require(XmlPullParser.START_TAG, null, "Stickers")
        while (next() != XmlPullParser.END_TAG) {
            val name = name
            val eventType: Int = eventType
            when {
                eventType == XmlPullParser.START_TAG && name == "Sticker" -> {
                    readText()?.let(stickers::add)
                }
                else -> {
                }
            }
        }
        require(XmlPullParser.END_TAG, null, "Stickers")
        return
    }

    /**
     * ProcType, ProcUnit and DocType must all be present or checkNotNull throws
     * IllegalStateException; a repeated single-value tag overwrites the earlier one, while every
     * Stickers block appends.
     */
    fun readXML(parser: XmlPullParser): PageCamXmlResult {
        parser.require(XmlPullParser.START_TAG, null, "PageCamera")
        var stickerStrings: MutableList<String> = mutableListOf()
        var docFeatures: PageCamDocFeatures = PageCamDocFeatures.DEFAULT
        var procTypeString: String? = null
        var docTypeString: String? = null
        var subType: String? = null
        var quad: PageCamQuad? = null
        var procUnitString: String? = null

        // Start tags are matched at every depth, so a known name nested inside an unknown element
        // is still read.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            val eventType: Int = parser.eventType
            if (eventType != XmlPullParser.START_TAG) {
                continue
            }
            when (val name: String? = parser.name) {
                null -> continue
                "DocFeatures" -> docFeatures = parser.readDocFeatures()
                "ProcType" -> procTypeString = parser.readText()
                "ProcUnit" -> procUnitString = parser.readText()
                "DocArea" -> quad = parser.readDocArea()
                "DocType" -> docTypeString = parser.readText()
                "SubType" -> subType = parser.readText()
                "Stickers" -> parser.readStickers(stickerStrings)
                else -> {
                }
            }
        }


        val stickerList = ArrayList<PageCamSmartTag>()
        for (sticker in stickerStrings) {
            val tag = PageCamSmartTag.fromString(sticker)
            if (tag != null) {
                stickerList.add(tag)
            }
        }

        val procType = PageCamProcessingType.fromString(checkNotNull(procTypeString))
        // valueOf needs the exact constant name and throws IllegalArgumentException otherwise,
        // unlike the fromString lookups.
        val procUnit = PageCamProcessingUnit.valueOf(checkNotNull(procUnitString))
        val docType = PageCamDocType.fromDetectedType(checkNotNull(docTypeString), quad, procType, docFeatures, procUnit)

        // The stored xml is the constructor argument, not the xmlDoc passed to parseXml.
        val result = PageCamXmlResult(
            docType = docType,
            processingType = procType,
            processingSubType = subType,
            stickers = stickerList,
            documentArea = quad,
            docFeatures = docFeatures,
            processingUnit = procUnit,
            xml = xml
        )
        return result
    }

}
