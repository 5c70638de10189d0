// BezierPointsRenderer: points along a stroke; PointSize is the width in page units,
// PixelSize the page units per screen pixel.
uniform mat4 ModelViewProjection;
uniform vec4 ViewPort;
uniform float PixelSize;
uniform float Coeff;
attribute vec2 Position;
attribute float PointSize;
void main() {
    gl_Position = ModelViewProjection * vec4(Position, 0.0, 1.0);
    float size = PointSize * Coeff / max(PixelSize, 0.0001);
    gl_PointSize = clamp(size, 1.0, max(ViewPort.z, ViewPort.w));
}
