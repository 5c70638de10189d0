/*
 * Turns hand-drawn strokes into clean arrow shapes. The tryArrow methods test either one
 * five-vertex shape (tryArrow0) or a main shape paired with a second shape. On success they call
 * makeArrow1, makeArrow2 or makeArrow6, which rewrite a shape's vertex list, and then set its
 * _shapeID and _shapeName. Every test but tryArrow5 checks with areOnSameSide that the two wing
 * ends lie on opposite sides of a tail segment; each then checks distances and the four R2.angle2
 * values at the tip, and takes the wing turn sin as the mean of two angle values with cos =
 * sqrt(1048576 - sin*sin). The make methods place each wing by stepping from the tip back along
 * the shaft by linewidth/arlen of the shaft vector, then turning that point about the tip with
 * R2.Rotate2, once with cos and once with -cos. tryArrow1 and tryArrow3 may invert the main shape
 * before a later check fails, so callers can see it reordered even on a false result.
 */
package com.evernote.eninkcontrol.reco;

public class Arrow implements RiteConstants {

    /**
     * Unpacks the four vertices' _pntX/_pntY; a and b define the line, c and d are the two points
     * compared.
     */
    public static boolean areOnSameSide( Vertex a, Vertex b, Vertex c, Vertex d ) {
        return areOnSameSide( a._pntX, a._pntY, b._pntX, b._pntY, c._pntX, c._pntY, d._pntX, d._pntY );
    }

    // true if c and d lie strictly on the same side of the line ab
    public static boolean areOnSameSide( int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy ) {
        // sign1 is the cross product of (b - a) and (d - a), sign2 that of (b - a) and (c - a);
        // the sign says which side of ab the point is on. Example a=(0,0), b=(10,0), c=(1,1),
        // d=(2,3): sign1 = 10*3 - 2*0 = 30 and sign2 = 1*10 - 1*0 = 10, so the result is true.
        long sign1 = ( bx - ax ) * ( dy - ay ) - ( dx - ax ) * ( by - ay );
        long sign2 = ( cy - ay ) * ( bx - ax ) - ( cx - ax ) * ( by - ay );

        // A zero product means that point lies on ab, and then the result is false, so a point on
        // the line never counts as being on the same side.
        return ( ( sign2 > 0 && sign1 > 0 ) || ( sign2 < 0 && sign1 < 0 ) );
    }

