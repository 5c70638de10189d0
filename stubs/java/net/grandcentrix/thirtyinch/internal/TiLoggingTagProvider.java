// Stand-in for ThirtyInch's TiLoggingTagProvider (net.grandcentrix.thirtyinch.internal).
package net.grandcentrix.thirtyinch.internal;

public interface TiLoggingTagProvider {
    String getLoggingTag();
}
