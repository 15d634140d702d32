/*
 * Tests ear clipping on integer polygons: triangulate must return n-2 triangles whose absolute
 * areas add up to the polygon's, taken as a fan of signed areas from point 0.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Polygon;

import org.junit.Test;

public class TextRendererTest {

    // n-2 triangles whose areas add up to the polygon's
    private static void assertTriangulated( int... xy )
    {
        Polygon p = new Polygon();
        for ( int i = 0; i < xy.length; i += 2 )
            p.addPoint( xy[i], xy[i + 1] );
        int[] t = TextRenderer.triangulate( p );
        assertEquals( 3 * ( p.npoints - 2 ), t.length );
        long sum = 0, area = 0;
        for ( int i = 0; i < t.length; i += 3 )
            sum += Math.abs( twiceArea( p, t[i], t[i + 1], t[i + 2] ) );
        for ( int i = 1; i + 1 < p.npoints; i++ )
            area += twiceArea( p, 0, i, i + 1 );
        assertEquals( Math.abs( area ), sum );
    }

    private static long twiceArea( Polygon p, int a, int b, int c )
    {
        return (long) ( p.xpoints[b] - p.xpoints[a] ) * ( p.ypoints[c] - p.ypoints[a] )
                - (long) ( p.ypoints[b] - p.ypoints[a] ) * ( p.xpoints[c] - p.xpoints[a] );
    }

    @Test
    public void concavePolygonInBothWindings()
    {
        // A 30 by 30 U with a notch 10 wide, twice-area 1400, counter-clockwise with y up; the
        // next line walks the same U the other way.
        assertTriangulated( 0, 0, 30, 0, 30, 30, 20, 30, 20, 10, 10, 10, 10, 30, 0, 30 );
        assertTriangulated( 0, 30, 10, 30, 10, 10, 20, 10, 20, 30, 30, 30, 30, 0, 0, 0 );
    }

    @Test
    public void collinearPointsDoNotStall()
    {
        // An L of twice-area 600 whose points 10, 0 and 0, 10 lie on straight edges and so form
        // zero-area ears.
        assertTriangulated( 0, 0, 10, 0, 20, 0, 20, 10, 10, 10, 10, 20, 0, 20, 0, 10 );
    }
}
