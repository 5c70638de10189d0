/*
 * Converts a list of vector ink commands (move, line, quadratic curve, reflected curve) into a
 * flat float buffer of points with widths for one of three renderer modes. generatePoints calls
 * restart, then feeds each command to processCommand. processCommand shifts the previous end point
 * and width into the "from" slots and dispatches to generateLinePoints or generateBezierPoints. In
 * the sampling modes, those routines space points by getDesiredPointsSquareDistance and emit them
 * through generatePoint, whose remembered last point carries spacing across segment joins. In
 * FOR_DIST_RENDERER mode, segments are written as endpoints plus a tagged control point or
 * midpoint instead of samples.
 */
package com.evernote.eninkcontrol.model;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.util.FloatArray;

import java.util.List;

public class VectorInkCommandPointilizer
{
  public static final String TAG = "VectorInkCommandPointilizer";
  public static final boolean USE_SAME_DIST_T = true;
  public static float _testCoeff = (float)1;
  public int _type;
  public static final int FOR_POINTS_RENDERER = 1;
  public static final int FOR_TRIPLETS_RENDERER = 2;
  public static final int FOR_DIST_RENDERER = 3;
  public static float _minDistancePerCent = 0.8F;
  /**
   * Evaluated once at class initialisation (0.8 squared = 0.64), so later changes to
   * _minDistancePerCent do not update it; a candidate closer than 0.64 times the squared spacing
   * counts as too close.
   */
  public static float _minDistancePerCent2 = _minDistancePerCent * _minDistancePerCent;
  public float _pixelSize = 1f;
  public float _pointScale = 1f;
  public FloatArray _points;
  public VectorInkCommand _lastProceedCommand;
  public PUPointF _cmdToPt;
  public PUPointF _cmdFromPt;
  public float _cmdFromWidth;
  public float _cmdToWidth;
  public PUPointF _cmdCtrlPt;
  
  
  /**
   * Reused storage for reflected control points, so _cmdCtrlPt may alias this object after a
   * reflected curve.
   */
  public final PUPointF _lastCtrlReflectedPtCalc = new PUPointF();
  public PUPointF _lastGeneratedPointPlace = new PUPointF();
  public PUPointF _lastGeneratedPoint = null;
  public float _lastGeneratedWidth;
  
  /**
   * Stack of pending (x, y, t) triplets for Bézier subdivision: 384 floats hold 128 entries before
   * the overflow guard fires.
   */
  public float[] _dih = new float[384];
  /**
   * Projects the point onto the segment via param = dot / len_sq and clamps to the nearer endpoint
   * outside [0, 1]; e.g. point (1,1) against (0,0)-(2,0) gives param 0.5, foot (1,0), result 1.
   * For a zero-length segment param is NaN or infinite, but the equal-endpoint test still selects
   * (x1, y1).
   */
  public float getSquaredDistToSegment(float x, float y, float x1, float y1, float x2, float y2)
  {
    float A = x - x1;
    float B = y - y1;
    float C = x2 - x1;
    float D = y2 - y1;
    
    float dot = A * C + B * D;
    float len_sq = C * C + D * D;
    float param = dot / len_sq;
    
    float xx, yy;
    
    if ((param < 0) || ((x1 == x2) && (y1 == y2)))
    {
      xx = x1;
      yy = y1;
    }
    else
    {
      if (param > 1)
      {
        xx = x2;
        yy = y2;
      }
      else
      {
        xx = x1 + param * C;
        yy = y1 + param * D;
      }
    }
    
    float dx = x - xx;
    float dy = y - yy;
    return dx * dx + dy * dy;
  }
  
