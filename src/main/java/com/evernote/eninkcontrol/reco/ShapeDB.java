/*
 * Builds, from one flat static table, the shape templates that recognition compares against, with
 * one ShapeData per shape in table order. The constructor fills the list, and lookups go either by
 * position or by shape ID.
 */
package com.evernote.eninkcontrol.reco;

import java.util.ArrayList;

public class ShapeDB {

    /**
     * Must equal the number of shapes in g_Shapes, because init has no other way to find where the
     * table ends.
     */
    public static final int SHAPES_NUM = 3;

    /**
     * The layout for each shape is its ID, then its point count, then that many x,y pairs in units
     * of SCALE_FACTOR.
     */
    public static int g_Shapes[] =   {
            RiteConstants.ID_TRIG,
            3, // stroke item size
            RiteConstants.SCALE_FACTOR,
            -298,
            0,
            585,
            -RiteConstants.SCALE_FACTOR,
            -298,
            RiteConstants.ID_QUAD,
            4,
            RiteConstants.SCALE_FACTOR,
            RiteConstants.SCALE_FACTOR,
            -RiteConstants.SCALE_FACTOR,
            RiteConstants.SCALE_FACTOR,
            -RiteConstants.SCALE_FACTOR,
            -RiteConstants.SCALE_FACTOR,
            RiteConstants.SCALE_FACTOR,
            -RiteConstants.SCALE_FACTOR,
            RiteConstants.ID_ELLI,
            32,
            RiteConstants.SCALE_FACTOR,			0,
            502,			100,
            473,			196,
            426,			284,
            362,			362,
            284,			426,
            196,			473,
            100,			502,
            0,				RiteConstants.SCALE_FACTOR,
            -100,			502,
            -196,			473,
            -284,			426,

            -362,			362,
            -426,			284,
            -473,			196,
            -502,			100,
            -RiteConstants.SCALE_FACTOR,	0,
            -502,		   -100,
            -473,		   -196,

            -426,		   -284,
            -362,		   -362,
            -284,		   -426,
            -196,		   -473,
            -100,		   -502,
            0,			   -RiteConstants.SCALE_FACTOR,
            100,		   -502,
            196,		   -473,

            284,		   -426,
            362,		   -362,
            426,		   -284,
            473,		   -196,
            502,		   -100
    };


    public ArrayList<ShapeData>        _shapeDataArr = new ArrayList<>();

    public ShapeDB()
    {
        init();
    }

    /**
     * Position is in insertion order; an out-of-range index throws IndexOutOfBoundsException.
     */
    public ShapeData getAt(int idx) {
        return  _shapeDataArr.get(idx);
    }

    /**
     * Null entries are skipped. Returns null when no entry has the ID.
     */
    public ShapeData getByID(int id2find) {

        ShapeData sd = null;
        for(int idx=0; idx < _shapeDataArr.size(); idx++) {
            sd = _shapeDataArr.get(idx);
            if(sd != null) {
                if(sd._shapeID == id2find) {
                    return sd;
                }
            }
        }
        return null;
    }


    public int getSize() {
        return _shapeDataArr.size();
    }

    /**
     * Each call appends another full set, so calling it again after construction leaves
     * duplicates, and getByID then returns the first match.
     */
    public boolean init() {

        int idx = 0;
        for(int shpi =0; shpi < SHAPES_NUM; shpi++) {
            ShapeData shData = new ShapeData();
            int shid = g_Shapes[idx];
            shData._shapeID = shid;
            // The first ++idx moves to the point count and the second to the first coordinate,
            // which is where the Stroke is told to start reading.
            Stroke sh = new Stroke(g_Shapes[++idx], g_Shapes, ++idx, -1L);
            shData._stroke = sh;
            _shapeDataArr.add(shData);
            // idx-1 holds the count, so this skips count*2 values to reach the next ID. Trace: the
            // triangle's coordinates start at 2, so the next ID is at 2+6=8. The quadrilateral's
            // next ID is at 10+8=18, and the ellipse ends at 20+64=84, the table length.
            idx += (g_Shapes[idx - 1] * RiteConstants.STROKE_DIM);
        }

        return true;
    }

}
