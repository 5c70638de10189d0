// TextureSlideRenderer / TextureCurlRenderer: the page texture as it is.
precision mediump float;
uniform sampler2D texture2;
varying vec2 vTexCoord;
void main() {
    gl_FragColor = texture2D(texture2, vTexCoord);
}
