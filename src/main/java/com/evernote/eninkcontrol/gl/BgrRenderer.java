/*
 * setupBgrRenderer compiles the texture shader once, rasterizes the layout's template drawable at
 * the notebook rect's size into a GL texture and allocates the vertex buffer. drawBgr then fills
 * that buffer each frame with four strips around the inner patch and draws them blended, in window
 * pixels with y up. _bgrResId, _texW and _texH record what the texture holds, so setup redraws it
 * only when the template or notebook size changes. Both methods need the same GL context current,
 * with setup called first; drawBgr draws nothing until setup has made a texture.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import androidx.core.content.ContextCompat;

import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the page template (layout's {@code _bgrResId}) around the page: the notebook rect of the layout
 * without its inner patch, which the page itself covers.
 */
public class BgrRenderer
{
	public static final int FLOAT_SIZE_BYTES = 4;
	/** x, y, u, v per vertex. */
	public static final int STRIDE_BYTES = 4 * FLOAT_SIZE_BYTES;
	/** 4 border strips, 2 triangles each. */
	public static final int VERTEX_COUNT = 4 * 6;

	/**
	 * Zero until the first setup; setup throws if program creation still yields zero.
	 */
	public int _program;
	public int _MPVMatrixHandle;
	public int _positionHandle;
	public int _texCoordHandle;
	public int _textureHandle;

	/**
	 * While _bgrTexId is zero or _vb is null, drawBgr returns without drawing.
	 */
	public int _bgrTexId;
	public int _bgrResId;
	public int _texW;
	public int _texH;
	public FloatBuffer _vb;
	public float[] _mvpMatrix = new float[16];

	public BgrRenderer()
	{
	}

