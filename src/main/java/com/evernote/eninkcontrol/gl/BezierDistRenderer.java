package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.VectorInkCommand;
import com.evernote.eninkcontrol.model.VectorInkCommandPointilizer;
import com.evernote.eninkcontrol.pageview.LiveStrokesToRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collection;

/** 
 * all the code associated with rendering the bezier triangle points
 */
public class BezierDistRenderer 
{
	public final static boolean DEBUG = true;
	
	public Context _context;
	
	public static String TAG = BezierDistRenderer.class.getSimpleName();
	
	public static final boolean TESTING = false;
	
	public static final boolean TEST_SHADER_COEFF = true;
	
	// a stroke of a few points to be rendered for testing
	public static final float[] TESTING_ARRAY = {
		100 , 100 , 10,
		500,  100,    50 ,
		250 , 500 , 50 };
	
	/** live tweaking of the shader coefficient value */
	public static float _testCoeff = 1f;	
	
	public static final int CLIENT_BUFFERS_NUMBER = 1;						// how many client buffers to have
	
	public static final int FLOAT_SIZE_BYTES = Float.SIZE/Byte.SIZE;		// float produces such a number of bytes

	// Our interleaved vertex array has 2 4-byte float per vertex.
    public static final int VERTICES_DATA_FLOATS = 2;						// How many float fields per vertex
    /**
     * Stride between consecutive vertices passed to glVertexAttribPointer: 2 floats * 4 bytes = 8.
     */
    public static final int VERTICES_DATA_BYTES = VERTICES_DATA_FLOATS*FLOAT_SIZE_BYTES;    // Size of a vertex in bytes (8)    
    // How far from the start of the VBO to get the position coords
    public static final int VERTICES_COORDS_POS_OFFSET = 0;       
	
    public static final int MAX_WRK_FLOATS = 100000;						// the maximal number of floats the vertexes array may contain
	 
	// contains the vertexes of the two triangles covering the bounding rectangle of the bezier to be rendered by GL
	public float[] _vertexes = new float[MAX_WRK_FLOATS];
	public int _iCurrVert;
	
	/** 
	 * Array of client buffers to be used in round-robin fashion in it 
	 * to feed memory from client buffer to VBO.
	 * INVARIANT: 0 <= _currBuffer < CLIENT_BUFFERS_NUMBER 
	 *   Number of the next client buffer to be used
	 *   (index in the _vBuffers array).     
	 */
	public FloatBuffer _vBuffers[] = new FloatBuffer[CLIENT_BUFFERS_NUMBER];
	/**
	 * With CLIENT_BUFFERS_NUMBER at 1 the round-robin step always yields 0, so the single buffer
	 * is refilled for every bezier.
	 */
	public int _currBuffer = 0;

	// Help to calculate points between main/control points of the any smooth curve.
	public final VectorInkCommandPointilizer _pointilizer = new
			VectorInkCommandPointilizer(1.0f, 1.0f, 10000, 10000, 3);

	public final VectorInkCommandPointilizer _livePointilizer = new
			VectorInkCommandPointilizer(1.0f, 1.0f, 10000, 10000,
			3);
	
	public float _pointScale = 1.0f;		// scale factor for all points
	
	public int _pointsProgram; 	// program object to draw points
    public int _bezierPtsHandle;	// uniform to access bezier triangle data
    public int _modelViewProjectionHandle;					// uniform to access modelview projection matrix to
															//   transform input vertexes into GL coordinates
    public int _colorHandle;								// set color in glFrag and set uniform to write on the screen in the specified color
    public int _pixelSizeHandle;							// pixel size variable handle
    public int _positionHandle;							// attribute indicating where the rectangle lays in GL space
	public int _coeffHandle; 								// test of shader coefficients
	
	public float _pixelSize;										// physical pixel size.  Applies to both X and Y dimensions
	public float[] _pMVPMatrix;
	public VectorInkCommand _lastProceedCommand = null;	// last rendered command
	public final PUPointF _lastCtrlReflectedPtCalc = new PUPointF();