    /**
     * Appends five vertices to arrow: a shaft from p1 to p2 and a two-wing head at p2. Before that
     * it either trims arrow's own last vertices (oldshape null) or replaces arrow's content with
     * all but the last two vertices of oldshape. Appended order is tail (p1), head start (p2),
     * first wing, then tip and second wing, or second wing and tip when isDouble. arlen must be
     * nonzero because it divides the wing offset.
     */
    public static void makeArrow1( Shape oldshape, Shape arrow, Vertex p1, Vertex p2, long arlen, long linewidth, long sin, long cos, boolean isDouble ) {

        Vertex vert = null;
        Vertex headBegin = null, headEnd1 = null;
        Vertex tailEnd1 = null;

        int headPoint1X, headPoint1Y;

        int vIndex;
        int numNewVerts = arrow.getVertNum();

        // The loop below always runs five times whatever numNewVerts is, each time removing the
        // current last vertex; for the five-vertex shape tryArrow0 passes, this empties it, so the
        // five appended vertices replace it.
        if ( oldshape == null ) {
            // drop the last 5 vertices
            int o_numNewSegs = arrow.getVertNum() - 5;

            for ( vIndex = o_numNewSegs; vIndex < numNewVerts; vIndex++ ) {
                arrow.removeVertAt( arrow.getVertNum() - 1 );
            }
        }
        else {
            // Copying stops two short of the end, because the last two vertices of oldshape are
            // replaced by the new tail end at p1 and the head at p2; vert ends as the copy of the
            // last kept vertex, or stays null if nothing is copied.
            arrow._vertexes.clear();
            int vNum = oldshape.getVertNum() - 2;
            for ( vIndex = 0; vIndex < vNum; vIndex++ ) {
                vert = new Vertex();
                vert.copy( oldshape.getVertAt( vIndex ) );
                arrow._vertexes.add( vert );
            }
        }

        // tail end
        tailEnd1 = new Vertex();
        tailEnd1._pntX = p1._pntX;
        tailEnd1._pntY = p1._pntY;
        arrow._vertexes.add( tailEnd1 );

        // Links the tail end back to the last copied vertex; with oldshape null or of two vertices
        // or fewer, nothing was copied and no link is made.
        if ( oldshape != null && oldshape.getVertNum() > 2 ) {
            tailEnd1._vert1 = vert;
        }

        // assemble head
        headBegin = new Vertex();
        headBegin._pntX = p2._pntX;
        headBegin._pntY = p2._pntY;
        arrow._vertexes.add( headBegin );

        // The shaft segment gets arlen as its length argument, while every wing segment below gets
        // linewidth.
        Vertex.connect( tailEnd1, headBegin, 0, arlen );

        // start head
        int dx = p1._pntX - p2._pntX;      // arrow vector
        int dy = p1._pntY - p2._pntY;

        // The wing base point lies on the shaft, moved from p2 toward p1 by the fraction
        // linewidth/arlen. Example p2=(100,0), p1=(0,0), linewidth=20, arlen=100: dx=-100, so X =
        // 100 + (-100*20)/100 = 80.
        headPoint1X = p2._pntX + (int)( ( ( (long)( dx ) ) * linewidth ) / arlen );
        headPoint1Y = p2._pntY + (int)( ( ( (long)( dy ) ) * linewidth ) / arlen );

        headEnd1 = new Vertex();
        headEnd1._pntX = headPoint1X;
        headEnd1._pntY = headPoint1Y;
        arrow._vertexes.add( headEnd1 );
        // Turns the wing about p2 with the given sin and cos; the second wing starts from the same
        // base point but uses -cos, so the two wings differ only by that rotation.
        R2.Rotate2( p2, headEnd1, sin, cos );

        Vertex.connect( headBegin, headEnd1, 0, linewidth );

        // Double form: the path runs first wing, second wing, then back to the tip, so the two
        // wing ends are joined directly; the single form below runs first wing, tip, second wing.
        if ( isDouble ) {

            Vertex tail = new Vertex();
            tail._pntX = headPoint1X;
            tail._pntY = headPoint1Y;
            arrow._vertexes.add( tail );

            R2.Rotate2( p2, tail, sin, -cos );

            Vertex.connect( headEnd1, tail, 0, linewidth );

            Vertex headEnd2 = new Vertex();
            headEnd2._pntX = p2._pntX;
            headEnd2._pntY = p2._pntY;

            arrow._vertexes.add( headEnd2 );

            Vertex.connect( tail, headEnd2, 0, linewidth );
        }
        else {

            Vertex headEnd2 = new Vertex();
            headEnd2._pntX = p2._pntX;
            headEnd2._pntY = p2._pntY;

            arrow._vertexes.add( headEnd2 );

            Vertex.connect( headEnd1, headEnd2, 0, linewidth );

            Vertex tail = new Vertex();
            tail._pntX = headPoint1X;
            tail._pntY = headPoint1Y;
            arrow._vertexes.add( tail );

            R2.Rotate2( p2, tail, sin, -cos );

            Vertex.connect( headEnd2, tail, 0, linewidth );
        }
    }