	/**
	 * Needs a current GL context. Draws the template drawable at the notebook size into a texture (again
	 * when the template or that size changes).
	 */
	public void setupBgrRenderer(Context context, PageLayout layout)
	{
		if (_program == 0) {
			_program = RenderHelper.createProgram(context, R.raw.texture_vshader, R.raw.texture_pshader);
			if (_program == 0)
				throw new RuntimeException("(_program == 0)");
			_MPVMatrixHandle = GLES20.glGetUniformLocation(_program, "ModelViewProjection");
			_positionHandle = GLES20.glGetAttribLocation(_program, "Position");
			_texCoordHandle = GLES20.glGetAttribLocation(_program, "textureCoord");
			_textureHandle = GLES20.glGetUniformLocation(_program, "texture2");
		}

		Rect nb = layout._notebookRect;
		// Returns before touching the existing texture, so a texture made for an earlier layout
		// stays, and drawBgr keeps drawing it.
		if (layout._bgrResId == 0 || nb.isEmpty())
			return;
		if (_bgrTexId != 0 && _bgrResId == layout._bgrResId && _texW == nb.width() && _texH == nb.height())
			return;

		Drawable drawable = ContextCompat.getDrawable(context, layout._bgrResId);
		// A missing drawable likewise leaves the texture as it was.
		if (drawable == null)
			return;
		// One bitmap pixel per notebook pixel; ARGB_8888 keeps the template's transparency for the
		// blending in drawBgr. A 800 x 600 notebook needs 800 * 600 * 4 = 1,920,000 bytes here.
		Bitmap bitmap = Bitmap.createBitmap(nb.width(), nb.height(), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, nb.width(), nb.height());
		drawable.draw(new Canvas(bitmap));

		// The texture name is generated once and refilled on later template or size changes.
		if (_bgrTexId == 0) {
			int[] tex = new int[1];
			GLES20.glGenTextures(1, tex, 0);
			_bgrTexId = tex[0];
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _bgrTexId);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// GL ES 2 samples a non-power-of-two texture only with clamp-to-edge wrapping and a
		// non-mipmap filter, and notebook sizes are arbitrary.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		// texImage2D has copied the pixels into GL, so the bitmap can be freed right away.
		bitmap.recycle();

		_bgrResId = layout._bgrResId;
		_texW = nb.width();
		_texH = nb.height();
		// 24 vertices * 16 bytes = 384 bytes; direct and in native order because
		// glVertexAttribPointer reads it outside the Java heap.
		_vb = ByteBuffer.allocateDirect(VERTEX_COUNT * STRIDE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Draws the template border of the notebook rect, moved by ({@code deltaX}, {@code deltaY}) GL pixels
	 * like the page viewport.
	 */
	public void drawBgr(PageLayout layout, int deltaX, int deltaY)
	{
		if (_bgrTexId == 0 || _vb == null)
			return;

		int viewW = layout._viewWidth;
		int viewH = layout._viewHeight;
		Rect nb = layout._notebookRect;
		// notebook rect in GL pixels (y up)
		float left = nb.left + deltaX;
		float right = nb.right + deltaX;
		// Flips y to GL's bottom-up rows: with viewH 1000, nb.top 100 and nb.bottom 900, top is
		// 900 and bottom 100 (before deltaY).
		float top = viewH - nb.top + deltaY;
		float bottom = viewH - nb.bottom + deltaY;
		PURectF patch = layout._bgrPatchGLOffset;
		// Patch edges are fractions of the notebook size: width 800 and patch.left 0.1 put inL 80
		// pixels right of left; patch.top 0.05 at height 800 puts inT 40 pixels below top.
		float inL = left + patch.left * nb.width();
		float inR = left + patch.right * nb.width();
		float inT = top - patch.top * nb.height();
		float inB = top - patch.bottom * nb.height();

		_vb.position(0);
		// u, v are fractions of the notebook (the texture has its size); v = 0 is the notebook top
		putQuad(left, top, right, inT, 0, 0, 1, patch.top);                         // top strip
		putQuad(left, inB, right, bottom, 0, patch.bottom, 1, 1);                   // bottom strip
		// Top and bottom strips span the full width and the side strips only span inT to inB, so
		// no pixel is covered twice and the blend stays even.
		putQuad(left, inT, inL, inB, 0, patch.top, patch.left, patch.bottom);       // left strip
		putQuad(inR, inT, right, inB, patch.right, patch.top, 1, patch.bottom);     // right strip

		// The whole view becomes the viewport, and the projection maps 0..viewW by 0..viewH, so
		// the positions above are used as window pixels.
		GLES20.glViewport(0, 0, viewW, viewH);
		Matrix.orthoM(_mvpMatrix, 0, 0, viewW, 0, viewH, -1, 1);

		GLES20.glUseProgram(_program);
		GLES20.glUniformMatrix4fv(_MPVMatrixHandle, 1, false, _mvpMatrix, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _bgrTexId);
		GLES20.glUniform1i(_textureHandle, 0);

		// Source-alpha blending lets transparent parts of the template show what was drawn before.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Interleaved data: positions start at float 0 and texture coords at float 2, each 16
		// bytes apart.
		_vb.position(0);
		GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, _vb);
		GLES20.glEnableVertexAttribArray(_positionHandle);
		_vb.position(2);
		GLES20.glVertexAttribPointer(_texCoordHandle, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, _vb);
		GLES20.glEnableVertexAttribArray(_texCoordHandle);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, VERTEX_COUNT);
		RenderHelper.checkGlError("drawBgr");

		// Leaves arrays disabled and blending off, so later draws do not inherit them.
		GLES20.glDisableVertexAttribArray(_positionHandle);
		GLES20.glDisableVertexAttribArray(_texCoordHandle);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/** Two triangles from corner (x0, y0) to (x1, y1) with texture coords (u0, v0) to (u1, v1). */
	private void putQuad(float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1)
	{
		// Triangles (x0,y0),(x0,y1),(x1,y0) and (x1,y0),(x0,y1),(x1,y1), 24 floats per quad; four
		// calls fill the 96-float buffer exactly, so a fifth from the same position would overflow
		// it.
		_vb.put(x0).put(y0).put(u0).put(v0);
		_vb.put(x0).put(y1).put(u0).put(v1);
		_vb.put(x1).put(y0).put(u1).put(v0);
		_vb.put(x1).put(y0).put(u1).put(v0);
		_vb.put(x0).put(y1).put(u0).put(v1);
		_vb.put(x1).put(y1).put(u1).put(v1);
	}
}
