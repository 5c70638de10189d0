// BezierPointsRenderer: pen colour masked by the pen texture's alpha.
precision mediump float;
uniform vec4 Color;
uniform sampler2D Sampler;
void main() {
    gl_FragColor = vec4(Color.rgb, Color.a * texture2D(Sampler, gl_PointCoord).a);
}
