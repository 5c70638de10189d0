// BezierSegmentsRenderer: one round point per (PrevPt, CurrPt, NextPt) triplet; xy = position, z = width.
uniform mat4 ModelViewProjection;
uniform float PixelSize;
uniform float Coeff;
attribute vec3 PrevPt;
attribute vec3 CurrPt;
attribute vec3 NextPt;
void main() {
    gl_Position = ModelViewProjection * vec4(CurrPt.xy, 0.0, 1.0);
    float width = 0.25 * (PrevPt.z + 2.0 * CurrPt.z + NextPt.z);
    gl_PointSize = max(1.0, width * Coeff / max(PixelSize, 0.0001));
}
