/*
 * Converts ink strokes into an array of (x, y, width) float triples and draws them as GL_POINTS
 * with one shader program and a pen texture. Data enters the array in two ways: whole point arrays
 * are copied by generatePointVertexes, or vector commands are stepped through setupCommand and
 * proceedLastCommand, which sample lines and quadratic curves. _iCurrVert counts the floats filled
 * so far. When a generator reports that there is no room, the caller calls drawPoints to upload
 * and draw the batch, then resets the count. Each render entry point wraps its work in
 * setupRenderStates and teardownRenderStates, and initPointsRender must already have created the
 * program and looked up its handles.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;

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
 * Renders ink strokes as textured GL point sprites.
 */
public class BezierPointsRenderer
{
  public static String TAG = "PointsRenderer";
  public final static boolean DRAW_ON_TEXTURE = true;
  public final static boolean USE_POINT_TEXTURES = true;
  public final static boolean SEPARATE_COLORS = false;
  /**
   * Both flags make this 2, so both textures are loaded in initPointsRender, but drawPoints only
   * ever binds index 0.
   */
  public final static int PEN_TEXTURE_COUNT = USE_POINT_TEXTURES?2:1;
  public static final boolean USE_VBO = false;
  public static final boolean DEBUG = false;
  public static final boolean TEST_SHADER_COEFF = true;
  public static float _testCoeff = 1.0f;


  /**
   * 15000 floats is 5000 vertices and 18000 floats is 6000 vertices, so the line and curve
   * generators only start when _iCurrVert is at most 3000 floats: (18000-3000)/3 = 5000.
   */
  public final static int MIN_WRK_FLOATS = 5000*3;
  public final static int MAX_WRK_FLOATS = 18000;
  /**
   * How many bytes per float.
   */
  public static final int FLOAT_SIZE_BYTES = 4;

  /**
   * USE_VBO is false, so this is 1 and the buffer rotation in drawPoints always lands on index 0.
   */
  public static final int CLIENT_BUFFERS_NUMBER = USE_VBO ? 2 : 1;

  /**
   * Stride in bytes for the data array.
   */
  public static final int VERTICES_DATA_STRIDE_BYTES = 3 * FLOAT_SIZE_BYTES;
  /**
   * Each vertex is 3 floats: x, y and point width.
   */
  public static final int VERTICES_DATA_FLOATS = VERTICES_DATA_STRIDE_BYTES / FLOAT_SIZE_BYTES;

  /**
   * Number of position components per vertex.
   */
  public static final int VERTICES_COORDS_SIZE = 2;
  public static final int VERTICES_COORDS_POS_OFFSET = 0;
  public static final int VERTICES_WIDTH_SIZE = 1;
  /**
   * The width sits at float offset 2 of each vertex, straight after the two coordinates.
   */
  public static final int VERTICES_WIDTH_POS_OFFSET = VERTICES_COORDS_SIZE;

  public float[] _pMVPMatrix;
  /**
   * Counts floats, not vertices, written into _vertexes; divide by VERTICES_DATA_FLOATS to get the
   * point count.
   */
  public int _iCurrVert;
  /**
   * Sets the sampling tolerance for the generators and is also passed to the shader as PixelSize.
   */
  public float _pixelSize;

  public Rect _viewport;
  public int _pointsTextureID;
  public int _positionHandle;
  public int _sizeHandle;
  public int _viewPortHandle;
  public int _modelViewProjectionHandle;
  public int _colorHandle;
  public int _samplerHandle;
  public int _pixelSizeHandle;
  public int _coeffHandle;

  /**
   * Used for cached page strokes; _livePointilizer serves the live strokes in renderLiveStrokes.
   */
  public final VectorInkCommandPointilizer _pointilizer = new VectorInkCommandPointilizer(1f, 1f, 30000, 10000, 1);
  public final VectorInkCommandPointilizer _livePointilizer = new VectorInkCommandPointilizer(1f, 1f, 30000, 10000, 1);
  /**
   * Scales widths only in the line and curve generators; generatePointVertexes copies widths
   * unchanged.
   */
  public float _pointScale = 1.0f;

  public Context _context;