  /**
   * sqrt(d) is the chord of a circle of radius minWidth/2 cut a quarter pixel deep, and sqrt(d2)
   * is the chord cut one pixel deep. Example: widths 4 and 6 at pixel size 1 give d = 3.75 and d2
   * = 12, so the non-triplet spacing is (1.936 + 3.464) / 5.2 = 1.038 and the result is 1.078. The
   * triplet result is 3.75. d is not clamped, so a minimum width under a quarter pixel yields NaN.
   */
  public float getDesiredPointsSquareDistance(float w1, float w2)
  {
    float horDeviation = _pixelSize / 4f;
    float minWidth = Math.min(w1, w2);
    float minWidthDiv2 = minWidth / 2f;
    float d = (minWidthDiv2 * minWidthDiv2 - (minWidthDiv2 - horDeviation) * (minWidthDiv2 - horDeviation)) * 4;
    float d2 = Math.max(0f, (minWidthDiv2 * minWidthDiv2 - (minWidthDiv2 - _pixelSize) * (minWidthDiv2 - _pixelSize)) * 4);

    float maxDist;
    if(_type==FOR_TRIPLETS_RENDERER)
    {
      maxDist = (float)Math.sqrt(d) / 1f;
    }
    else
    {
      maxDist = (float)(Math.sqrt(d)+Math.sqrt(d2)) / 5.2f;
    }

    maxDist*=_testCoeff;
    
    if(Float.isNaN(maxDist))
    {
      Logger.v("============= getDesiredPointsSquareDistance(): Float.isNaN(maxDist2)");
    }
    
    float maxDistSq = maxDist*maxDist;
    if(Float.isNaN(maxDistSq))
    {
      Logger.v("============= getDesiredPointsSquareDistance(): Float.isNaN(maxDist2)");
    }
    
    return maxDistSq;
  }
  
