/*
 * Calls URLValidator.isValidURL on URLs of the https, mailto and evernote schemes, which pass, and
 * on inputs that fail, each for a different reason.
 */
package com.evernote.sanitize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Links kept in a note must be absolute URLs of a non-script scheme. */
public class URLValidatorTest {

    @Test
    public void acceptsAbsoluteUrls() {
        assertTrue(URLValidator.isValidURL("https://example.com/a?b=c#d"));
        assertTrue(URLValidator.isValidURL("mailto:someone@example.com"));
        assertTrue(URLValidator.isValidURL("evernote:///view/1/s1/abc/abc/"));
    }

    @Test
    public void refusesNullRelativeScriptAndWhitespace() {
        assertFalse(URLValidator.isValidURL(null));
        assertFalse(URLValidator.isValidURL("/relative/path"));
        // Mixed case still fails, so the script scheme is matched without regard to case.
        assertFalse(URLValidator.isValidURL("JavaScript:alert(1)"));
        assertFalse(URLValidator.isValidURL("data:text/html,x"));
        // A space inside the host is refused, and so is a scheme with nothing after it.
        assertFalse(URLValidator.isValidURL("http://exa mple.com"));
        assertFalse(URLValidator.isValidURL("http:"));
    }
}