  public int[] _penTextures = new int[PEN_TEXTURE_COUNT];
  public int _pointsProgram;
  public int[] _buffers = new int[2];

  public float[] _vertexes = new float[MAX_WRK_FLOATS];
  public FloatBuffer _vBuffers[] = new FloatBuffer[CLIENT_BUFFERS_NUMBER];
  public int _currBuffer = 0;

  /**
   * Sums drawPoints time in nanoseconds; the list renderers reset it to 0 and divide it down to
   * milliseconds at the end.
   */
  public long _accumDraw;
  public int _iColorStep = 0;
  public int[] _colors = new int[]{Color.RED,Color.GREEN,Color.BLUE};

  public BezierPointsRenderer(Context context)
  {
    _context = context;
    initPointsRender(context);
  }

  //Approximate hypot: max(|x|,|y|) + (sqrt(2)-1)*min(|x|,|y|)
  public final static float SQRT2 = (float)Math.sqrt(2);
  /**
   * Example: x=3, y=4 gives 0.4142*3 + 4 = 5.24 against the exact 5; equal legs, as in x=y=1, give
   * exactly sqrt(2).
   */
  public float apprxHypot(float x, float y)
  {
    if (x < 0)
      x = -x;
    if (y < 0)
      y = -y;
    if (x <= y)
      return (SQRT2 - 1.0F)*x + y;
    else
      return (SQRT2 - 1.0F)*y + x;
  }


  public void drawPoints()
  {
    // An empty batch issues no GL calls at all.
    if(_iCurrVert<=0) {
      return;
    }
    long startTime = System.nanoTime();

    // Advances to the next client buffer before filling it; with one buffer the index stays 0.
    FloatBuffer b = _vBuffers[_currBuffer = (_currBuffer + 1) % CLIENT_BUFFERS_NUMBER];
    b.clear();
    b.position(0);
    // Limit and count are in floats, so exactly the filled part of _vertexes is copied.
    b.limit(_iCurrVert);
    b.put(_vertexes, 0, _iCurrVert);
    b.position(0);
    // With a Buffer argument GL starts reading at the buffer's current position, here float 0,
    // taking 2 floats every 12 bytes.
    GLES20.glVertexAttribPointer(_positionHandle, VERTICES_COORDS_SIZE,
      GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, b);
    RenderHelper.checkGlError("glVertexAttribPointer");

    // Copy the point-size information.
    b.position(VERTICES_WIDTH_POS_OFFSET);
    // Because the position is now 2, the size attribute reads each vertex's third float with the
    // same stride.
    GLES20.glVertexAttribPointer(_sizeHandle, VERTICES_WIDTH_SIZE,
      GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, b);
    RenderHelper.checkGlError("glVertexAttribPointer2");
    b.position(0);

    if(USE_POINT_TEXTURES) {
      // Activate texture unit 0 and bind the texture data
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      RenderHelper.checkGlError("glActiveTexture");

      // Bind the pen texture.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _penTextures[0]);
      RenderHelper.checkGlError("glBindTexture");
      // Linear filtering is set again on every draw, since the bound texture is the one whose
      // parameters change.
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      RenderHelper.checkGlError("glTexParameteri");
      GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
      RenderHelper.checkGlError("glTexParameteri");

      // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
      // This is the setting of point sprite sampler uniform.
      GLES20.glUniform1i(_samplerHandle, 0);
      RenderHelper.checkGlError("glUniform1i");
    }

    // Render the points
    GLES20.glDrawArrays(GLES20.GL_POINTS, 0, _iCurrVert/VERTICES_DATA_FLOATS);


    // The draw above rendered _iCurrVert/3 points; for example, 900 floats give 300 points.
    RenderHelper.checkGlError("glDrawArrays");

    _accumDraw += System.nanoTime() - startTime;
  }

