// Stand-in for ThirtyInch's BindViewInterceptor (net.grandcentrix.thirtyinch).
package net.grandcentrix.thirtyinch;

/** May wrap or replace the view before it is attached to the presenter. */
public interface BindViewInterceptor {
    <V extends TiView> V intercept(V view);
}
