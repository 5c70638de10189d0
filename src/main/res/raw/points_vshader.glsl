// PointsRenderer: textured round points, one per input point.
uniform mat4 ModelViewProjection;
uniform float PointSizeScale;
attribute vec2 Position;
attribute float PointSize;
void main() {
    gl_Position = ModelViewProjection * vec4(Position, 0.0, 1.0);
    gl_PointSize = max(1.0, PointSize * PointSizeScale);
}