  /**
   * Appends points along the quadratic bezier p0-p1-p2 to _vertexes, subdividing until neighbouring
   * points are no further apart than half a pixel. The width is interpolated from tW0 to tW1.
   */
  public final boolean generateBezierVertexes(float p0X, float p0Y, float p1X, float p1Y, float p2X, float p2Y, float tW0, float tW1)
  {
    // Refuses to start unless at least 5000 vertices of room remain, so one curve rarely fills the
    // buffer midway.
    int xtra = (MAX_WRK_FLOATS - _iCurrVert)/VERTICES_DATA_FLOATS;
    if(xtra < MIN_WRK_FLOATS/VERTICES_DATA_FLOATS) {
      return false;
    }

    // p0 itself is never emitted; it only serves as the first reference point, and the first
    // sample written is the first one found within tolerance of it.
    float tOld = 0.0F; //t value of the last emitted sample
    float oldX = p0X; //last emitted sample
    float oldY = p0Y; //
    float b0AX = p1X - p0X;
    float b0AY = p1Y - p0Y;
    float b1AX = p2X - p1X;
    float b1AY = p2Y - p1Y;

    tW0 *= _pointScale;
    tW1 *= _pointScale;

    // Squared, so the distance test needs no square root; pixelSize 2 gives a threshold of 1 and a
    // square of 1.
    float maxDiffCSq = (_pixelSize/2.0F)*(_pixelSize/2.0F);

    // Writes go through the local iOut, and _iCurrVert is only updated on success, so a false
    // return leaves the earlier batch intact and discards this curve's partial samples.
    int iOut = _iCurrVert;
    float[] arr = _vertexes;

    // _dih is a stack of (x, y, t) triples, iStk is the index of the top one. It starts with the end point at t = 1.
    int iStk = 0;
    _dih[0] = p2X;
    _dih[1] = p2Y;
    _dih[2] = 1F;

    // Each pass either emits and pops the top point or pushes a nearer one, so samples come out in
    // increasing t.
    while( iStk >= 0 ) {
      float x = _dih[iStk];
      float y = _dih[iStk + 1];
      float t = _dih[iStk + 2];
      float dX = x - oldX;
      float dY = y - oldY;
      if (dX * dX + dY * dY <= maxDiffCSq) {
        // Close enough to the last sample: emit the top point and pop it.
        if(iOut >= MAX_WRK_FLOATS - 3) {
          return false;
        }
        Math.hypot(-dY, -dX);
        arr[iOut++] = x;
        arr[iOut++] = y;
        // Width is linear in t; for example, tW0=2, tW1=4 and t=0.25 give 2.5.
        arr[iOut++] = tW1*t + (1F - t)*tW0;
        iStk -= 3;
        oldX = x;
        oldY = y;
        tOld = t;
      } else {
        // Too far: push the curve point halfway (in t) between the last sample and the top point.
        t = (t + tOld) / 2.0F;
        // De Casteljau: a = p0 + t(p1-p0), b = p1 + t(p2-p1), point = a + t(b-a); t=0.5 gives
        // 0.25p0 + 0.5p1 + 0.25p2.
        float aX = b0AX*t + p0X;
        float aY = b0AY*t + p0Y;
        _dih[iStk + 3] = (b1AX*t + p1X - aX)*t + aX;
        _dih[iStk + 4] = (b1AY*t + p1Y - aY)*t + aY;
        _dih[iStk + 5] = t;
        // Each push halves the t gap to the last emitted sample, until the pushed point lies
        // within tolerance.
        iStk += 3;
      }
    }
    _iCurrVert = iOut;
    return true;
  }