    /**
     * Rebuilds arrow from scratch, with the head at oldshape vertex 0 and its base set back toward
     * vertex 1, followed by copies of oldshape vertices 1 onward as the tail. oldshape needs at
     * least two vertices and arlen must be nonzero. The result has four head vertices plus
     * getVertNum()-1 tail vertices, e.g. six for a three-vertex oldshape.
     */
    public static void makeArrow2( Shape oldshape, Shape arrow, long arlen, long linewidth, long sin, long cos, boolean isDouble ) {

        int headPoint1X, headPoint1Y;

        arrow._vertexes.clear();

        // the head is built at the first point of the old shape
        Vertex pnt1 = oldshape.getVertAt( 1 );
        Vertex pnt0 = oldshape.getVertAt( 0 );

        int dx = pnt0._pntX - pnt1._pntX;
        int dy = pnt0._pntY - pnt1._pntY;

        // The base point is pnt0 moved toward pnt1 by linewidth/arlen of their difference;
        // pnt0=(100,0), pnt1=(0,0), linewidth=20, arlen=100 give dx=100 and X = 100 - 2000/100 =
        // 80.
        headPoint1X = (int)( pnt0._pntX - ( ( (long)( dx ) ) * linewidth ) / arlen );
        headPoint1Y = (int)( pnt0._pntY - ( ( (long)( dy ) ) * linewidth ) / arlen );

        Vertex pv;
        if ( isDouble ) {
            // start at the tip
            Vertex tip = new Vertex();
            tip._pntX = pnt0._pntX;
            tip._pntY = pnt0._pntY;
            arrow._vertexes.add( tip );

            // first wing
            Vertex wing = new Vertex();
            wing._pntX = headPoint1X;
            wing._pntY = headPoint1Y;
            arrow._vertexes.add( wing );

            Vertex.connect( tip, wing, 0, linewidth );

            R2.Rotate2( pnt0, wing, sin, cos );

            // second wing
            pv = new Vertex();
            pv._pntX = headPoint1X;
            pv._pntY = headPoint1Y;
            arrow._vertexes.add( pv );

            Vertex.connect( wing, pv, 0, linewidth );

            R2.Rotate2( pnt0, pv, sin, -cos );
        }
        else {
            // first wing
            Vertex wing = new Vertex();
            wing._pntX = headPoint1X;
            wing._pntY = headPoint1Y;
            arrow._vertexes.add( wing );
            R2.Rotate2( pnt0, wing, sin, cos );

            // the tip
            Vertex tip = new Vertex();
            tip._pntX = pnt0._pntX;
            tip._pntY = pnt0._pntY;
            arrow._vertexes.add( tip );

            Vertex.connect( wing, tip, 0, linewidth );

            // second wing
            pv = new Vertex();
            pv._pntX = headPoint1X;
            pv._pntY = headPoint1Y;
            arrow._vertexes.add( pv );

            Vertex.connect( tip, pv, 0, linewidth );

            R2.Rotate2( pnt0, pv, sin, -cos );
        }

        // back to the tip, where the tail starts
        Vertex prevVert = new Vertex();
        // A second vertex at the tip ends the head and starts the tail, so the tip appears twice
        // in the list: first and fourth in the double form, second and fourth in the single form.
        prevVert._pntX = pnt0._pntX;
        prevVert._pntY = pnt0._pntY;
        arrow._vertexes.add( prevVert );

        Vertex.connect( pv, prevVert, 0, linewidth );

        int i;

        // copy the rest of the old shape as the tail
        for ( i = 1; i < oldshape.getVertNum(); i++ ) {
            Vertex o_wobj1 = oldshape.getVertAt( i );
            pv = new Vertex();
            pv.copy( o_wobj1 );

            // Tail vertices are linked by setting _vert1/_vert2 directly rather than through
            // Vertex.connect, so no length argument is given for them.
            pv._vert1 = prevVert;
            prevVert._vert2 = pv;

            arrow._vertexes.add( pv );

            prevVert = pv;
        }
    }

    //============================================
    // line + 2 heads
    //============================================
    public static void makeArrow6( Shape oldshape, Shape arrow, Vertex p1, Vertex p2, long arlen, long linewidth, long sin, long cos ) {

        // Empties arrow, copies every vertex of oldshape except the last, then appends three
        // vertices: a wing, the tip at p2 and a second wing. arlen must be nonzero. Unlike
        // makeArrow1 and makeArrow2, the path ends at the second wing and does not return to the
        // tip.
        int headPointX;
        int headPointY;

        Vertex pv;
        Vertex prevVert = null, headEnd = null;
        int i = 0;

        // The count is read once before the loop, so removing the last vertex that many times
        // leaves arrow empty.
        int numNewVerts = arrow.getVertNum();
        for ( i = 0; i < numNewVerts; i++ ) {
            arrow.removeVertAt( arrow.getVertNum() - 1 );
        }

        // prevVert ends as the copy of the last kept vertex, and the first wing is connected to
        // it; when oldshape is null or has one vertex, prevVert stays null.
        if ( oldshape != null ) {
            int numsegs = oldshape.getVertNum() - 1;
            for ( i = 0; i < numsegs; i++ ) {
                prevVert = new Vertex();
                prevVert.copy( oldshape.getVertAt( i ) );
                arrow._vertexes.add( prevVert );
            }
        }

        // Same base-point rule as makeArrow1: p2 moved toward p1 by linewidth/arlen of p1 - p2.
        headPointX = p2._pntX + (int)( ( ( (long)( p1._pntX - p2._pntX ) ) * linewidth ) / arlen );
        headPointY = p2._pntY + (int)( ( ( (long)( p1._pntY - p2._pntY ) ) * linewidth ) / arlen );

        // first wing
        headEnd = new Vertex();
        headEnd._pntX = headPointX;
        headEnd._pntY = headPointY;
        arrow._vertexes.add( headEnd );

        R2.Rotate2( p2, headEnd, sin, cos );

        Vertex.connect( prevVert, headEnd, 0, linewidth );

        // assemble head
        Vertex headBegin = new Vertex();
        headBegin._pntX = p2._pntX;
        headBegin._pntY = p2._pntY;
        arrow._vertexes.add( headBegin );

        Vertex.connect( headEnd, headBegin, 0, linewidth );

        // second wing
        pv = new Vertex();
        pv._pntX = headPointX;
        pv._pntY = headPointY;
        arrow._vertexes.add( pv );

        R2.Rotate2( p2, pv, sin, -cos );

        Vertex.connect( headBegin, pv, 0, linewidth );

    }

