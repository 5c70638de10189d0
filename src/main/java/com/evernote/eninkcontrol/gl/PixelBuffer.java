/*
 * The constructor initializes the default EGL display, picks an RGBA8888, pbuffer-capable ES 2
 * config, creates a context and calls generateSurface, which builds the pbuffer and makes it
 * current. GLES20 drawing then lands in the pbuffer. getBitmap reads an area back with
 * glReadPixels, flipping rows and repacking RGBA bytes into ARGB ints. GL calls must come from the
 * thread that made the context current. Every EGL failure throws a RuntimeException.
 */
package com.evernote.eninkcontrol.gl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An offscreen GL ES 2 drawing surface (EGL pbuffer) with its own context, made current on the thread
 * that creates it, so pages can be rendered without a view and read back as bitmaps.
 */
public class PixelBuffer
{
	public int mWidth;
	public int mHeight;

	public EGLDisplay mEglDisplay;
	public EGLConfig mEglConfig;
	public EGLContext mEglContext;
	public EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;

	public PixelBuffer(int width, int height)
	{
		mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// The EGL major and minor versions land in version[0] and version[1].
		if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1))
			throw new RuntimeException("eglInitialize failed");

		int[] configAttribs = {
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		// Asks for at most one matching config; a count of zero means none matches.
		if (!EGL14.eglChooseConfig(mEglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0)
			throw new RuntimeException("no EGL config for a pixel buffer");
		mEglConfig = configs[0];

		int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
		// EGL_NO_CONTEXT as share context means this context shares no textures or programs with
		// other contexts.
		mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
		if (mEglContext == null || mEglContext == EGL14.EGL_NO_CONTEXT)
			throw new RuntimeException("eglCreateContext failed");

		generateSurface(width, height);
	}

	/** Replaces the surface by one of this size and makes it current. */
	public void generateSurface(int width, int height)
	{
		// The old surface is released from the thread before it is destroyed.
		if (mEglSurface != EGL14.EGL_NO_SURFACE) {
			EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
		}
		int[] surfaceAttribs = { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE };
		mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, mEglConfig, surfaceAttribs, 0);
		if (mEglSurface == null || mEglSurface == EGL14.EGL_NO_SURFACE)
			throw new RuntimeException("eglCreatePbufferSurface failed");
		// Makes the context current on the calling thread, which must be the one issuing GL calls
		// afterwards.
		if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext))
			throw new RuntimeException("eglMakeCurrent failed");
		mWidth = width;
		mHeight = height;
	}

	/**
	 * The rendered pixels of the area at ({@code x}, {@code y}) from the top left, {@code width} x
	 * {@code height}, clipped to the surface; null if nothing is left.
	 */
	public Bitmap getBitmap(int x, int y, int width, int height)
	{
		// Clips at the right and bottom only: on an 800-wide surface, x 700 and width 200 read 100
		// columns.
		width = Math.min(width, mWidth - x);
		height = Math.min(height, mHeight - y);
		if (width <= 0 || height <= 0)
			return null;

		ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
		// GL rows are bottom-up: the area's top row y is GL row mHeight - y - 1
		GLES20.glReadPixels(x, mHeight - y - height, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		byte[] rgba = new byte[width * height * 4];
		buffer.get(rgba);

		int[] pixels = new int[width * height];
		for (int row = 0; row < height; row++) {
			// Output row 0 takes the last row read, which turns the bottom-up rows top-down.
			int src = (height - 1 - row) * width * 4;
			int dst = row * width;
			for (int col = 0; col < width; col++, src += 4) {
				// R, G, B, A bytes become A<<24 | R<<16 | G<<8 | B, the int layout of ARGB_8888; &
				// 0xFF stops sign extension of bytes above 127.
				pixels[dst + col] = ((rgba[src + 3] & 0xFF) << 24) | ((rgba[src] & 0xFF) << 16)
						| ((rgba[src + 1] & 0xFF) << 8) | (rgba[src + 2] & 0xFF);
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
