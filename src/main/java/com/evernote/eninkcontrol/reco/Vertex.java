package com.evernote.eninkcontrol.reco;

/**
 * A stroke point linked to a previous (_vert1) and a next (_vert2) neighbour.
 */
public class Vertex implements RiteConstants {
	public static final int TMP_VERT_SCORE = -1;
	public int _pntX; // x coordinate of the point
	public int _pntY; // y -- || --
	public int _appX; // x coordinate of approximation
	public int _appY; // y -- || --
	public long _len; // distance to the prev. approximation
	public long _lenPrev; // distance to the first neighbor
	public long _lenNext; // distance to the second neighbor
	public int _idxInStroke; // vertex number in the stroke
	public int _score;
	public int _score1; // quality of the prev. approximation
	public int _score2; // quality of the next approximation

	public Vertex _vert1; // first neighbor
	public Vertex _vert2; // second neighbor

	public long _cos;
	public long _sin;
	
	// connects two vertices
	public static void connect(final Vertex p1, final Vertex p2, final int score,
	      final long len) {
		p1._vert2 = p2;
		p1._score2 = score;
		p1._lenNext = len;

		p2._vert1 = p1;
		p2._score1 = score;
		p2._lenPrev = len;
	}

	// distance between the points, scaled by 1024
	public static long findDist(final Vertex p1, final Vertex p2) {
	  int dx = p1._pntX - p2._pntX;
	  int dy = p1._pntY - p2._pntY;
	  long rv = (long) (Math.sqrt((double) (dy * dy + dx * dx)) + 0.5);
	  rv <<= 10;
	  
	  return rv;	
	}
	
	/**
	 * The neighbour links _vert1 and _vert2 are not copied, so a createCopy result starts
	 * unlinked.
	 */
	public void copy(final Vertex v) {
	  _pntX = v._pntX;
	  _pntY = v._pntY;
	  _appX = v._appX;
	  _appY = v._appY;
	  _len = v._len;

	  _lenPrev = v._lenPrev;
	  _lenNext = v._lenNext;

	  _idxInStroke = v._idxInStroke;
	  _score = v._score;
	  _score1 = v._score1;
	  _score2 = v._score2;

	  _cos = v._cos;
	  _sin = v._sin;	  
	}
	 
  public Vertex createCopy() {
    final Vertex rv = new Vertex();
    rv.copy(this);
    return rv;
  }
	
	/**
	 * Swaps the previous and next sides. _len, _cos and _sin are left unchanged.
	 */
	public void invert() {
	  final Vertex oVert1 = _vert1;
	  _vert1 = _vert2;
	  _vert2 = oVert1;
	  
	  final int oScore1 = _score1;
	  _score1 = _score2;
	  _score2 = oScore1;
	  
	  final long oLen1 = _lenPrev;
	  _lenPrev = _lenNext;
	  _lenNext = oLen1;
	}
	
	/**
	 * id is a point index into the stroke's packed x,y array.
	 */
	public void setPos(final Stroke stroke, final int id) {
	  _idxInStroke = id;
	  _pntX = stroke._points[id * 2];
	  _pntY = stroke._points[id * 2 + 1];
	}
}
