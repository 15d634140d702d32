package unnamed;

import static org.lwjgl.opengl.GL11.*;

import java.io.IOException;
import java.util.List;

// the checkpoint cone: radius 0.5 and height 1, base at z=0
public final class ConeModel extends ObjModel {

    public ConeModel( String name ) throws IOException
    {
        super( name );
    }

    // draws all faces untextured in the current colour
    public void render()
    {
        glPushAttrib( GL_ENABLE_BIT );
        glDisable( GL_TEXTURE_2D );
        glEnable( GL_DEPTH_TEST );
        for ( List<float[]> group : groups.values() )
            draw( group );
        glPopAttrib();
    }
}
