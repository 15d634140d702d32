package unnamed;

import static org.lwjgl.opengl.GL11.*;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

// a car facing +x with the groups body, front and rear (the wheels), base at z=0
public final class CarModel extends ObjModel {

    // how far the wheels have turned, in degrees
    private float wheelAngle;

    public CarModel( String name ) throws IOException
    {
        super( name );
    }

    // draws the body in color and the wheels dark, turned a further wheelStep degrees, the front ones
    // steered by steering radians
    public void render( float wheelStep, float steering, Color color )
    {
        wheelAngle = ( wheelAngle + wheelStep ) % 360;
        glPushAttrib( GL_ENABLE_BIT | GL_CURRENT_BIT );
        glDisable( GL_TEXTURE_2D );
        glEnable( GL_DEPTH_TEST );
        glColor3f( color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f );
        draw( groups.get( "body" ) );
        glColor3f( 0.1f, 0.1f, 0.1f );
        drawWheels( groups.get( "front" ), (float) Math.toDegrees( steering ) );
        drawWheels( groups.get( "rear" ), 0 );
        glPopAttrib();
    }

    // turns the wheels about their axle, the y axis through the group's centre, and steers them about z
    private void drawWheels( List<float[]> wheels, float steer )
    {
        float[] min = wheels.get( 0 ).clone(), max = wheels.get( 0 ).clone();
        for ( float[] v : wheels ) {
            for ( int i = 0; i < 3; i++ ) {
                min[i] = Math.min( min[i], v[i] );
                max[i] = Math.max( max[i], v[i] );
            }
        }
        glPushMatrix();
        glTranslatef( ( min[0] + max[0] ) / 2, ( min[1] + max[1] ) / 2, ( min[2] + max[2] ) / 2 );
        glRotatef( steer, 0, 0, 1 );
        glRotatef( wheelAngle, 0, 1, 0 );
        glTranslatef( -( min[0] + max[0] ) / 2, -( min[1] + max[1] ) / 2, -( min[2] + max[2] ) / 2 );
        draw( wheels );
        glPopMatrix();
    }
}
