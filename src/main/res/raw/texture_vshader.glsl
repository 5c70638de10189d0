// TextureSlideRenderer / TextureCurlRenderer: a textured page mesh.
uniform mat4 ModelViewProjection;
attribute vec4 Position;
attribute vec2 textureCoord;
varying vec2 vTexCoord;
void main() {
    vTexCoord = textureCoord;
    gl_Position = ModelViewProjection * Position;
}