  public void generateBezierPoints()
  {
    if(_type==FOR_DIST_RENDERER)
    {
      // Distance mode writes endpoints with their widths, then the control point with a third
      // value of 1 (within half a pixel of the chord), 2 (isCloseToLine) or 3.
      _points.put(_cmdFromPt, _cmdFromWidth);
      _points.put(_cmdToPt, _cmdToWidth);
      
      float cntrlAndFullDist = getSquaredDistToSegment(_cmdCtrlPt.x, _cmdCtrlPt.y,
          _cmdFromPt.x, _cmdFromPt.y, _cmdToPt.x, _cmdToPt.y);
      
      float cntrlAndDist = cntrlAndFullDist;
      
      // Squared, because getSquaredDistToSegment returns a squared distance: (pixelSize / 2)².
      float minCntrlDist = _pixelSize * _pixelSize * 0.25f; 
      if(cntrlAndDist<=minCntrlDist)
      {
        _points.put(_cmdCtrlPt, 1);    
      }
      else
      {
        if(isCloseToLine(_cmdCtrlPt.x, _cmdCtrlPt.y, _cmdFromPt.x, _cmdFromPt.y, _cmdToPt.x, _cmdToPt.y))
        {
          _points.put(_cmdCtrlPt, 2);  
        }
        else
        {
          _points.put(_cmdCtrlPt, 3);          
        }
      }
    }
    else
    {
      float curX = _cmdFromPt.x;
      float curY = _cmdFromPt.y;
      float ctrlX = _cmdCtrlPt.x;
      float ctrlY = _cmdCtrlPt.y;
      float nextX = _cmdToPt.x;
      float nextY = _cmdToPt.y;
      
      // The spacing below is computed from the widths scaled by _pointScale.
      float curWidth = _cmdFromWidth*_pointScale;
      float nextWidth = _cmdToWidth*_pointScale;
      float cntrlDX = ctrlX-curX;
      float cntrlDY = ctrlY-curY;
      float nextCntrlDX = nextX-ctrlX;
      float nextCntrlDY = nextY-ctrlY;
      
      float minDistance2 = getDesiredPointsSquareDistance(curWidth, nextWidth);
      
      // Widening happens after the spacing was computed, so spacing depends only on the unwidened
      // widths.
      if(_type==FOR_TRIPLETS_RENDERER)
      {
        curWidth+=_pixelSize*2f;
        nextWidth+=_pixelSize*2f;
      }
      
      // Set right after a point is emitted, so further stack entries already within range are
      // popped without emitting.
      boolean newGen = false;
      if (_lastGeneratedPoint == null)
      {
        generatePoint(curX, curY, curWidth);
      }
      else
      {
        float distL2 = (_lastGeneratedPoint.x - curX) * (_lastGeneratedPoint.x - curX) + (_lastGeneratedPoint.y - curY) * (_lastGeneratedPoint.y - curY);
        // The start point is skipped when the previous segment's last point lies within 0.8 of the
        // spacing, which avoids a doubled point at the join.
        if (!(distL2 < _minDistancePerCent2 * minDistance2))
        {
          generatePoint(curX, curY, curWidth);
        }
      }
      
      // Parameter of the last emitted point; each split bisects between it and the stack top.
      float tOld = 0f;
      float t = 1f;
      
      // stack of pending (x, y, t) triplets, starting with the curve end point
      _dih[0] = nextX;
      _dih[1] = nextY;
      _dih[2] = t;
      int cur = 0;
      
      // Each pass looks at the stack top. If it is farther than the spacing from the last point, a
      // midpoint is pushed. If it is within range and not too close, it is emitted and popped. If
      // it is too close, it is slid back toward the entry below. For a short curve whose end lies
      // between 0.8 and 1.0 of the spacing, the end is emitted at once and cur becomes -3.
      while (cur >= 0)
      {
        float nextX_n;
        float nextY_n;
        float tn;
        
        //take the top of the stack
        nextX_n = _dih[cur];
        nextY_n = _dih[cur + 1];
        tn = _dih[cur + 2];
        
        //check distance
        float distL2 = (_lastGeneratedPoint.x - nextX_n) * (_lastGeneratedPoint.x - nextX_n) + (_lastGeneratedPoint.y - nextY_n) * (_lastGeneratedPoint.y - nextY_n);
        if (distL2 <= minDistance2)
        {
          if (newGen)
          {
            cur -= 3;
          }
          else
          {
            if(distL2<_minDistancePerCent2 * minDistance2)
            {
              // Only the curve end remains and it is too close, so the curve finishes without
              // emitting it.
              if(cur==0)// not gen before
                break;
              
              //too close: move the point halfway towards the t of the previous stack entry
              float t5 = (tn+_dih[cur-1])/2.0f;
              
              // De Casteljau evaluation: interpolate along both legs at t5, then between the two
              // results.
              float partBxt51 = (curX) + (t5) * (ctrlX - curX);
              float partBxt52 = (ctrlX) + (t5) * (nextX - ctrlX);
              _dih[cur] = partBxt51 + (t5) * (partBxt52 - partBxt51);
              
              float partByt51 = (curY) + (t5) * (ctrlY - curY);
              float partByt52 = (ctrlY) + (t5) * (nextY - ctrlY);
              _dih[cur + 1] = partByt51 + (t5) * (partByt52 - partByt51);
              
              _dih[cur+2] = t5;
            }
            else
            {
              // Width is interpolated linearly in t between the (possibly widened) start and end
              // widths.
              float ttout = tn * nextWidth + (1 - tn) * curWidth;
              generatePoint(nextX_n, nextY_n, ttout);
              cur -= 3;
              newGen = true;
              tOld = tn;
            }
            
          }
        }
        else
        {
          newGen = false;
          
          // The push writes indices cur+3 to cur+5. When that would pass the array end, the curve
          // end is emitted directly and subdivision stops.
          if ((cur + 5) >= _dih.length)
          {
            Logger.v("============= generateBezierPoints(): cur+2>=_dih.length");
            generatePoint(nextX, nextY, nextWidth);
            break;
          }
  
          //split mid t
          float t2 = (tn+tOld)/2.0f;
  
          float partBx21 = (curX) + (t2) * (ctrlX - curX);
          float partBx22 = (ctrlX) + (t2) * (nextX - ctrlX);
          _dih[3 + cur] = partBx21 + (t2) * (partBx22 - partBx21);
          
          float partBy21 = (curY) + (t2) * (ctrlY - curY);
          float partBy22 = (ctrlY) + (t2) * (nextY - ctrlY);
          _dih[4 + cur] = partBy21 + (t2) * (partBy22 - partBy21);
          
          _dih[cur+5] = t2;
          
          cur += 3;
        }
      }
    }
  }
  public final void generateLastPointIfRequired()
  {
    if ((_lastProceedCommand != null) && (_cmdToPt != null) && (_lastGeneratedPoint != null))
    {
      Math.hypot((_cmdToPt.x - _lastGeneratedPoint.x), (_cmdToPt.y - _lastGeneratedPoint.y));
    }
  }
  
