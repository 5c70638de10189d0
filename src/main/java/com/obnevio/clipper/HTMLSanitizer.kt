/*
 * Turns arbitrary HTML into an ENML-compatible fragment for a note. sanitizer parses the HTML with
 * Jsoup, switches output to XML syntax, and walks the body through parse, which renames tags,
 * strips attributes and collects nodes to delete in invalidNodes. Nodes are detached only after
 * the walk finishes, so no child list changes while it is being iterated, and the list is cleared
 * afterwards for the next call. Images whose address is found in mImageSources become en-media
 * elements that refer to the resource by hash.
 */
package com.obnevio.clipper

import com.evernote.android.edam.EDAMUtil
import com.evernote.android.edam.note.repair.EnmlValidator
import com.evernote.note.composer.draft.DraftResource
import com.evernote.sanitize.URLValidator
import com.obnevio.utils.DataUrlUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jsoup.Jsoup
import org.jsoup.nodes.Comment
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

/**
 * Keys are image addresses exactly as written in src or data-lazy-src; the value is the draft
 * resource that replaces that image.
 */
class HTMLSanitizer(@JvmField val mImageSources: Map<String, DraftResource>) : AnkoLogger {
    companion object {
        /**
         * All three lists are matched case-insensitively by the helpers below.
         */
        @JvmField
        val INLINE_ELEMENTS = arrayOf("object", "button", "input", "label", "select", "textarea")
        @JvmField
        val IGNORE_TAGS = arrayOf("script", "noscript", "style", "meta", "title", "link")
        @JvmField
        val IGNORE_ATTRIBUTES = arrayOf("class")

        fun shouldIgnoreAttributes(attr: String): Boolean {
            return IGNORE_ATTRIBUTES.any { attr.equals(it, ignoreCase = true) }
        }

        fun shouldIgnoreElement(tagName: String): Boolean {
            return IGNORE_TAGS.any { tagName.equals(it, ignoreCase = true) }
        }

        fun shouldInlineElements(tagName: String): Boolean {
            return INLINE_ELEMENTS.any { tagName.equals(it, ignoreCase = true) }
        }
    }

    /**
     * Filled by parse and emptied by sanitizer, so nodes from one call must be removed before the
     * next call starts.
     */
    val invalidNodes by lazy {
        ArrayList<Node>()
    }

    fun isValidURL(url: String?): Boolean {
        return URLValidator.isValidURL(url)
    }

    /**
     * Because children are handled before their parent, an ignored parent's subtree has already
     * been visited; removing the parent drops those children with it.
     */
    fun parse(node: Node) {
        //先递归调用子节点
        for (childNode in node.childNodes()) {
            parse(childNode)
        }
        if (node is Element) {
            //需要忽略的tag，直接移除
            if (shouldIgnoreElement(node.tagName())) {
                info { "skip node: ${node.tagName()}" }
                invalidNodes.add(node)
                return
            }

            //如果是不合法的tag，看看是内联还是块级
            if (!EnmlValidator.isValidEnml2Tag(node.tagName())) {
                if (shouldInlineElements(node.tagName())) {
                    // Tags that ENML rejects become span if listed as inline, otherwise div, so
                    // their content survives while the tag itself is replaced.
                    node.tagName("span")
                } else {
                    node.tagName("div")
                }
            }

            if ("img".equals(node.tagName(), ignoreCase = true)) {
                // An empty src falls back to data-lazy-src.
                val imgSRC = node.attr("src").takeIf { it.isNotEmpty() } ?: node.attr("data-lazy-src")
                if (imgSRC != null && (DataUrlUtils.isDataUrl(imgSRC) || isValidURL(imgSRC))) {
                    // A valid address with no matching resource leaves the element as an ordinary
                    // img.
                    val image = mImageSources[imgSRC]
                    if (image != null) {
                        node.tagName("en-media")
                        // Falls back to a generic binary MIME type when the resource has none.
                        node.attr("type", image.mMime ?: "application/octet-stream")
                        node.attr("hash", image.hashString())
                        node.removeAttr("src")
                    }
                } else {
                    invalidNodes.add(node)
                }
            } else if ("en-note".equals(node.tagName(), ignoreCase = true)) {
                // Any en-note element is renamed to div so the output holds no nested note root.
                node.tagName("div")
            } else if ("a".equals(node.tagName(), ignoreCase = true)) {
                val s = EDAMUtil.cleanString(node.attr("href"))
                // Links starting with # are kept even though they are not full URLs, and a null
                // cleaned href also keeps the link.
                if (s != null && !s.startsWith("#") && !URLValidator.isValidURL(s)) {
                    //we have just found an invalid link URL
                    invalidNodes.add(node)
                }
            }

            // Keys are gathered first and removed afterwards so the attribute collection is not
            // changed while it is iterated. A key can be added twice, for an invalid name and an
            // invalid value; the second removal has no effect.
            val toRemove = ArrayList<String>()
            for (attr in node.attributes()) {
                // nodeName reflects any rename above, so attributes are checked against the new
                // tag, for example en-media rather than img.
                if (shouldIgnoreAttributes(attr.key) || !EnmlValidator.isValidEnml2Attribute(node.nodeName(), attr.key)) {
                    toRemove.add(attr.key)
                }
                if (EnmlValidator.hasInvalidXmlCharacters(attr.value)) {
                    toRemove.add(attr.key)
                }
            }
            for (key in toRemove) {
                node.removeAttr(key)
            }
        } else if (node is TextNode) {
            // Text containing characters XML cannot hold is dropped whole rather than filtered.
            if (EnmlValidator.hasInvalidXmlCharacters(node.text())) {
                invalidNodes.add(node)
            }
        } else if (node is Comment) {
            // Comments are always removed.
            invalidNodes.add(node)
        }
    }

    fun sanitizer(html: String): String {
        val document = Jsoup.parse(html)
        document.outputSettings().syntax(Document.OutputSettings.Syntax.xml)
        val body = document.body()
        parse(body)
        for (invalidNode in invalidNodes) {
            invalidNode.remove()
        }
        invalidNodes.clear()
        // Serializes the body element itself, so the result is wrapped in its body tag and written
        // in XML syntax.
        return body.outerHtml()
    }
}