    /**
     * Распознавание стрелки типа 1_1, 1_2.
     */
    public static boolean tryArrow0( Shape arrow1 ) {
        // Needs exactly five vertices, read as a=0 and b=1 (the tail segment), c=2 (one wing end),
        // and indices 3 and 4, one of which is the tip and the other the far wing end.
        double[] angle1 = new double[4], angle2 = new double[4];

        Vertex a, b, c, head, last, stop;

        long abLen, abLen1, bcLen, abDist;
        long angle, angle_, dAngle, eps_, epsDir, arlen, dAngle2;

        int side;
        int num;

        if ( ( num = arrow1.getVertNum() ) != 5 )
              return false;

        // Side 0 takes vertex 3 as the tip and 4 as stop; side 1 swaps them and also swaps which
        // stored neighbour lengths (_lenNext or _lenPrev of c and of the stop/tip vertex) act as
        // the two wing lengths.
        for ( side = 0; side < 2; side++ ) {

            a = arrow1.getVertAt( num - 5 );
            b = arrow1.getVertAt( num - 4 );
            if ( a == null || b == null )
                return false;

            c = arrow1.getVertAt( num - 3 );
            head = arrow1.getVertAt( num - 2 );
            last = arrow1.getVertAt( num - 1 );

            if ( side == 0 ) {
                abLen = c._lenNext;
                abLen1 = last._lenPrev;
                stop = last;
            }
            else {
                abLen = c._lenPrev;
                abLen1 = head._lenNext;
                stop = head;
                head = last;
            }

            if ( c == null || head == null )
                return false;

            // the wings must lie on opposite sides of the tail
            if ( areOnSameSide( a, b, c, stop ) )
                continue;

            // The tip must be close to b relative to both wing lengths, and the tail must be at
            // least as long as each. Example abLen=400, abLen1=360: bcLen may be at most min(300,
            // 270) = 270 and abDist must be at least 400.
            bcLen = R2.getShifted( R2.getDist( b, head ) );
            abDist = R2.getShifted( R2.getDist( b, a ) );
            if ( abDist == 0 || bcLen > abLen * 3 / 4 || bcLen > 3 * abLen1 / 4 || abDist < abLen || abDist < abLen1 )
                continue;

            // R2.angle2 fills four values for each wing at the tip, measured against a; a false
            // return skips this side.
            if ( !R2.angle2( angle1, head, a, c ) || !R2.angle2( angle2, head, a, stop ) )
                continue;

            angle = R2.getShifted( angle1[1] );
            angle_ = R2.getShifted( angle1[0] );
            dAngle = R2.getShifted( angle1[3] );
            eps_ = R2.getShifted( angle2[1] );
            epsDir = R2.getShifted( angle2[0] );
            arlen = R2.getShifted( angle2[2] );
            dAngle2 = R2.getShifted( angle2[3] );

            // Both angles must reach 128, their [0] entries must not share a nonzero sign (product
            // above zero), the [3] values must be within a factor two by integer division, and the
            // angles may differ by at most 512. Example dAngle=290, dAngle2=100: 290/100 = 2
            // passes, while 300/100 = 3 fails.
            if ( angle < 128 || eps_ < 128 || angle_ * epsDir > 0 || dAngle / dAngle2 > 2 || dAngle2 / dAngle > 2 || Math.abs( angle - eps_ ) > 512 )
                continue;

            // sin is the mean of the two angles, the shift halving their sum, and 1048576 is 1024
            // squared. Example angle=eps_=600: sin=600, cos = (long)sqrt(688576) = 829. Line width
            // is likewise the mean of dAngle and dAngle2.
            long sin = ( angle + eps_ ) >> 1;
            makeArrow1( null, arrow1, a, head, arlen, ( dAngle + dAngle2 ) >> 1, sin, (long)Math.sqrt( 1048576L - sin * sin ), false );

            // Appending the char gives the name ARR1_1 for side 0 and ARR1_2 for side 1.
            arrow1._shapeID = 4;
            arrow1._shapeName = "ARR1_" + ( ( side == 0 ) ? '1' : '2' );

            return true;
        }

        return false;
    }