  /**
   * Distance mode writes both endpoints and their midpoint tagged with 0. Sampling mode steps at a
   * uniform t: a length of 10 with spacing 1.038 gives steps = 9.63, interior points at i/9.63 for
   * i = 1..9, then the end point. A zero-length line skips the loop, and its end is dropped as a
   * duplicate of the start.
   */
  public void generateLinePoints()
  {
    if(_type==FOR_DIST_RENDERER)
    {
      _points.put(_cmdFromPt, _cmdFromWidth);
      _points.put(_cmdToPt, _cmdToWidth);
      _points.put((_cmdFromPt.x+_cmdToPt.x)/2, (_cmdFromPt.y+_cmdToPt.y)/2, 0);
    }
    else
    {
      float curWidth = _cmdFromWidth*_pointScale;
      float nextWidth = _cmdToWidth*_pointScale;
      
      float minDistance2 = getDesiredPointsSquareDistance(curWidth, nextWidth);
      
      float minDistance = (float) Math.sqrt(minDistance2);
      
      if(_type==FOR_TRIPLETS_RENDERER)
      {
        curWidth+=_pixelSize*2f;
        nextWidth+=_pixelSize*2f;
      }
      
      float curX = _cmdFromPt.x;
      float curY = _cmdFromPt.y;
      float nextX = _cmdToPt.x;
      float nextY = _cmdToPt.y;
      float dx = nextX - curX;
      float dy = nextY - curY;
      float dw = (nextWidth - curWidth);
      float stepsLen = (float) Math.hypot(dx, dy);
      float steps = stepsLen / minDistance;
      float stepsRecip = 1.0f / steps;
      
      generatePoint(curX, curY, curWidth);
      for(int i = 1; i<steps; i++)//from 1 cause first, last points generated below other way strange results
      {
        float t = stepsRecip*i;
        float tx = t*dx;
        float ty = t*dy;
        float tw = curWidth + t*dw;
        generatePoint(curX + tx, curY + ty, tw);
      }
      generatePoint(nextX, nextY, nextWidth);//todo need to check dist second too
    }
  }

  /**
   * Writes into the single reusable _lastGeneratedPointPlace, so _lastGeneratedPoint is
   * overwritten by the next call; callers keeping it must copy it.
   */
  public void generatePoint(float x, float y, float w)
  {
    // skip a point that repeats the last generated one
    if (_lastGeneratedPoint==null||Math.abs(x - _lastGeneratedPoint.x)>0.0001||Math.abs(y- _lastGeneratedPoint.y)>0.0001||x!=_lastGeneratedPoint.x||y!=_lastGeneratedPoint.y)
    {
      _points.put(x, y, w);
      _lastGeneratedPointPlace.set(x, y);
      _lastGeneratedWidth = w;
      _lastGeneratedPoint = _lastGeneratedPointPlace;
    }
  }
  
  /**
   * The first cntToSkip commands update segment state without producing points. With
   * checkExistingPt, the last point from before restart is restored when the first producing
   * command is reached, so spacing continues from the earlier call. For example, cntToSkip = 2
   * processes two commands silently (counter 1, then 0), and the third drives it to -1, restores
   * the point and emits.
   */
  public float[] generatePoints(List<VectorInkCommand> cmds, int cntToSkip, boolean checkExistingPt, boolean addOnLast)
  {
    PUPointF prevPt = null;
    if(checkExistingPt && _lastGeneratedPoint!=null)
    {
      prevPt = new PUPointF(_lastGeneratedPoint);
    }
    restart();
    if(checkExistingPt&&(cntToSkip<=0))
    {
      _lastGeneratedPoint = prevPt;
    }
    for (VectorInkCommand rCmd : cmds)
    {
      if (cntToSkip >= 0)
      {
        cntToSkip--;
        if(checkExistingPt&&(cntToSkip<0))
        {
          _lastGeneratedPoint = prevPt;
        }
      }
      processCommand(rCmd, cntToSkip < 0);
    }
    if (addOnLast)
    {
      generateLastPointIfRequired();
    }

    return getAccumulated(true);
  }

  /**
   * Returns null when nothing was accumulated rather than an empty array.
   */
  public float[] getAccumulated(boolean clear)
  {
    if(_points.size()==0)
      return null;

    float[] pts = _points.extract(0, -1);
    if(clear)
      _points.clear();
    return pts;
  }
  
  public VectorInkCommandPointilizer(float pixelSize, float pointScale, int initialCap, int growSize, int type)
  {
    _type = type;
    _pixelSize = pixelSize;
    _pointScale = pointScale;
    _points = new FloatArray(initialCap,growSize);
  }
  