  /**
   * Appends evenly spaced points along the line p0-p1 to _vertexes.
   */
  public final boolean generateLineVertexes(float p0X, float p0Y, float p1X, float p1Y, float tW0, float tW1)
  {
    tW0 *= _pointScale;
    tW1 *= _pointScale;
    float pX = p1X - p0X;
    float pY = p1Y - p0Y;
    float dWi = tW1 - tW0;

    // Gives the number of quarter-pixel steps along the line; a length of 10 with pixelSize 1
    // gives 40 steps and a spacing of 0.025.
    float distInPx = (float)Math.hypot(pX,pY)/(_pixelSize/4.0F);
    float spacing = 1/distInPx;
    // Same room rule as the curve generator: at least 5000 vertices must be free.
    float maxDistInVert = (MAX_WRK_FLOATS - _iCurrVert)/VERTICES_DATA_FLOATS;
    if(maxDistInVert < MIN_WRK_FLOATS/VERTICES_DATA_FLOATS) {
      return false;
    }
    float[] arr = _vertexes;
    // Keeps room for the two endpoint vertices before capping the step count.
    maxDistInVert-=2;
    distInPx = maxDistInVert>0?Math.min(distInPx, maxDistInVert):distInPx;
    // A zero-length line leaves distInPx at 0, so the loop doesn't run and the two endpoints are
    // written at the same place.
    if(distInPx>0)
      spacing = 1/distInPx;

    arr[_iCurrVert++] = p0X;
    arr[_iCurrVert++] = p0Y;
    arr[_iCurrVert++] = tW0;
    // Writes the interior steps t=1 up to distInPx; 40 steps give 39 interior vertices plus the 2
    // ends. Unlike the curve generator, this writes straight into _iCurrVert.
    for(float t=1; t< distInPx; t+=1) {
      arr[_iCurrVert++] = p0X + spacing*t*pX;
      arr[_iCurrVert++] = p0Y + spacing*t*pY;
      arr[_iCurrVert++] = tW0 + t*dWi*spacing;
    }
    arr[_iCurrVert++] = p1X;
    arr[_iCurrVert++] = p1Y;
    arr[_iCurrVert++] = tW1;
    return true;
  }

  /**
   * Copies as many whole vertices from fIn, starting at iFrom, as fit into _vertexes.
   *
   * @return the index to continue from, or 0 when _vertexes is full
   */
  public int generatePointVertexes(float[] fIn, int iFrom)
  {
    // Free room measured in whole vertices.
    int xtra = (MAX_WRK_FLOATS - _iCurrVert)/3;

    if (xtra <= 0) {
      // 0 signals a full buffer: the caller draws, resets _iCurrVert and calls again with the same
      // iFrom.
      return 0;
    }
    int fLen = fIn.length - iFrom;

    if (fLen == 0) {
      // Returning the array length ends the caller's loop.
      return fIn.length;
    }
    if (fLen%3 != 0) {
      //not a whole number of vertices: skip the rest.
      return fIn.length;
    }
    // Clamps the copy to whole vertices; for example, _iCurrVert=17994 leaves 2 vertices, so 6 of
    // 30 floats are copied and iFrom+6 is returned.
    if (xtra*3<fLen) {
      fLen = xtra*3;
    }
    System.arraycopy(fIn, iFrom, _vertexes, _iCurrVert, fLen);
    _iCurrVert += fLen;
    return fLen + iFrom;
  }

