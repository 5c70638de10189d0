/*
 * Hands out point iterators for a single line-to or curve-to command, set beforehand by setCommand
 * with its start point and start width. In fast mode, one line iterator and one Bézier iterator
 * are built lazily and reused, and both share one CommandPoint output object. The Bézier iterator
 * also gets a 192-float work array. Each iterator() call therefore re-targets and returns the same
 * instance. Outside fast mode a fresh iterator is built per call, and setTol reaches only the
 * cached ones.
 */
package com.evernote.eninkcontrol.model;

import java.util.Iterator;

public class VectorInkCommandPointsEnumerator implements Iterable<CommandPoint>
{
  public static boolean USE_SMART_T = true;
  public static String TAG = "PointsRenderer";
  public static final boolean DEBUG = false;
  public boolean _bEquidistant;
  public float _tol;
  public boolean _bFast;
  public VectorInkCommand _command;
  public PUPointF _startPoint;
  public float _startWidth;
  public EquidistantBezierPointsIterator _eqBezierIterator = null;
  public EquidistantLineToPointsIterator _eqLineIterator = null;
  public float[] _dih;
  public CommandPoint _outPt;
  
  public VectorInkCommandPointsEnumerator(boolean bFast, boolean makeEquidistant, float tol)
  {
    _bEquidistant = makeEquidistant;
    _tol = tol;
    _bFast = bFast;
  }
  
  public final EquidistantBezierPointsIterator getEquidistantBesierIterator()
  {
    if(_eqBezierIterator!=null)
    {
      return _eqBezierIterator;
    }
    else if(_bFast)
    {
      // Allocated once per enumerator; only the cached Bézier iterator receives it.
      _dih = new float[192];
      if(_outPt==null)
        _outPt = new CommandPoint();
      _eqBezierIterator = new EquidistantBezierPointsIterator(_tol, _dih, _outPt);
      return _eqBezierIterator;
    }
    else
    {
      return new EquidistantBezierPointsIterator(_tol, null,null);//todo
    }    
  }

  public final EquidistantLineToPointsIterator getEquidistantLineIterator()
  {
    if(_eqLineIterator!=null)
    {
      return _eqLineIterator;
    }
    else if(_bFast)
    {
      if(_outPt==null)
        _outPt = new CommandPoint();
      _eqLineIterator = new EquidistantLineToPointsIterator(_tol, _outPt);
      return _eqLineIterator;
    }
    else
    {
      return new EquidistantLineToPointsIterator(_tol, null);//todo
    }    
  }
  
  @Override
  public Iterator<CommandPoint> iterator()
  {
    // Returns null, not an empty iterator, when no command is set or the command is neither a
    // line-to nor a curve-to.
    if(_command==null)
    {
      return null;
    }
    
    if(_command.isLineTo())
    {
      EquidistantLineToPointsIterator ptsIterator = getEquidistantLineIterator();
      ptsIterator.setCommand(_startPoint, _command, _startWidth);
      return ptsIterator;
    }
    else if(_command.isCurveTo())
    {
      EquidistantBezierPointsIterator ptsIterator = getEquidistantBesierIterator();
      ptsIterator.setCommand(_startPoint, _command, _startWidth);
      return ptsIterator;
    }
    
    return null;
  }
  
  public void setCommand(PUPointF startPoint, float startWidth, VectorInkCommand newCmd)
  {
    _startPoint = startPoint;
    _startWidth = startWidth;
    _command = newCmd;
  }
  
  public void setTol(float t)
  {
    _tol = t;    
    if(_eqBezierIterator!=null)
    {
      _eqBezierIterator.setTol(t);
    }
    if(_eqLineIterator!=null)
    {
      _eqLineIterator.setTol(t);
    }
  }
}