	public PUPointF _lastFromPt;
	public float _lastFromWidth;
	public PUPointF _lastCtrlPt;
	public PUPointF _lastToPt;
	public float _lastToWidth;
	
	// for debug
	public float _prevX = 0;
	public float _prevY = 0;
	public float _prevW = -1;

	public float _lastX = 0;
	public float _lastY = 0;
	public float _lastW = -1;

	public BezierDistRenderer(Context context)
	{
		_context = context;
        initPointsRender(context);
		Logger.v("============= BezierPointsRenderer(): CONSTRUCTOR");
	}
	
	/** GL call to draw the bezier bounding rectangle as two triangles.  Vertexes put
	 * to the vertexes array are used, the bezier data is passed to the shader.
	 * @param beziers data to be used to draw bezier triangle
	 * @param iStart start position of the bezier data in beziers
	 */
	public void drawBezier(float beziers[], int iStart)
	{
		// Fewer than 3 floats cannot describe even one complete vertex pair plus a triangle, so
		// nothing is drawn.
		if (_iCurrVert < 3)
			return;
			
		_currBuffer = (_currBuffer+1) % CLIENT_BUFFERS_NUMBER;
		FloatBuffer _vb = _vBuffers[_currBuffer];
		_vb.clear();
		_vb.position(0);
		// Limit equals the float count, so put() fills the buffer exactly and GL reads from
		// position 0 after the rewind below.
		_vb.limit(_iCurrVert);
		_vb.put(_vertexes, 0, _iCurrVert);
		_vb.position(0);

		// Put info about our data (coordinates) into the position attribute
		GLES20.glVertexAttribPointer(
			_positionHandle, VERTICES_DATA_FLOATS, GLES20.GL_FLOAT, false,
			VERTICES_DATA_BYTES, _vb);
		RenderHelper.checkGlError("glVertexAttribPointer");

    	// Uploads 9 consecutive floats starting at iStart as one 3x3 matrix; the shader gets all
    	// three points with their widths, including the end width that the bounding box ignores.
    	GLES20.glUniformMatrix3fv(_bezierPtsHandle, 1, false, beziers, iStart);
    	RenderHelper.checkGlError("glUniformMatrix4fv");

    	// Count is in vertices, not floats: 12 floats / 2 per vertex = 6 vertices = two triangles.
    	GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, _iCurrVert/2);
    	RenderHelper.checkGlError("glDrawArrays");
	}
	
	/** Generates and draws for each bezier set to start in arr from iStart position with step 9 */
	public void generateAndDrawBeziersVertexes(float[] arr, int iStart, boolean estimateSize)
	{
		_iCurrVert = 0;

		// Beziers are packed 9 floats apart (x, y, width for start, control and end); only the
		// first 8 feed the bounding box.
		for (int i=iStart; i + 8 <= arr.length; i += 9) // we require here 9 floats
		{
			generateBezierVertexes(
				arr[i], arr[i+1], arr[i+2], arr[i+3], arr[i+4], arr[i+5],
				arr[i+6], arr[i+7], estimateSize);
			// Draws immediately because the next generateBezierVertexes call resets _iCurrVert and
			// overwrites the same vertex array.
			drawBezier(arr, i);
		}
	}
	
	/** Puts to the vertexes array two triangles covering the bounding box of the bezier
	 * given by its start, control and end points, extended by the larger of the widths.
	 *  
	 * @param x1 Start point x
	 * @param y1 Start point y
	 * @param width1 Start point width
	 * @param x2 Control point x
	 * @param y2 Control point y
	 * @param width2 Control point width
	 * @param x3 End point x
	 * @param y3 End point y
	 * @return the number of floats put to the vertexes array
	 */
	public int generateBezierVertexes(float x1, float y1, float width1, float x2, float y2, float width2,
		float x3, float y3, boolean estimateSize)
	{
		// calculate bounding box of the next bezier
		float wid = Math.max(width1, width2);
		// Padding by the larger width keeps the stroke's thickness inside the quad. Example:
		// (100,100,10), (500,100,50), (250,500) gives wid 50 and a box of 50..550 on both axes.
		float xMax = Math.max(Math.max(x1, x2), x3) + wid;
		float yMax = Math.max(Math.max(y1, y2), y3) + wid;
		float xMin = Math.min(Math.min(x1, x2), x3) - wid;
		float yMin = Math.min(Math.min(y1, y2), y3) - wid;
		
		// add new vertexes: two triangles covering the bounding box
		_iCurrVert = 0;
		float[] a = _vertexes;
		a[_iCurrVert++] = xMin;
		a[_iCurrVert++] = yMin;
		a[_iCurrVert++] = xMin;
		a[_iCurrVert++] = yMax;
		a[_iCurrVert++] = xMax;
		a[_iCurrVert++] = yMax;
	
		// The second triangle shares the (min,min)-(max,max) diagonal with the first, so together
		// they tile the box without gaps.
		a[_iCurrVert++] = xMin;
		a[_iCurrVert++] = yMin;
		a[_iCurrVert++] = xMax;
		a[_iCurrVert++] = yMax;
		a[_iCurrVert++] = xMax;
		a[_iCurrVert++] = yMin;		
		
		return _iCurrVert;
	}
	
	public void renderLiveStrokes(LiveStrokesToRender.StrokesToRender stroke, float[] pMVPMatrix, float pixelSizeInServerCoords) {
	}

	/** Not supported by this renderer. */
	public void renderPointArray(float[] arr, int iStartFromArray, int origLen, float[] pMVPMatrix, float pixelHitSize) {
		throw new RuntimeException("renderPointArray() is not implemented");
	}

	public void renderStrokesList(Collection<PageLayerStrokeObject> strokes, int renderColor,
		float[] pMVPMatrix, float pixelHitSize, boolean regenerateCache)
	{
		// Returning here skips setup, so GL state is changed only when teardownRenderStates will
		// also run.
		if (strokes == null || strokes.isEmpty())
			return;
		_pixelSize = pixelHitSize;
		_pMVPMatrix = pMVPMatrix;

		// Must follow the two assignments above, since setup uploads _pixelSize and _pMVPMatrix as
		// uniforms.
		setupRenderStates();

		// Uniforms apply to the program in use, so the color is set only after setupRenderStates
		// has called glUseProgram.
		setRenderColor(renderColor);
		_iCurrVert = 0;

		long t = System.nanoTime();
		int nPoints = 0, nBuffNum = 0;
		for (PageLayerStrokeObject so : strokes)
		{
			if (regenerateCache || !so.hasCache())
			{
				// generate cache
				so.generatePointsCache(_pointilizer, _pixelSize);
			}
			// Checked again because generating the cache is not assumed to always produce one.
			if (so.hasCache())
				generateAndDrawBeziersVertexes(so.getCache(), 0, true);
		}
		// Elapsed milliseconds covering both cache generation and the draw calls.
		long t3 = (System.nanoTime() - t)/(1000*1000);

		// draw time is not measured separately
		long t5 = 0;
		long t6 = t3 - t5;

		Logger.v(String.format("============= renderPointArray(): pixelSize=%f " +
				"generated=%d points (%d beziers) for %d msec" +
				"\n calc time: %d msec (%f msec per point)  " +
				"draw time: %d msec (%f msec per point) draws=%d",
			_pixelSize, nPoints, nBuffNum, t3, t6, t6/(float)nPoints,
			t5, t5/(float)nPoints, nBuffNum ));

		teardownRenderStates();
	}

	/**
	 * Scales 0..255 channels to 0..1, e.g. 0x80FF0000 becomes (1, 0, 0, 0.502).
	 */
	public void setRenderColor(int renderColor)
	{
		// set the color value for rendering
	    GLES20.glUniform4f(_colorHandle,
	    	Color.red(renderColor)/255f,
	    	Color.green(renderColor)/255f,
	    	Color.blue(renderColor)/255f,
	    	Color.alpha(renderColor)/255f);
	    RenderHelper.checkGlError("glUniform4f_colorHandle");
	}

	public void setupRenderStates() {
		// Add program to OpenGL environment
		GLES20.glUseProgram(_pointsProgram);
		RenderHelper.checkGlError("UseProgram");

    	// put modelView and projection matrix
    	GLES20.glUniformMatrix4fv(_modelViewProjectionHandle, 1, false, _pMVPMatrix, 0);
    	RenderHelper.checkGlError("glUniformMatrix4fv");
    	
    	// put pixel size.  Pixel size is pixel size in GL coordinates
    	GLES20.glUniform1f(_pixelSizeHandle, _pixelSize);
    	RenderHelper.checkGlError("glUniform1f_pixelSizeHandle");
    	
    	// put the shader coefficient into the GL frag
    	GLES20.glUniform1f(_coeffHandle, _testCoeff);
    	RenderHelper.checkGlError("glUniform4f_colorHandle");
    	
    	// enable blending of overlapping points
    	GLES20.glEnable(GLES20.GL_BLEND);
    	// Standard alpha compositing, so overlapping quads blend using the color's alpha.
    	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    	// Enable a handle to the rectangle vertices
		GLES20.glEnableVertexAttribArray(this._positionHandle);
	}

	/**
	 * Undoes the attribute array and blending enabled in setupRenderStates.
	 */
	public void teardownRenderStates() {
		GLES20.glDisableVertexAttribArray(_positionHandle);
    	// turn off blending for now
		GLES20.glDisable(GLES20.GL_BLEND);
	}


	/** Multiplies point coordinates by the current scene ModelViewProjection matrix to obtain
	 * screen coordinates
	 * @param x point x coordinate to be transformed
	 * @param y point y coordinate to be transformed
	 * @param out receives the transformed x and y, may be null
	 */
	public void transformPointToGL(float x, float y, float out[])
	{
		// multiplyMV overwrites all four entries, so these initial values are never read.
		float outPt[] = new float[] { 0, 0, 1, 1};
		float inPt[] = new float[] { x, y, 0, 1};
		
		Matrix.multiplyMV(outPt, 0, _pMVPMatrix, 0, inPt, 0);
		
		Logger.v(String.format("============= transformPointToGL(): {%f,%f}==>{%f,%f}",
				x, y, outPt[0], outPt[1]));
		
		// A null out only logs the result; otherwise out needs room for at least 2 floats.
		if (out != null)
		{
			out[0] = outPt[0];
			out[1] = outPt[1];
		}
	}
	
	/** Initialize the GL renderer to render the points.
	 * @param context application context to obtain shader programs from RAW
	 */
	public void initPointsRender(Context context)
	{
		// allocate memory for all vertexes buffers
		for (int i=0; i<CLIENT_BUFFERS_NUMBER; i++)
			_vBuffers[i] = ByteBuffer.allocateDirect(MAX_WRK_FLOATS * VERTICES_DATA_BYTES).
				order(ByteOrder.nativeOrder()).asFloatBuffer();

		// create the shader program, use RAW resources here
		_pointsProgram = RenderHelper.createProgram(context, R.raw.bezier_dist_vshader, R.raw.bezier_dist_pshader);
		// On a failed program build every handle stays 0 and no location lookups are made.
		if (_pointsProgram == 0)
			return;
    
    	// prepare all the shared uniforms in the program
		GLES20.glUseProgram(_pointsProgram);

        // get handle to the rectangle vertices
    	_positionHandle = GLES20.glGetAttribLocation(_pointsProgram, "Position");    	
    	
        // get handle to the bezier configuration
    	_bezierPtsHandle = GLES20.glGetUniformLocation(_pointsProgram, "BezierPts");    	

    	// get handle to the shape's transformation matrix
    	_modelViewProjectionHandle = GLES20.glGetUniformLocation(_pointsProgram, "ModelViewProjection");
    	
    	// set the dot color
    	_colorHandle = GLES20.glGetUniformLocation(_pointsProgram, "Color");    	
    	
    	// set the dot pixel size
    	_pixelSizeHandle = GLES20.glGetUniformLocation(_pointsProgram, "PixelSize");    	

    	// get shader coefficient value default
    	_coeffHandle = GLES20.glGetUniformLocation(_pointsProgram, "Coeff");

	}

}