    /**
     * Распознавание стрелки типа 1_1.
     * @param mainbal main "balloon"
     */
    public static boolean tryArrow1( Shape mainbal, Shape curbal ) {
        // mainbal is the shaft and needs at least two vertices; curbal is the head stroke and
        // needs exactly three: c and stop are the wing ends, and ph, its middle vertex, is the
        // tip.
        double[] angle1 = new double[4], angle2 = new double[4];

        Vertex a, b, c, ph, stop;

        int numA;

        numA = mainbal.getVertNum() - 1;
        if ( (curbal.getVertNum() != 3) || numA<1 )
            return false;

        a = mainbal.getVertAt(0);
        b = mainbal.getVertAt(numA);
        if (a == null || b == null)
            return false;

        c = curbal.getVertAt(0);
        ph = curbal.getVertAt(1);
        stop = curbal.getVertAt(2);
        if (c == null || stop == null || ph == null)
            return false;

        long abLen, aLen, chLen;
        // abLen and aLen are the tip's distances to mainbal's first and last vertex; chLen, the
        // distance between those two ends, is the scale for both DIV32 ratios.
        abLen = R2.getShifted( R2.getDist(a, ph) );
        aLen = R2.getShifted( R2.getDist(b, ph) );
        chLen = R2.getShifted( R2.getDist(b, a) );

        if ( chLen == 0 )
            return false;

        long abRatio_ = R2.DIV32(abLen, chLen);
        long aRatio_ = R2.DIV32(aLen, chLen);

        // one end of the main line must be near the head
        if ( abRatio_ > 200 && aRatio_ > 200 )
            return false;

        // make the main line end at the head
        if (abLen < aLen) {
            // After this the end nearer the tip is last; the inversion stays in place even if a
            // later check returns false.
            mainbal.invert();
        }

        // a and b are now mainbal's last segment, and the side test and the angles use this
        // segment rather than the end-to-end line.
        a = mainbal.getVertAt(numA - 1);
        b = mainbal.getVertAt(numA);
        if (a == null || b == null)
            return false;

        if ( areOnSameSide(a, b, c, stop ) )
            return false;

        if (!R2.angle2( angle1, ph, a, c ) ||
            !R2.angle2( angle2, ph, a, stop ))
            return false;

        long angle = R2.getShifted( angle1[1] );
        long angle_ = R2.getShifted( angle1[0] );
        long dAngle = R2.getShifted( angle1[3] );
        double pDAngle = angle1[3];

        long eps_ = R2.getShifted( angle2[1] );
        long epsDir = R2.getShifted( angle2[0] );
        long arlen = R2.getShifted( angle2[2] );
        long dAngle2 = R2.getShifted( angle2[3] );

        // Here the [3] ratio is taken in doubles, so the 0.5 to 2.0 bound is applied without
        // truncation; values 2.5 and 1.0 give 2.5 and fail.
        double pDAngle2 = angle2[3];
        double ratio = pDAngle / pDAngle2;

        if ( angle < 128 || eps_ < 128 || angle_ * epsDir > 0 || ratio > 2.0 || ratio < 0.5 || Math.abs( angle - eps_ ) > 512 )
            return false;

        // sin and cos are formed as in tryArrow0.
        long sinAB = ( angle + eps_ ) >> 1;
        long cosAB = (long)Math.sqrt( 1048576L - sinAB * sinAB );

        // make arrow
        makeArrow1( mainbal, curbal, a, ph, arlen, ( dAngle + dAngle2 ) >> 1, sinAB, cosAB, false );

        // curbal now holds mainbal's vertices up to the one before a, a fresh vertex at a, and a
        // head with its tip at ph, so ph takes the place of mainbal's last vertex.
        curbal._shapeID = 4;
        curbal._shapeName = "ARR1_1";

        return true;
    }

