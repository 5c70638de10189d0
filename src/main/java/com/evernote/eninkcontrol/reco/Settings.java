/*
 * Per-recognizer options and sensitivity thresholds, each set from the matching RiteConstants
 * default, with the scale starting at SCALE_FACTOR. The fields are public, so callers can change
 * them after construction.
 */
package com.evernote.eninkcontrol.reco;

public class Settings implements RiteConstants
{
    public boolean _bStrict;
    public boolean _bAlign;
    public boolean _bNoconnect;

    //- sensitivity thresholds
    public int _segmTH;
    public int _polyTH;
    public int _shrtTH;

    public int _anglTH;
    public int _joinTH;
    public int _formTH;
    public int _crosTH;

    public int _unilateralTrigTH;
    public int _alignedTrigTH;

    public int _rectQuadTH;
    public int _squareQuadTH;
    public int _alignedQuadTH;

    public int _circleTH;

    public long _scale = SCALE_FACTOR;

    public Settings() { // Constructor
        this._bAlign = false;
        this._bNoconnect = false;
        this._segmTH = SEGM_TH_DEF;
        this._polyTH = POLY_TH_DEF;
        this._shrtTH = SHRT_TH_DEF;

        this._anglTH = ANGL_TH_DEF;
        this._joinTH = JOIN_TH_DEF;
        this._formTH = FORM_TH_DEF;
        this._crosTH = CROS_TH_DEF;

        this._unilateralTrigTH = UNILATERAL_TRIG_TH_DEF;
        this._alignedTrigTH = ALIGNED_TRIG_TH_DEF;

        this._rectQuadTH = RECT_QUAD_TH_DEF;
        this._squareQuadTH = SQUARE_QUAD_TH_DEF;
        this._alignedQuadTH = ALIGNED_QUAD_TH_DEF;

        this._circleTH = CIRCLE_TH_DEF;

        // Strict is the only flag that starts true; alignment and no-connect start off.
        this._bStrict = true;
        this._scale = SCALE_FACTOR;
    }
}
