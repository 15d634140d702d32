/*
 * Parses an OBJ file from the classpath root into flat triangle lists keyed by group name, in the
 * order groups first appear. Faces before any g line land in the group keyed by the empty string.
 * Subclasses fetch groups by name and hand them to draw, which sends them inside one glBegin and
 * glEnd pair.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// a Wavefront OBJ resource read into triangles, one list of vertices per named group
class ObjModel {

    protected Map<String, List<float[]>> groups = new LinkedHashMap<>();

    ObjModel( String name ) throws IOException
    {
        // A missing resource surfaces as FileNotFoundException carrying the name.
        InputStream in = ObjModel.class.getResourceAsStream( "/" + name );
        if ( in == null )
            throw new FileNotFoundException( name );
        // Vertex indices count across the whole file, so this list is kept through every group
        // switch.
        List<float[]> vertices = new ArrayList<>();
        List<float[]> group = new ArrayList<>();
        groups.put( "", group );
        try ( BufferedReader reader = new BufferedReader( new InputStreamReader( in ) ) ) {
            for ( String line; ( line = reader.readLine() ) != null; ) {
                String[] v = line.trim().split( "\\s+" );
                if ( v[0].equals( "v" ) )
                    vertices.add( new float[] { Float.parseFloat( v[1] ), Float.parseFloat( v[2] ), Float.parseFloat( v[3] ) } );
                else if ( v[0].equals( "g" ) )
                    group = groups.computeIfAbsent( v[1], k -> new ArrayList<>() );
                else if ( v[0].equals( "f" ) ) {
                    // fans the face into triangles; indices count from 1 and may carry /texture/normal
                    for ( int i = 3; i < v.length; i++ ) {
                        // A face 1 2 3 4 gives the triangles 1 2 3 and 1 3 4, each as three vertex
                        // arrays.
                        for ( String corner : new String[] { v[1], v[i - 1], v[i] } )
                            group.add( vertices.get( Integer.parseInt( corner.split( "/" )[0] ) - 1 ) );
                    }
                }
            }
        }
    }

    // draws a group's triangles in the current colour
    protected void draw( List<float[]> triangles )
    {
        glBegin( GL_TRIANGLES );
        // Every three entries form one triangle.
        for ( float[] v : triangles )
            glVertex3f( v[0], v[1], v[2] );
        glEnd();
    }
}
