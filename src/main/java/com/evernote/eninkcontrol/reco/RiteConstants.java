/*
 * Shared constants for shape recognition: default sensitivity thresholds copied into Settings,
 * shape result codes, fixed-point scales, slots of the angle2 result array, and option and subtype
 * codes. Classes implement the interface to use the names without qualification.
 */
package com.evernote.eninkcontrol.reco;

public interface RiteConstants {
    /**
     * Number of values per stroke point, x then y; ShapeDB steps through its table by this much
     * per point.
     */
    static final int STROKE_DIM           = 2;
    /**
     * Defaults that Settings copies into its matching threshold fields.
     */
    static final int SEGM_TH_DEF  = 5;
    static final int POINT_TH_DEF = 7;

    static final int POLY_TH_DEF  = 8;
    static final int SHRT_TH_DEF  = 180;
    static final int ANGL_TH_DEF  = 14;
    static final int JOIN_TH_DEF  = 30;
    static final int FORM_TH_DEF  = 8;
    static final int CROS_TH_DEF  = 20;

    /**
     * Unit of the template coordinates in ShapeDB, whose values reach ±SCALE_FACTOR;
     * Settings._scale also starts at this value.
     */
    static final int SCALE_FACTOR = 512;

    // for REC type
    static final int ID_ERR     = -1;
    /**
     * Shape type codes; ShapeDB tags its templates with the triangle, quadrilateral and ellipse
     * codes.
     */
    static final int ID_NONE    = 0;
    static final int ID_TRIG    = 1;
    static final int ID_QUAD    = 2;
    static final int ID_ELLI    = 3;
    static final int ID_ARR1    = 4;
    static final int ID_ARR2    = 5;
    static final int ID_POLY    = 6;
    static final int ID_CURV    = 7;
    static final int ID_POINT   = 8;

    static final int UNILATERAL_TRIG_TH_DEF = 80;
    static final int ALIGNED_TRIG_TH_DEF    = 200;

    static final int RECT_QUAD_TH_DEF       = 200;
    static final int SQUARE_QUAD_TH_DEF     = 320;
    static final int ALIGNED_QUAD_TH_DEF    = 200;

    static final int CIRCLE_TH_DEF      = 150;

    /**
     * FIX_SHIFT of 10 makes fixed-point 1.0 equal to 1024. vectAngle shifts each length right by
     * FIX_SHIFT2, so the product of two shifted lengths keeps exactly one factor of 1024.
     */
    static final int FIX_SHIFT  = 10;
    static final int FIX_SHIFT2 = 5;
    static final int FIX_HALF_SHIFT  = 5;

    static final int SHIFT_UNIT = 1 << FIX_SHIFT;   //1024
    /**
     * Two fixed-point units and half a unit.
     */
    static final int SHIFT_UNIT2= 2048;
    static final int SHIFT_HALF_UNIT = 512;

    /**
     * Slots of the double array filled by R2.angle2.
     */
    static final int COS_INDEX = 1;
    static final int SIN_INDEX = 0;

    static final int D1_INDEX = 2;
    static final int D2_INDEX = 3;

    static final int MAX_SHAPE_BUF= 4; //(SHAPES_NUM + 1)
    //REC_USE_SHAPE_OPTIONS
    static final int USE_SHAPE_NONE		  	= 0x01;
    /**
     * Bit flags that can be OR-ed together.
     */
    static final int USE_SHAPE_POLYS			= 0x02;
    static final int USE_SHAPE_FORMS			= 0x04;
    static final int USE_SHAPE_STRICT		 	= 0x08;
    static final int USE_SHAPE_ALIGN		 	= 0x10;
    static final int USE_SHAPE_REDO			= 0x20;
    static final int USE_SHAPE_STRICTALIGN 	= 0x40;
    static final int USE_SHAPE_NOCONNECT 	= 0x80;

    static final int USE_SHAPE_NOFLUSH      = 0x100;
    static final int USE_SHAPE_TABLEALIGN   = 0x200;

    //Euclidian subtypes
    static final int SUBTYPE_ELLI_CIRCLE    = 1;
    static final int SUBTYPE_ELLI_VERT      = 2;
    static final int SUBTYPE_ELLI_HORZ      = 3;
    //quadirillateral subtypes
    static final int SUBID_QUAD_RECT        = 4;
    static final int SUBID_QUAD_SQUARE      = 5;

}
