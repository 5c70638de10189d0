/*
 * Serializable six-coefficient transform whose defaults are the identity: a and d are 1, and b, c,
 * tx and ty are 0.
 */
package com.evernote.skitchkit.models;

import java.io.Serializable;

/**
 * Affine transform of a node as stored in the document: x' = a*x + c*y + tx, y' = b*x + d*y + ty.
 */
public class SkitchAffineTransform implements Serializable {

    private float a = 1;
    private float b;
    private float c;
    private float d = 1;
    private float tx;
    private float ty;
}