    /**
     * Recognition of arrow type 2_1.
     * @param pBaloon main balloon
     * @param pSubBaloon sub balloon
     */
    public static boolean tryArrow2( Shape pBaloon, Shape pSubBaloon ) {
        // Uses pBaloon vertices 1 and 0 as the tail segment, with b at index 0 as the end where
        // the tip is expected, and pSubBaloon's three vertices as wing c, tip ph and wing stop. On
        // success makeArrow2 rebuilds pSubBaloon with its head at pBaloon vertex 0.
        double[] angle1 = new double[4], angle2 = new double[4];

        Vertex a=null, b=null, c=null, ph=null, stop=null;

        pBaloon.getVertNum();

        if ( pSubBaloon.getVertNum() != 3 )
            return false;

        // select extremums of the main balloon
        a = pBaloon.getVertAt(1);
        b = pBaloon.getVertAt(0);
        if (a == null || b == null)
            return false;

        c = pSubBaloon.getVertAt(0);
        ph = pSubBaloon.getVertAt(1);
        stop = pSubBaloon.getVertAt(2);
        if (c == null || stop == null || ph == null)
            return false;

        if (areOnSameSide( a, b, c, stop )) {
            return false; // from the same side
        }

        long bcLen = R2.getShifted( R2.getDist(b, ph) );

        // b-a distance
        long abLen = R2.getShifted( R2.getDist(b, a) );

        if ( abLen == 0 )
            return false;

        // The tip must be near b both absolutely (bcLen at most 46000 after getShifted) and
        // relative to the segment length (DIV32 ratio at most 220).
        long ratio = R2.DIV32(bcLen, abLen);

        if ( bcLen > 46000 || ratio > 220 )
            return false;

        if (!R2.angle2( angle1, ph, a, c ) ||
            !R2.angle2( angle2, ph, a, stop ))
            return false;

        long angle = R2.getShifted( angle1[1] );
        long angle_ = R2.getShifted( angle1[0] );
        long dAngle = R2.getShifted( angle1[3] );

        long eps_ = R2.getShifted( angle2[1] );
        long epsDir = R2.getShifted( angle2[0] );
        long arlen = R2.getShifted( angle2[2] );
        long dAngle2 = R2.getShifted( angle2[3] );

        // Unlike tryArrow0 and tryArrow1, the [3] values are compared by absolute difference,
        // which may be at most 32000.
        if ( angle < 128 || eps_ < 128 || angle_ * epsDir > 0 || Math.abs( dAngle - dAngle2 ) > 32000 || Math.abs( angle - eps_ ) > 512 )
            return false;

        long sinAB = ( angle + eps_ ) >> 1;
        long cosAB = (long)Math.sqrt( 1048576L - sinAB * sinAB );

        // make arrow
        makeArrow2( pBaloon, pSubBaloon, arlen, ( dAngle + dAngle2 ) >> 1, sinAB, cosAB, false );
        // ID 5 marks the makeArrow2 forms, while the other tests use 4.
        pSubBaloon._shapeID = 5;
        pSubBaloon._shapeName = "ARR2_x1";

        return true;
    }

    /**
     * Распознавание стрелки типа 1_2.
     */
    public static boolean tryArrow3( Shape pBaloon, Shape pSubBaloon ) {
        // pSubBaloon must have four vertices, but only indices 0 to 2 take part: each pass picks
        // one as tip ph, the next (mod 3) as c, and the remaining one as stop. A null vertex, a
        // same-side result or a zero chord returns false at once; the other failures move to the
        // next pass.
        int numA;

        Vertex a=null, b=null, c=null, ph=null, stop=null;
        int i;
        double[] angle1 = new double[4], angle2 = new double[4];

        numA = pBaloon.getVertNum();
        if ( pSubBaloon.getVertNum() != 4 )
            return false;

        // select extremums of the main balloon
        a = pBaloon.getVertAt(0);
        b = pBaloon.getVertAt(numA - 1);
        if (a == null || b == null)
            return false;

        // try each vertex of the sub balloon as the head
        for (i = 0; i < 3; i++) {
            c = pSubBaloon.getVertAt((i + 1) % 3);
            ph = pSubBaloon.getVertAt(i);
            stop = pSubBaloon.getVertAt((i + 2) % 3);
            if (c == null || stop == null || ph == null)
                return false;

            // A same-side result ends the whole search rather than trying the next tip.
            if (areOnSameSide( a, b, c, stop ))
                return false; // from the same side

            long abLen, aLen, chLen;

            abLen = R2.getShifted( R2.getDist(a, ph) );
            aLen = R2.getShifted( R2.getDist(b, ph) );
            chLen = R2.getShifted( R2.getDist(b, a) );

            if (chLen == 0)
                return false;

            long abRatio_ = R2.DIV32(abLen, chLen);
            long aRatio_  = R2.DIV32(aLen, chLen);

            // one end of the main line must be near the head
            if (!((abLen <= 46000 && abRatio_ <= 220) || (aLen <= 46000 && aRatio_ <= 220)))
                continue;

            // make the main line end at the head
            if (abLen < aLen)
            {
                // The inversion happens before the angle test, so pBaloon stays reordered if this
                // pass then fails.
                pBaloon.invert();
            }

            // a and b are reassigned to the last segment and never reset, so later passes measure
            // sides and distances against this segment instead of the end-to-end line.
            a = pBaloon.getVertAt(numA - 2);
            b = pBaloon.getVertAt(numA - 1);
            if (a == null || b == null)
                return false;

            if (!R2.angle2( angle1, ph, a, c ) ||
                !R2.angle2( angle2, ph, a, stop ))
                continue;

            long angle = R2.getShifted( angle1[1] );
            long angle_ = R2.getShifted( angle1[0] );
            long dAngle = R2.getShifted( angle1[3] );

            long eps_ = R2.getShifted( angle2[1] );
            long epsDir = R2.getShifted( angle2[0] );
            long arlen = R2.getShifted( angle2[2] );
            long dAngle2 = R2.getShifted( angle2[3] );

            if ( angle < 128 || eps_ < 128 || angle_ * epsDir > 0 || Math.abs( dAngle - dAngle2 ) > 32000 || Math.abs( angle - eps_ ) > 512 )
                continue;

            long sinAB = ( angle + eps_ ) >> 1;
            long cosAB = (long)Math.sqrt( 1048576L - sinAB * sinAB );

            // make arrow
            makeArrow1( pBaloon, pSubBaloon, a, ph, arlen, ( dAngle + dAngle2 ) >> 1, sinAB, cosAB, true );

            // isDouble was true above, so the head joins its two wing ends directly.
            pSubBaloon._shapeID = 4;
            pSubBaloon._shapeName = "ARR1_2";

            return true;
        }

        return false;
    }

