// BezierPairsRenderer: one round point per (PrevPt, CurrPt) pair; xy = position, z = width.
uniform mat4 ModelViewProjection;
uniform vec4 ViewPort;
uniform float PixelSize;
uniform float Coeff;
attribute vec3 PrevPt;
attribute vec3 CurrPt;
void main() {
    gl_Position = ModelViewProjection * vec4(CurrPt.xy, 0.0, 1.0);
    float width = 0.5 * (PrevPt.z + CurrPt.z);
    gl_PointSize = clamp(width * Coeff / max(PixelSize, 0.0001), 1.0, max(ViewPort.z, ViewPort.w));
}
