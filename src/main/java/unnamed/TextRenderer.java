package unnamed;

import static org.lwjgl.opengl.GL11.*;

import java.awt.Polygon;
import java.util.ArrayList;
import java.util.List;

// draws text from a bitmap font of 16 by 16 ISO-8859-1 cells; also triangulates polygons
public final class TextRenderer {

    // width of a font cell over its height, and so the advance per character
    private static final float ADVANCE = 0.625f;

    private Texture font;

    public TextRenderer( String name )
    {
        font = new Texture( name + ".png", 4 );
    }

    // one quad per character, size high, its bottom at y, in the current colour
    public void drawText( float x, float y, float z, float size, String text )
    {
        glBindTexture( GL_TEXTURE_2D, font.getId() );
        glBegin( GL_QUADS );
        for ( int i = 0; i < text.length(); i++ ) {
            int c = text.charAt( i );
            float s = ( c % 16 ) / 16f;
            // cell rows count from the top of the image, where t is 1
            float t = 1 - ( c / 16 + 1 ) / 16f;
            float left = x + i * size * ADVANCE;
            glTexCoord2f( s, t );
            glVertex3f( left, y, z );
            glTexCoord2f( s + 1 / 16f, t );
            glVertex3f( left + size * ADVANCE, y, z );
            glTexCoord2f( s + 1 / 16f, t + 1 / 16f );
            glVertex3f( left + size * ADVANCE, y + size, z );
            glTexCoord2f( s, t + 1 / 16f );
            glVertex3f( left, y + size, z );
        }
        glEnd();
    }

    public void drawCentered( float x, float y, float z, float size, String text )
    {
        drawText( x - text.length() * size * ADVANCE / 2, y, z, size, text );
    }

    // ear clipping of a simple polygon in either winding; three point indices per triangle
    public static int[] triangulate( Polygon p )
    {
        long area = 0;
        List<Integer> left = new ArrayList<>();
        for ( int i = 0; i < p.npoints; i++ ) {
            left.add( i );
            area += cross( p, 0, i, ( i + 1 ) % p.npoints );
        }
        long sign = area < 0 ? -1 : 1;

        int[] indices = new int[3 * Math.max( p.npoints - 2, 0 )];
        int count = 0;
        for ( int i = 0, misses = 0; left.size() >= 3; ) {
            int n = left.size();
            i %= n;
            int a = left.get( ( i + n - 1 ) % n ), b = left.get( i ), c = left.get( ( i + 1 ) % n );
            // a whole round without an ear means the polygon is not simple; clip anyway so it ends
            if ( n == 3 || isEar( p, left, a, b, c, sign ) || misses > n ) {
                indices[count++] = a;
                indices[count++] = b;
                indices[count++] = c;
                left.remove( i );
                misses = 0;
            }
            else {
                i++;
                misses++;
            }
        }
        return indices;
    }

    private static boolean isEar( Polygon p, List<Integer> left, int a, int b, int c, long sign )
    {
        long turn = cross( p, a, b, c ) * sign;
        // a collinear point cuts off a triangle of no area
        if ( turn <= 0 )
            return turn == 0;
        for ( int d : left ) {
            if ( d != a && d != b && d != c && cross( p, a, b, d ) * sign >= 0 && cross( p, b, c, d ) * sign >= 0
                    && cross( p, c, a, d ) * sign >= 0 )
                return false;
        }
        return true;
    }

    // twice the signed area of the triangle a, b, c; positive when counter-clockwise
    private static long cross( Polygon p, int a, int b, int c )
    {
        return (long) ( p.xpoints[b] - p.xpoints[a] ) * ( p.ypoints[c] - p.ypoints[a] )
                - (long) ( p.ypoints[b] - p.ypoints[a] ) * ( p.xpoints[c] - p.xpoints[a] );
    }
}