    /**
     * Распознавание стрелки типа 2_2.
     * @param bal
     * @param arrow
     * @return
     */
    public static boolean tryArrow4( Shape bal, Shape arrow ) {

        // Runs the same three-pass tip search as tryArrow3, but with the tail fixed at bal
        // vertices 1 and 0 as in tryArrow2. On success makeArrow2 builds a double head at bal
        // vertex 0. A null vertex or a same-side result returns false; the other failures try the
        // next pass.
        Vertex a=null, b=null;
        int i;
        double[] angle1 = new double[4], angle2 = new double[4];
        Vertex c=null, ph=null, stop=null;

        bal.getVertNum();
        if ( arrow.getVertNum() != 4 )
            return false;

        // select extremums of the main balloon
        a = bal.getVertAt(1);
        b = bal.getVertAt(0);
        if (a == null || b == null)
            return false;

        // try each vertex of the sub balloon as the head
        for (i = 0; i < 3; i++) {

            c = arrow.getVertAt((i + 1) % 3);
            ph = arrow.getVertAt(i);
            stop = arrow.getVertAt((i + 2) % 3);

            if (c == null || stop == null || ph == null)
                return false;

            if (areOnSameSide( a, b, c, stop ))
            {
                return false; // from the same side
            }

            long bcLen = R2.getShifted( R2.getDist(b, ph) );
            long abLen = R2.getShifted( R2.getDist(b, a) );

            // abLen depends only on a and b, which stay the same in every pass, and a zero value
            // leads to continue here, while tryArrow2 returns false.
            if (abLen == 0)
                continue;

            long ratio = R2.DIV32(bcLen, abLen);

            if (bcLen > 46000 || ratio > 220) {

                continue;
            }

            if (!R2.angle2( angle1, ph, a, c ) ||
                !R2.angle2( angle2, ph, a, stop ))
                continue;

            long angle = R2.getShifted( angle1[1] );
            long angle_ = R2.getShifted( angle1[0] );
            long dAngle = R2.getShifted( angle1[3] );

            long eps_ = R2.getShifted( angle2[1] );
            long epsDir = R2.getShifted( angle2[0] );
            long arlen = R2.getShifted( angle2[2] );
            long dAngle2 = R2.getShifted( angle2[3] );

            if ( angle < 128 || eps_ < 128 || angle_ * epsDir > 0 || Math.abs( dAngle - dAngle2 ) > 32000 || Math.abs( angle - eps_ ) > 512 ) {

                continue;
            }

            long sinAB = ( angle + eps_ ) >> 1;
            long cosAB = (long)Math.sqrt( 1048576L - sinAB * sinAB );

            // make arrow
            makeArrow2( bal, arrow, arlen, ( dAngle + dAngle2 ) >> 1, sinAB, cosAB, true );

            arrow._shapeID = 5;
            arrow._shapeName = "ARR2_x2";

            return true;
        }

        // not found
        return false;
    }

