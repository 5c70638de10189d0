/*
 * Holds one ShapeRec created on demand. Each initShaper call replaces the previous instance, and
 * resetShaper does nothing until initShaper has run.
 */
package com.evernote.eninkcontrol.reco;

// class for upperlevel wrapper functions
public class RiteShape {

    public static final String VERSION_NUM = "java shape recognition engine v.1.0 Debug";

    public ShapeRec    _rec = null;

    public ShapeRec initShaper()
    {
        _rec = new ShapeRec();
        return _rec;
    }

    public void resetShaper()
    {
        if(_rec != null){
            _rec.reset();
        }
    }

    public static String getShaperVerNumber() {
        return VERSION_NUM;
    }
}
