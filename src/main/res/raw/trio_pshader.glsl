// BezierSegmentsRenderer: a round dot in the pen colour.
precision mediump float;
uniform vec4 Color;
void main() {
    vec2 c = gl_PointCoord - vec2(0.5);
    if (dot(c, c) > 0.25) discard;
    gl_FragColor = Color;
}