    /**
     * Recognition of an arrow drawn as a main line with the head at one end
     * and a separate two-point stroke.
     */
    public static boolean tryArrow5( Shape mainbal, Shape curbal ) {
        // mainbal is a polyline of at least three vertices: its shorter end segment serves as one
        // wing, and the segment next to it as the shaft. curbal is a two-vertex stroke that serves
        // as the other wing. On success curbal is rebuilt by makeArrow6 from mainbal plus a fresh
        // head.
        double[] angle1 = new double[4], angle2 = new double[4];
        Vertex a, b, next, end, stop;
        int bSide;
        Vertex centreVertex;

        int numA = mainbal.getVertNum();
        int numB = curbal.getVertNum();

        if ( (numB != 2) || (numA<3) )
            return false;

        a = curbal.getVertAt(0);
        b = curbal.getVertAt(1);
        if (a == null || b == null)
            return false;

        long dAdjLen1 = curbal.getAjacentDist(0); // length of the stroke
        long depth20 = mainbal.getAjacentDist(0); // first side of the main line
        int lastSide = numA - 2;
        long depthNum = mainbal.getAjacentDist(lastSide); // last side of the main line
        long dAdjLen0;
        long dAdjCenter;

        // the head is at the end with the shorter side
        bSide = depth20 < depthNum ? 1 : 0;

        // bSide 1 means the first segment is strictly shorter, so the tip is vertex 1, the shaft
        // runs toward vertex 2 and vertex 0 is the wing end; on a tie bSide is 0 and the tip is
        // vertex numA-2.
        if ( bSide != 0 ) {
            dAdjCenter = mainbal.getAjacentDist(1);
            centreVertex = mainbal.getVertAt(1);
            next = mainbal.getVertAt(2);
            end = mainbal.getVertAt(0);
            if (centreVertex == null || next == null || end == null)
                return false;
            dAdjLen0 = depth20;
        }
        else {
            // prevSide = numA-3 is both the index of next and the argument used for the shaft
            // length.
            int prevSide = numA - 3;
            dAdjCenter = mainbal.getAjacentDist(prevSide);
            centreVertex = mainbal.getVertAt(lastSide);
            next = mainbal.getVertAt(prevSide);
            end = mainbal.getVertAt(numA - 1);
            if (centreVertex == null || next == null || end == null)
                return false;
            dAdjLen0 = depthNum;
        }

        // Zero lengths are rejected here, before they enter the DIV32 ratios below.
        if ( (dAdjLen0 == 0) || (dAdjLen1 == 0) || (dAdjCenter == 0) ) {
            return false;
        }

        // both wings must have about the same length
        long dAdjAvgDiff = Math.abs(dAdjLen0 - dAdjLen1);
        // dAverLen is the sum of the two wing lengths, not their mean; it is halved later for
        // linewidth.
        long dAverLen = dAdjLen0 + dAdjLen1;
        if ( R2.DIV32(dAdjAvgDiff, dAverLen) > 256 )
            return false;

        // Neither wing may be long relative to the shaft length dAdjCenter.
        if  ( R2.DIV32(dAdjLen0, dAdjCenter) > 600 || R2.DIV32(dAdjLen1, dAdjCenter) > 600 ) {
            return false;
        }

        long distA = R2.getShifted( R2.getDist(centreVertex, a) );
        long distB = R2.getShifted( R2.getDist(centreVertex, b) );
        long divA = R2.DIV32(distA, dAdjCenter);
        long divB = R2.DIV32(distB, dAdjCenter);

        // one end of the stroke must be near the head
        if ( !((distA <= 46000 && divA <= 220) || (distB <= 46000 && divB <= 220)) )
            return false;

        // The farther stroke end becomes stop, the wing end used for the angle; equal distances
        // pick b.
        stop = distB >= distA ? b : a;

        if (!R2.angle2( angle1, centreVertex, next, end ) ||
            !R2.angle2( angle2, centreVertex, next, stop ))
            return false;

        long angle = R2.getShifted( angle1[1] );
        long angle_ = R2.getShifted( angle1[0] );
        // The [3] results are computed and then dropped, so this test has no width-ratio check.
        R2.getShifted( angle1[3] );

        long eps_ = R2.getShifted( angle2[1] );
        long epsDir = R2.getShifted( angle2[0] );
        long arlen = R2.getShifted( angle2[2] );
        R2.getShifted( angle2[3] );

        // Only the size and sign checks apply here; unlike the other tests, there is no bound on
        // the difference between the two angles.
        if ( angle < 128 || eps_ < 128 || angle_ * epsDir > 0 ) {

            return false;
        }

        // Line width is the mean wing length; lengths 40 and 50 give 90 >> 1 = 45.
        long linewidth = dAverLen >> 1;

        long sinAB = ( angle + eps_ ) >> 1;
        long cosAB = (long)Math.sqrt( 1048576L - sinAB * sinAB );

        if ( bSide != 0 ) {
            // makeArrow6 leaves out mainbal's last vertex and puts the tip at centreVertex; with
            // bSide 0 the wing end is already last, and with bSide 1 mainbal is inverted first.
            mainbal.invert();
        }

        // make arrow
        makeArrow6( mainbal, curbal, next, centreVertex, arlen, linewidth, sinAB, cosAB );
        // The result gets the name ARR1_1, the same one tryArrow1 gives.
        curbal._shapeID = 4;
        curbal._shapeName = "ARR1_1";

        return true;
    }

}
