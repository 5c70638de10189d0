package com.evernote.recognitionIndex;


import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Use this class when parsing XML files with external dtds. It will detect
 * dtds referenced by urls whose path is available in the {@value #DTD_RESOURCE_PATH}
 * dir of the jar. This will stop the xml parser from trying to fetch the resource
 * and potentially encoutering a socket timeout.
 *
 */
public class DTDCachingXMLFilter extends XMLFilterImpl {
    /** jar Resource path values */
    public static final String DTD_RESOURCE_PATH = "/dtds";

    public DTDCachingXMLFilter() {
        super();
    }

    public DTDCachingXMLFilter(XMLReader parent) {
        super(parent);
    }

    public DTDCachingXMLFilter(String defaultSystemId, String defaultPublicId) {
        super();
        this.defaultSystemId = defaultSystemId;
        this.defaultPublicId = defaultPublicId;
    }

    public String defaultSystemId;
    public String defaultPublicId;

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
            IOException {
        // With no system id from the parser, both ids fall back to the defaults together, so a
        // parser-given publicId is dropped.
        if (systemId == null) {
            systemId = defaultSystemId;
            publicId = defaultPublicId;
        }
        if (systemId != null) {
            final String relativePath = systemId.substring(systemId.lastIndexOf('/'));
            final String resourcePath = DTD_RESOURCE_PATH + relativePath;
            // A leading '/' makes the lookup start at the classpath root, not this class's
            // package.
            InputStream in = getClass().getResourceAsStream(resourcePath);
            // A null stream means the DTD is not bundled, and resolution falls through to the
            // parent behaviour.
            if (in != null) {
                InputSource source = new InputSource(in);
                source.setPublicId(publicId);
                source.setSystemId(systemId);
                return source;
            }
        }
        // XMLFilterImpl asks its entity resolver if one is set, otherwise returns null and the
        // parser uses the system id itself.
        return super.resolveEntity(publicId, systemId);
    }

    /**
     * @return the defaultSystemId
     */
    public String getDefaultSystemId() {
        return defaultSystemId;
    }

    /**
     * @param defaultSystemId the defaultSystemId to set
     */
    public void setDefaultSystemId(String defaultSystemId) {
        this.defaultSystemId = defaultSystemId;
    }

}
