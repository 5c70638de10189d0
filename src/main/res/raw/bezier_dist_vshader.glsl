// BezierDistRenderer: triangles covering a stroke piece; the page position goes to the fragment shader.
uniform mat4 ModelViewProjection;
attribute vec2 Position;
varying vec2 vPos;
void main() {
    vPos = Position;
    gl_Position = ModelViewProjection * vec4(Position, 0.0, 1.0);
}