  /**
   * bbox only chooses the buffer's initial capacity and growth step.
   */
  public VectorInkCommandPointilizer(float pixelSize, float pointScale,  PURectF bbox, int type)
  {
    _type = type;
    _pixelSize = pixelSize;
    _pointScale = pointScale;    
    if(bbox!=null)//todo optimize
    {
      _points = new FloatArray(15*4*5,30*3);
    }
    else
    {
      _points = new FloatArray(10000*2,250*4);
    }
  }

  /**
   * Clearing _lastProceedCommand makes processCommand ignore every command until the next move-to.
   */
  public void restart()
  {
    _points.clear();
    _lastProceedCommand = null;
    _cmdToPt = null;
    _cmdCtrlPt = null;
    _lastGeneratedPoint = null;
  }

  public void setPixelSize(float pixelSize)
  {
    _pixelSize = pixelSize;
  }
  
  /**
   * |xyxy| equals segment length times the point's perpendicular distance, divided by the larger
   * squared distance to an endpoint. Point (1, 0.01) against (0,0)-(2,0) gives 0.02 / 1.0001 ≈
   * 0.02 < 0.1, so true; point (1, 0.1) gives 0.198, so false.
   */
  public boolean isCloseToLine(float ptX,float ptY, float x1, float y1, float x2, float y2)
  {
    float  x1x = ptX - x1;
    float  y1y = ptY - y1;
    float  x2x = x2 - ptX;
    float  y2y = y2 - ptY;
    float  xyxy = (x2-x1)*(y1-ptY)-(x1-ptX)*(y2-y1);
    float  l1l1 = x1x*x1x + y1y*y1y;
    float  l2l2 = x2x*x2x + y2y*y2y;
    double dist2 = Math.abs(xyxy)/Math.max((double)l1l1, (double)l2l2);
    
    return dist2<0.1;
  }
  
  public void processCommand(VectorInkCommand cmd, boolean pointsRequired)
  {
    if (_lastProceedCommand == null&&!cmd.isMoveTo())
    {
      return;
    }

    _lastProceedCommand = cmd;

    // Widths and the end point shift every call, so each command draws from the previous command's
    // end.
    _cmdFromWidth = _cmdToWidth;
    _cmdToWidth = cmd._width;

    if (_cmdToPt != null)
    {
      _cmdFromPt = _cmdToPt;
    }

    int rCmdOp = cmd._operation;
    
    switch (rCmdOp)
    {
      case 1: // move to
      {
        // Starting a new subpath drops the last point, so its first point is not spaced against
        // the earlier subpath.
        _lastGeneratedPoint = null;
        _cmdToPt = cmd._pt1;
        _cmdCtrlPt = null;
        break;
      }
      case 2: // line to
      {
        _cmdToPt = cmd._pt1;
        _cmdCtrlPt = null;

        if (pointsRequired)
        {
          generateLinePoints(); 
        }        
        break;
      }
      case 3: // curve to
      {
        _cmdToPt = cmd._pt1;
        _cmdCtrlPt = cmd._pt2;
        if (pointsRequired)
          generateBezierPoints();

        break;
      }
      case 4: // curve to with reflected control point
      {
        if(_cmdToPt==null||_cmdCtrlPt==null)
        {
          Logger.v("============= setLastProceedCommand(): COMMAND_CURVETO_REFLECTED   Wrong Order!!!!!");
          // Resetting makes later commands ignored until a move-to restarts the path.
          _lastProceedCommand = null;
          break;
        }
        // Mirrors the previous control point through the current end point, so the join has a
        // continuous tangent; e.g. end (2,2) and control (1,3) give (3,1).
        float refCtrlX = _cmdToPt.x * 2 - _cmdCtrlPt.x;
        float refCtrlY = _cmdToPt.y * 2 - _cmdCtrlPt.y;
        
        _lastCtrlReflectedPtCalc.set(refCtrlX, refCtrlY);
        
        _cmdToPt = cmd._pt1;
        _cmdCtrlPt = _lastCtrlReflectedPtCalc;

        if (pointsRequired)
          generateBezierPoints();
        break;
      }
      default:
      {
        Logger.v("============= setLastProceedCommand(): unknown vector command!!!!!");
        _lastProceedCommand = null;
      }
    }
  }
}
