/*
 * Owns one texture and framebuffer pair. setupRenderToTexture allocates the empty texture and
 * attaches it; startRenderToTexture binds the framebuffer and saves the viewport; the caller
 * draws; endRenderToTexture rebinds the default framebuffer and restores the viewport. The
 * drawOffscreenTexture variants then pass the texture id to the shared TextureSlideRenderer:
 * opaque, with constant-alpha blending, or slid. This SurfaceTexture is the package's own class,
 * not Android's.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * An offscreen page image: a texture with a frame buffer, so a page can be rendered into it once and then
 * drawn (also faded or slid for page transitions) by its {@link TextureSlideRenderer}.
 */
public class SurfaceTexture
{
	public Context _context;
	public TextureSlideRenderer _renderer;

	public int _textureId;
	public int _frameBufferId;
	public int _width;
	public int _height;

	public int[] _savedViewport = new int[4];

	public SurfaceTexture(Context context, TextureSlideRenderer renderer)
	{
		_context = context;
		_renderer = renderer;
	}

	/** Needs a current GL context. (Re)creates the texture at this size and attaches it to the frame buffer. */
	public void setupRenderToTexture(int width, int height)
	{
		// With an existing texture of the same size, it is kept with its contents.
		if (_textureId != 0 && _width == width && _height == height)
			return;
		_width = width;
		_height = height;

		int[] ids = new int[1];
		if (_textureId == 0) {
			GLES20.glGenTextures(1, ids, 0);
			_textureId = ids[0];
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureId);
		// Clamp-to-edge and linear filtering allow a non-power-of-two size in GL ES 2.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Null data allocates storage without contents; a size change drops the earlier image,
		// which stays undefined until rendered again.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

		if (_frameBufferId == 0) {
			GLES20.glGenFramebuffers(1, ids, 0);
			_frameBufferId = ids[0];
		}
		// Attaches the texture, then rebinds the default framebuffer so setup leaves drawing on
		// the screen.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, _frameBufferId);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, _textureId, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		RenderHelper.checkGlError("setupRenderToTexture");
	}

	/**
	 * Directs drawing into the texture, with a viewport of its size. False (and nothing bound) if the
	 * frame buffer is not usable.
	 */
	public boolean startRenderToTexture()
	{
		if (_frameBufferId == 0)
			return false;
		// The viewport is saved before it is changed; endRenderToTexture restores it.
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, _savedViewport, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, _frameBufferId);
		// Checked on every start; on failure the default framebuffer is bound again and the
		// viewport is still unchanged.
		if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			return false;
		}
		GLES20.glViewport(0, 0, _width, _height);
		return true;
	}

	/** Draws to the screen again, with the viewport from before {@link #startRenderToTexture()}. */
	public void endRenderToTexture()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// The saved values come only from startRenderToTexture; before any start they are all
		// zero, giving an empty viewport.
		GLES20.glViewport(_savedViewport[0], _savedViewport[1], _savedViewport[2], _savedViewport[3]);
	}

	/**
	 * The pixels of the texture as ARGB ints, rows top-down, taking every {@code step}-th pixel of every
	 * {@code step}-th row. Must be called between start- and endRenderToTexture.
	 */
	public int[] getFrameBufferPixels(int step)
	{
		// Reads the full texture each call: 1024 x 768 needs about 3 MB in the buffer and again in
		// the byte array.
		ByteBuffer buffer = ByteBuffer.allocateDirect(_width * _height * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(0, 0, _width, _height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		byte[] rgba = new byte[_width * _height * 4];
		buffer.get(rgba);

		// Ceiling division: width 10 with step 3 gives 4 columns (x 0, 3, 6, 9); a step of 0
		// throws ArithmeticException.
		int outW = (_width + step - 1) / step;
		int outH = (_height + step - 1) / step;
		int[] pixels = new int[outW * outH];
		int i = 0;
		// GL rows are bottom-up
		for (int y = _height - 1; y >= 0; y -= step) {
			if (i >= pixels.length) break;
			for (int x = 0; x < _width; x += step) {
				int o = (y * _width + x) * 4;
				// Same packing as the bitmap readback: RGBA bytes to an ARGB int.
				pixels[i++] = ((rgba[o + 3] & 0xFF) << 24) | ((rgba[o] & 0xFF) << 16)
						| ((rgba[o + 1] & 0xFF) << 8) | (rgba[o + 2] & 0xFF);
			}
		}
		return pixels;
	}

	/** Draws the texture opaque in the viewport; {@code matrix} maps texture pixels to clip space. */
	public void drawOffscreenTexture(Rect vp, float[] matrix, boolean landscape)
	{
		// vp.left and vp.top are passed unchanged as the GL viewport's lower-left corner.
		GLES20.glViewport(vp.left, vp.top, vp.width(), vp.height());
		_renderer.drawTexture(matrix, _textureId);
	}

	/** Draws the texture with the given opacity (0 transparent to 1 opaque) over what is drawn. */
	public void drawOffscreenTexture(Rect vp, float[] matrix, boolean landscape, float alpha)
	{
		GLES20.glViewport(vp.left, vp.top, vp.width(), vp.height());
		GLES20.glEnable(GLES20.GL_BLEND);
		// Constant alpha gives texture * alpha + existing * (1 - alpha): alpha 0.25 shows 25%
		// texture over 75% of what was drawn.
		GLES20.glBlendColor(0, 0, 0, alpha);
		GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
		_renderer.drawTexture(matrix, _textureId);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Draws the texture slid in by {@code visible} (1 fully in place, 0 fully out to the left); when it is
	 * not {@code first}, it is blended over what is already drawn.
	 */
	public void drawOffscreenTexture(Rect vp, float[] matrix, boolean landscape, float visible, boolean first)
	{
		GLES20.glViewport(vp.left, vp.top, vp.width(), vp.height());
		// The first texture overwrites the target unblended; later ones mix in by their own alpha.
		if (!first) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
		_renderer.drawTexture(matrix, _textureId, visible);
		if (!first)
			GLES20.glDisable(GLES20.GL_BLEND);
	}
}
