// BezierDistRenderer: BezierPts holds the piece's start, control and end point (xy = position,
// z = width). A fragment is inked by its distance to the start-end chord, with a one-pixel soft edge.
precision mediump float;
uniform mat3 BezierPts;
uniform vec4 Color;
uniform float PixelSize;
uniform float Coeff;
varying vec2 vPos;
void main() {
    vec2 a = BezierPts[0].xy;
    vec2 b = BezierPts[2].xy;
    vec2 ab = b - a;
    float t = clamp(dot(vPos - a, ab) / max(dot(ab, ab), 0.000001), 0.0, 1.0);
    float dist = length(vPos - (a + t * ab));
    float halfWidth = 0.5 * Coeff * mix(BezierPts[0].z, BezierPts[2].z, t);
    float alpha = clamp(1.0 - (dist - halfWidth) / max(PixelSize, 0.0001), 0.0, 1.0);
    gl_FragColor = vec4(Color.rgb, Color.a * alpha);
}