  /**
   * Initializes OpenGL for rendering sprites as textured point sprites. Needs to be called when the application's OpenGL context is
   * valid.
   */
  public void initPointsRender(Context context)
  {

    // Direct buffers in native byte order, because GL reads the client vertex data from them
    // directly.
    for(int i = 0;i<CLIENT_BUFFERS_NUMBER;++i){
    _vBuffers[i] = ByteBuffer.allocateDirect(MAX_WRK_FLOATS*VERTICES_DATA_FLOATS*FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    // Index 0 holds the texture that drawPoints binds to texture unit 0.
    _penTextures[0] = RenderHelper.loadPenTextureFromRawResource(context, R.raw.texture_small, 64);
    if (PEN_TEXTURE_COUNT > 1) {
      _penTextures[1] = RenderHelper.loadPenTextureFromRawResource(context, R.raw.texture_big, 64);
    }

    _pointsProgram = RenderHelper.createProgram(context, R.raw.points1_vshader, R.raw.points1_pshader);
    // If program creation fails, returning here leaves every handle at its default of 0.
    if (_pointsProgram == 0) {
      return;
    }

    GLES20.glUseProgram(_pointsProgram);

    // These attribute and uniform names must match the names declared in the shader sources.
    _positionHandle = GLES20.glGetAttribLocation(_pointsProgram, "Position");
    _sizeHandle = GLES20.glGetAttribLocation(_pointsProgram, "PointSize");

    // Get the handles to the variables within our shader program.
    _modelViewProjectionHandle = GLES20.glGetUniformLocation(_pointsProgram, "ModelViewProjection");
    _viewPortHandle = GLES20.glGetUniformLocation(_pointsProgram, "ViewPort");

    if(USE_POINT_TEXTURES) {
      _colorHandle = GLES20.glGetUniformLocation(_pointsProgram, "Color");
      _pixelSizeHandle = GLES20.glGetUniformLocation(_pointsProgram, "PixelSize");
      _samplerHandle = GLES20.glGetUniformLocation(_pointsProgram, "Sampler");
      if(TEST_SHADER_COEFF){
        _coeffHandle = GLES20.glGetUniformLocation(_pointsProgram, "Coeff");
      }
    }
  }


  /**
   * Scratch stack for generateBezierVertexes, 64 (x, y, t) triples, reused across calls.
   */
  public float[] _dih = new float[192];

  /**
   * Segment state kept across commands by setupCommand: the previous end point and width become
   * the next start.
   */
  public PUPointF _lastCtrlPt;
  public PUPointF _lastToPt;
  public PUPointF _lastFromPt;
  public float _lastFromWidth;
  public float _lastToWidth;

  /**
   * Null means the current command draws nothing: none started yet, or the command was skipped.
   */
  public VectorInkCommand _lastProceedCommand = null;

  /**
   * One reusable holder for the reflected control point; _lastCtrlPt may point at it.
   */
  public final PUPointF _lastCtrlReflectedPtCalc = new PUPointF();
  /**
   * Emits the segment prepared by setupCommand. A MOVETO falls through the switch and returns true
   * without emitting anything, and false comes only from a generator that is out of room.
   */
  public boolean proceedLastCommand()
  {
    if (_lastProceedCommand != null) {
      switch (_lastProceedCommand._operation) {
      case VectorInkCommand.COMMAND_LINETO: // line to
        return generateLineVertexes(_lastFromPt.x, _lastFromPt.y, _lastToPt.x, _lastToPt.y, _lastFromWidth, _lastProceedCommand._width);
      case VectorInkCommand.COMMAND_CURVETO: // curve with explicit control point
      case VectorInkCommand.COMMAND_CURVETO_REFLECTED: // curve with reflected control point
        return generateBezierVertexes(_lastFromPt.x, _lastFromPt.y, _lastCtrlPt.x, _lastCtrlPt.y, _lastToPt.x, _lastToPt.y, _lastFromWidth, _lastToWidth);
      }
    }
    return true;
  }


  public void renderLiveStrokes(LiveStrokesToRender.StrokesToRender strokes)
  {

    if(strokes==null || strokes._strokesWithStyle.isEmpty()){
      return;
    }
    // Commands already rendered in the first stroke; only the first stroke gets this value, since
    // it is cleared to 0 after each stroke.
    int currCh = strokes._renderedCommandsInFirstStroke;

    setupRenderStates();

    _iCurrVert  = 0;
    int currColor = 0;

    for(LiveStrokesToRender.StrokeWithStyle sc:strokes._strokesWithStyle) {
      // Color is a uniform for the whole draw call, so pending points must be drawn before the
      // color changes.
      if (sc._penStyle._color!=currColor) {
        //Draw and reset buffer on color change
        if (_iCurrVert > 0) {
          drawPoints();
          _iCurrVert = 0;
        }
        currColor = sc._penStyle._color;
        setRenderColor(currColor);
      }
      // Only the first stroke can have started commands, so only it may skip points.
      boolean skipIfTooManyPoints = currCh>0; //skip only if stroke has been started.
      float pointsToRender[] = sc._stroke.getPointsToRender(_livePointilizer, _pixelSize, currCh, skipIfTooManyPoints, sc._strokeIsComplete);
      if(pointsToRender!=null) {
        int sStep = 0;
        // On a full buffer the batch is drawn and the same sStep is retried against the now empty
        // array.
        while (sStep < pointsToRender.length) {
          int d = generatePointVertexes(pointsToRender, sStep);
          if (d == 0) {
            //buffer is full. draw current bucket.
            drawPoints();
            _iCurrVert = 0;;
          } else {
            sStep  = d;
          }
        }
      }
      currCh = 0;
    }

    // Draws whatever the last stroke left behind.
    if (_iCurrVert > 0) {
      drawPoints();
      _iCurrVert = 0;
    }

    teardownRenderStates();
  }



  public void renderPointArray(float arr[], int fLen, int color, float[] mvpMatrix, float pixelSize)
  {
    // Needs a positive whole number of vertices.
    if((fLen>0)&&(fLen%VERTICES_DATA_FLOATS==0)){} else {
      return;
    }

    _pixelSize = pixelSize;
    _pMVPMatrix = mvpMatrix;

    setupRenderStates();
    setRenderColor(color);
    _iCurrVert = 0;
    long startTime = System.nanoTime();
    int vOffs = 0;
    _accumDraw = 0;

    // Each step reads 9 floats as three vertices p0, control and p2; widths come from arr[p+2] and
    // arr[p+8], and the control vertex's width is not used.
    for(int p = 0;p<fLen;p+=3*3) {
      // On failure the batch is drawn and the curve retried once on an empty array; if it still
      // fails, it is dropped.
      if( !generateBezierVertexes(arr[p], arr[p+1], arr[p+3], arr[p+3+1], arr[p+6], arr[p+6+1], arr[p+2], arr[p+8])) {
        vOffs += _iCurrVert;
        drawPoints();
        _iCurrVert = 0;
        if (!generateBezierVertexes(arr[p], arr[p + 1], arr[p + 3], arr[p + 3 + 1], arr[p + 6], arr[p + 6 + 1], arr[p + 2], arr[p + 8])) {
          _iCurrVert = 0;
        }
      }
    }

    vOffs += _iCurrVert;
    drawPoints();
    long delta = (System.nanoTime() - startTime)/1000000;
    _accumDraw /= 1000000;
    teardownRenderStates();
  }

  /*
   Render all strokes in list
  */
  public void renderStrokesList(Collection<? extends PageLayerStrokeObject> strokes, int color, float[] mvpMatrix, float pixelSize, Rect viewport, boolean updateCache)
  {

    if(strokes==null || strokes.isEmpty()){
      return;
    }

    // These fields must be set before setupRenderStates, which uploads them.
    _pixelSize = pixelSize;
    _pMVPMatrix = mvpMatrix;
    _viewport = viewport;
    setupRenderStates();
    setRenderColor(color);
    _iCurrVert = 0;
    long startTime = System.nanoTime();
    int vOffs = 0;
    _accumDraw = 0;

    for(PageLayerStrokeObject sc:strokes) {
      // The cache is rebuilt when asked for or when it is absent; a stroke that still lacks a
      // cache falls back to its vector commands below.
      if(updateCache || !sc.hasCache()) {
        sc.generatePointsCache(_pointilizer, _pixelSize);
      }
      if(sc.hasCache()){
        float pointsToRender[] = sc.getCache();
        int sStep = 0;
        while (sStep < pointsToRender.length) {
          int d = generatePointVertexes(pointsToRender, sStep);
          if (d == 0) {
            //buffer is full. draw current bucket.
            drawPoints();
            vOffs += _iCurrVert;
            _iCurrVert = 0;
          } else {
            sStep = d;
          }
        }
      }else{
        // Segment state carries over from the previous stroke, and each MOVETO restarts it; a
        // command that fails on a full buffer is retried once after a flush.
        for(VectorInkCommand cmd:sc.getCommands()){
          setupCommand(cmd);
          if(!proceedLastCommand()){
            //buffer is full: flush it and retry the command.
            drawPoints();
            vOffs += _iCurrVert;
            _iCurrVert  = 0;
            if(!proceedLastCommand()){
              _iCurrVert = 0;
            }
          }
        }
      }
    }

    if (_iCurrVert > 0) {
      drawPoints();
      vOffs += _iCurrVert;
      _iCurrVert = 0;
    }

    long delta = (System.nanoTime() - startTime)/1000000;
    _accumDraw /= 1000000;
    teardownRenderStates();
  }


  public String _lastRenderedPage;

  public void setupCommand(VectorInkCommand cmd)
  {
    // Commands are ignored until a MOVETO arrives, and again after any command sets
    // _lastProceedCommand back to null.
    if (_lastProceedCommand != null || cmd.isMoveTo()) {
      _lastProceedCommand = cmd;
      _lastFromWidth = _lastToWidth;
      _lastToWidth = cmd._width;
      // The previous end point becomes this segment's start.
      if(_lastToPt!=null){
        _lastFromPt = _lastToPt;
      }
      switch (cmd._operation) {
      case VectorInkCommand.COMMAND_MOVETO: // move to
        _lastToPt = cmd._pt1;
        _lastCtrlPt = null;
        break;
      case VectorInkCommand.COMMAND_LINETO: // line to
        _lastToPt = cmd._pt1;
        _lastCtrlPt = null;
        break;
      case VectorInkCommand.COMMAND_CURVETO_REFLECTED: // curve with reflected control point
        // A reflected curve straight after a MOVETO or LINETO has no control point to mirror, so
        // it is skipped.
        if (_lastCtrlPt == null) {
          _lastProceedCommand = null;
        }else {
          // Mirrors the old control point through the old end point, before _lastToPt is replaced:
          // end (10,10) and control (8,6) give (12,14).
          _lastCtrlReflectedPtCalc.set(_lastToPt.x * 2 - _lastCtrlPt.x, _lastToPt.y * 2 - _lastCtrlPt.y);
          _lastToPt = cmd._pt1;
          _lastCtrlPt = _lastCtrlReflectedPtCalc;
        }
        break;
      case VectorInkCommand.COMMAND_CURVETO: // curve with explicit control point
        _lastToPt = cmd._pt1;
        _lastCtrlPt = cmd._pt2;
        break;
      default:
        _lastProceedCommand = null;// Unknown command: skip it.
        break;
      }
    }
  }


  public void setupRenderStates()
  {
    GLES20.glUseProgram(_pointsProgram);
    RenderHelper.checkGlError("UseProgram");

    // Needs _pMVPMatrix and _viewport to be set by the caller beforehand.
    GLES20.glUniformMatrix4fv(_modelViewProjectionHandle, 1, false, _pMVPMatrix, 0);
    RenderHelper.checkGlError("glUniformMatrix4fv");


    // Passed as left, top, width and height.
    GLES20.glUniform4f(_viewPortHandle, _viewport.left, _viewport.top, _viewport.width(), _viewport.height());
    RenderHelper.checkGlError("glUniform2f-_viewPortHandle");

    if(USE_POINT_TEXTURES) {
      GLES20.glUniform1f(_pixelSizeHandle, _pixelSize);
      RenderHelper.checkGlError("glUniform1f_pixelSizeHandle");
    }
    if(TEST_SHADER_COEFF){
      GLES20.glUniform1f(_coeffHandle, _testCoeff);
      RenderHelper.checkGlError("glUniform4f_colorHandle");
    }

    //Enable alpha blending.
    GLES20.glEnable(GLES20.GL_BLEND);
    // Standard source-over alpha blending, so the texture's alpha shapes each point.
    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

    GLES20.glEnableVertexAttribArray(_positionHandle);
    // These attribute arrays stay enabled until teardownRenderStates disables them.
    GLES20.glEnableVertexAttribArray(_sizeHandle);

  }

  /**
   * Maps each ARGB channel to 0..1; for example, 0x80FF0000 gives (1, 0, 0, 0.502).
   */
  public void setRenderColor(int color)
  {
    if(USE_POINT_TEXTURES) {
      GLES20.glUniform4f(_colorHandle, ((float) Color.red(color)) / 255.0f, ((float) Color.green(color)) / 255.0f,
        ((float) Color.blue(color)) / 255.0f, ((float) Color.alpha(color)) / 255.0f);
      RenderHelper.checkGlError("glUniform4f_colorHandle");
    }
  }

  /**
   * Undoes the attribute arrays and blending enabled by setupRenderStates.
   */
  public void teardownRenderStates()
  {
    GLES20.glDisableVertexAttribArray(_sizeHandle);
    GLES20.glDisableVertexAttribArray(_positionHandle);
    GLES20.glDisable(GLES20.GL_BLEND);
  }
}
