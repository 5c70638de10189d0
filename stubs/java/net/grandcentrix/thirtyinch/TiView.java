// Stand-in for ThirtyInch's TiView (net.grandcentrix.thirtyinch): the view a TiPresenter talks to.
package net.grandcentrix.thirtyinch;

public interface TiView {
}
