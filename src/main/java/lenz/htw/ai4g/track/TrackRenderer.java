/*
 * Renders a top-down racing view with fixed-function OpenGL. The constructor loads textures, the
 * car and cone models and a text renderer, triangulates the wall and kerb polygons, and builds an
 * inset outline for each track border. Every draw method then reads the shared Track and the car
 * list each time it is called, so changes to either show up on the next frame. drawScene,
 * drawTrack, drawCar and drawCarLabel draw in track coordinates. drawHud, drawRacingLine and
 * drawPodium call glLoadIdentity and draw in screen space. A draw method may leave GL state (depth
 * test, blending, alpha test, texturing) changed for the next one.
 */
package lenz.htw.ai4g.track;

import static org.lwjgl.opengl.GL11.*;

import java.awt.Point;
import java.awt.Polygon;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.opengl.GL20;

import lenz.htw.ai4g.ai.CarState;
import unnamed.CarModel;
import unnamed.ConeModel;
import unnamed.DriverNames;
import unnamed.TextRenderer;
import unnamed.Texture;

// draws track, cars and HUD 
public final class TrackRenderer {

    public Track track;

    /**
     * Read-only here; elements are cast to CarState, and the list order sets the HUD row order and
     * how lap numbers group.
     */
    private List cars;

    /**
     * Right edge of the screen-space x range; the HUD panel and the minimap are placed relative to
     * it.
     */
    private float aspect;

    /**
     * Inset copies of track.borders, one per border in the same order, with coordinates stored
     * multiplied by 100 so sub-unit offsets survive the int Polygon.
     */
    private Polygon[] polygons;

    /**
     * Triangle index arrays, where entry j triangulates polygons[j]; it is filled by buildOutlines
     * and must stay aligned with it.
     */
    private List triangleIndices = new ArrayList();

    /**
     * Entry j triangulates track.walls[j]; drawScene relies on this alignment.
     */
    private List wallIndices = new ArrayList();

    private List kerbIndices = new ArrayList();

    private Texture textureGround;

    private Texture textureExplosions;

    private CarModel carModel;

    private ConeModel coneModel;

    private Texture goldTexture;

    private Texture silverTexture;

    private Texture bronzeTexture;

    private Shaders trackShaders;

    private TextRenderer textRenderer;

    public TrackRenderer( Track track, List cars, float aspect )
    {
        this.track = track;
        this.cars = cars;
        this.aspect = aspect;

        textureGround = new Texture( "ground.png", 6 );

        trackShaders = new Shaders();

        goldTexture = new Texture( "gold.png" );
        silverTexture = new Texture( "silver.png" );
        bronzeTexture = new Texture( "bronze.png" );

        textureExplosions = new Texture( "exp2_0.png" );

        // Must run before the first draw, since drawTrack and drawRacingLine index polygons and
        // triangleIndices.
        buildOutlines();

        if ( track.walls != null ) {
            for ( Polygon p : track.walls )
                wallIndices.add( TextRenderer.triangulate( p ) );
        }

        if ( track.kerbs != null ) {
            for ( Polygon p : track.kerbs )
                kerbIndices.add( TextRenderer.triangulate( p ) );
        }

        try {
        	carModel = new CarModel( "car.obj" );
        }
        catch ( IOException e ) {
            // A missing or unreadable model becomes an unchecked exception, so a renderer is never
            // built without its models.
            throw new RuntimeException( "Unable to load car model", e );
        }

        try {
        	coneModel = new ConeModel( "cone.obj" );
        }
        catch ( IOException e ) {
            throw new RuntimeException( "Unable to load checkpoint model", e );
        }

        textRenderer = new TextRenderer( "font" );
    }

    // draw race track and checkpoint cones without any cars
    public final void drawTrack()
    {
        glDisable( GL_TEXTURE_2D );

        glBegin( GL_TRIANGLES );
        glColor3f( 0, 0, 1 );
        // Filled inset area at z=1; dividing by 100 undoes the precision scaling from
        // buildOutlines.
        for ( int j = 0; j < polygons.length; j++ ) {
            int[] indices = (int[]) triangleIndices.get( j );
            for ( int i = 0; i < indices.length; i++ ) {
                glVertex3f( polygons[j].xpoints[indices[i]] / 100f, polygons[j].ypoints[indices[i]] / 100f, 1 );
            }
        }
        glEnd();

        int j = 0;
        for ( Polygon p : track.getBorders() ) {
            // Each strip joins an inset outline vertex at z=1 to its original border vertex at
            // z=0, which forms a sloped edge between them; border j pairs with polygons[j] because
            // both come from the same array order.
            glBegin( GL_QUAD_STRIP );
            for ( int i = 0; i < p.npoints; i++ ) {
                glColor3f( 1, 0, 1 );
                glVertex3f( polygons[j].xpoints[i] / 100f, polygons[j].ypoints[i] / 100f, 1 );
                glColor3f( 0.5f, 0, 0.5f );
                glVertex3i( p.xpoints[i], p.ypoints[i], 0 );
            }
            // Repeating the first pair closes the strip back to its starting vertices.
            glColor3f( 1, 0, 1 );
            glVertex3f( polygons[j].xpoints[0] / 100f, polygons[j].ypoints[0] / 100f, 1 );
            glColor3f( 0.5f, 0, 0.5f );
            glVertex3i( p.xpoints[0], p.ypoints[0], 0 );

            glEnd();
            j++;
        }

        glEnable( GL_TEXTURE_2D );

        glColor3f( 1, 1, 1 );
        for ( Point r : track.checkpoints ) {
            glPushMatrix();
            glTranslatef( r.x, r.y, 0 );
            glScalef( 11, 11, 1.65f );
            coneModel.render();
            glPopMatrix();
        }
    }

    public final void drawScene( final int time )
    {
        glColor3f( 1, 1, 1 );
        glPushMatrix();
        glTranslatef( 0, 0, -0.001f ); // prevent z-buffer issues
        glBindTexture( GL_TEXTURE_2D, textureGround.getId() );
        glBegin( GL_QUADS );
        // The texture repeats 20 times per 1000 units; a 1000-unit-high track gets t coordinates
        // from 0 to 20.
        glTexCoord2f( 0, 20 * track.getHeight() / 1000.0f );
        glVertex2i( 0, track.getHeight() );
        glTexCoord2f( 0, 0 );
        glVertex2i( 0, 0 );
        glTexCoord2f( 20 * track.getWidth() / 1000.0f, 0 );
        glVertex2i( track.getWidth(), 0 );
        glTexCoord2f( 20 * track.getWidth() / 1000.0f, 20 * track.getHeight() / 1000.0f );
        glVertex2i( track.getWidth(), track.getHeight() );
        glEnd();
        glPopMatrix();

        // Walls and kerbs are flat at z=0 and drawn blended and untextured; depth test and
        // texturing are left off when this method returns.
        glDisable( GL_DEPTH_TEST );
        glDisable( GL_TEXTURE_2D );
        glEnable( GL_BLEND );

        if ( track.walls != null ) {
            trackShaders.useWallShader( time );
            glBegin( GL_TRIANGLES );
            for ( int j = 0; j < track.walls.length; j++ ) {
                int[] indices = (int[]) wallIndices.get( j );
                for ( int i = 0; i < indices.length; i++ ) {
                    glVertex3f( track.walls[j].xpoints[indices[i]], track.walls[j].ypoints[indices[i]], 0 );
                }
            }
            glEnd();
        }

        if ( track.kerbs != null ) {
            trackShaders.useKerbShader( time );
            glBegin( GL_TRIANGLES );
            for ( int j = 0; j < track.kerbs.length; j++ ) {
                int[] indices = (int[]) kerbIndices.get( j );
                for ( int i = 0; i < indices.length; i++ ) {
                    glVertex3f( track.kerbs[j].xpoints[indices[i]], track.kerbs[j].ypoints[indices[i]], 0 );
                }
            }
            glEnd();
        }

        // Switches back to the fixed-function pipeline so later untextured and text drawing is not
        // run through the kerb shader.
        GL20.glUseProgram( 0 );
    }

    // offsets every border vertex by 3 units and stores it at 100x precision
    private void buildOutlines()
    {
        polygons = new Polygon[track.borders.length];
        int j = 0;

        for ( Polygon p : track.borders ) {
            Polygon trackEdge = new Polygon();
            polygons[j] = trackEdge;

            for ( int i = 0; i < p.npoints; i++ ) {
                // Unit vectors toward the previous and next vertex, with indices wrapping around
                // the closed polygon; a neighbour equal to the vertex gives a zero length and a
                // NaN offset.
                float dx1 = p.xpoints[( i - 1 + p.npoints ) % p.npoints] - p.xpoints[i];
                float dy1 = p.ypoints[( i - 1 + p.npoints ) % p.npoints] - p.ypoints[i];
                float dl1 = (float) Math.sqrt( dx1 * dx1 + dy1 * dy1 );
                dx1 /= dl1;
                dy1 /= dl1;

                float dx2 = p.xpoints[( i + 1 ) % p.npoints] - p.xpoints[i];
                float dy2 = p.ypoints[( i + 1 ) % p.npoints] - p.ypoints[i];
                float dl2 = (float) Math.sqrt( dx2 * dx2 + dy2 * dy2 );
                dx2 /= dl2;
                dy2 /= dl2;

                // Next-unit minus previous-unit points along the local direction of travel; it is
                // rescaled to length 3, and (-dy, dx) turns it 90° to the left.
                dx1 = ( dx2 - dx1 );
                dy1 = ( dy2 - dy1 );

                float dl = (float) Math.sqrt( dx1 * dx1 + dy1 * dy1 ) / 3.0f;
                dx2 = dx1 / dl;
                dy2 = dy1 / dl;

                // Worked example: vertex (0,0), previous (-10,0), next (10,0) gives a direction of
                // (2,0), which is scaled to (3,0), so the point becomes (0,3) and is stored as
                // (0,300).
                trackEdge.addPoint( (int) ( ( p.xpoints[i] - dy2 ) * 100f ),
                        (int) ( ( p.ypoints[i] + dx2 ) * 100f ) );

            }

            // Added in the same order as polygons[j], so the index lists stay aligned with it.
            triangleIndices.add( TextRenderer.triangulate( trackEdge ) );

            j++;
        }
    }

    public final void drawCar( final CarState car )
    {
        glPushMatrix();
        glTranslatef( car.x, car.y, 0 );
        if ( car.explosionFrame >= 0 ) {
            // Each atlas cell is shown for 3 frames across a 4×4 grid, with rows read from the
            // top; for example, explosionFrame 14 gives 14/3=4, so column 0 and row 1, which gives
            // tx=0 and ty=0.5.
            float tx = ( car.explosionFrame / 3 % 4 ) / 4f;
            float ty = 0.75f - ( car.explosionFrame / 3 / 4 ) / 4f;
            // The blended sprite does not write depth, so it does not hide geometry drawn after
            // it.
            glDepthMask( false );
            glEnable( GL_BLEND );
            glBindTexture( GL_TEXTURE_2D, textureExplosions.getId() );
            glBegin( GL_QUADS );
            glTexCoord2f( tx, ty );
            glVertex3f( -7, -10, 1 );
            glTexCoord2f( tx + 0.25f, ty );
            glVertex3f( +7, -10, 1 );
            glTexCoord2f( tx + 0.25f, ty + 0.25f );
            glVertex3f( +7, +4, 1 );
            glTexCoord2f( tx, ty + 0.25f );
            glVertex3f( -7, +4, 1 );
            glEnd();
            glDisable( GL_BLEND );
            glDepthMask( true );
        }
        else {
            // car.angle is in radians; glRotated expects degrees around the z axis.
            glRotated( Math.toDegrees( car.angle ), 0, 0, 1 );
            glScalef( 2, 2, 0.3f );
            carModel.render( car.speed * 22, car.steering, car.getColor() );
        }
        glPopMatrix();
    }

    public final void drawCarLabel( final CarState car )
    {
        // Places the name 3 units above the car's position, in track coordinates.
        textRenderer.drawCentered( car.x, car.y + 3, 1, 4, car.getName() );
    }

    // draws race duration and car names
    public final void drawHud( final int duration )
    {
        glLoadIdentity();
        glDisable( GL_TEXTURE_2D );

        glBegin( GL_QUADS );
        glColor4f( 0, 0, 1, 0.3f );
        glVertex3f( aspect - 0.65f, 0.95f, 5 );
        glColor4f( 0, 0, 0, 0.3f );
        // The panel grows downward by 0.06 for each entry in cars, matching the row step
        // below.
        glVertex3f( aspect - 0.65f, 0.77f - 0.06f * cars.size(), 5 );
        glColor4f( 1, 0, 0, 0.3f );
        glVertex3f( aspect - 0.02f, 0.77f - 0.06f * cars.size(), 5 );
        glColor4f( 0, 0, 0, 0.3f );
        glVertex3f( aspect - 0.02f, 0.95f, 5 );
        glEnd();
        glDisable( GL_BLEND );

        glEnable( GL_TEXTURE_2D );
        glEnable( GL_ALPHA_TEST );

        glColor3f( 1.0f, 0.7f, 0.3f );
        // The duration is in milliseconds; for example, 83456 formats as 01:23.456.
        textRenderer.drawText( aspect - 0.6f, 0.84f, 5, 0.08f, String.format( "%02d:%02d.%03d", duration / 60000,
                duration / 1000 % 60, duration % 1000 ) );

        // Rows start below the timer and move down 0.06 per car.
        float y = 0.72f;
        int lastLap = -1;
        for ( Iterator it = cars.iterator(); it.hasNext(); ) {
            final CarState car = (CarState) it.next();
            int currentLap = car.lap;
            float progress = car.getProgress();

            // Colour goes linearly from (1,0.9,0.6) at progress 0 to (0.1,0.9,0.3) at progress 1.
            glColor3f( 1 - 0.9f * progress, 0.9f, 0.6f - 0.3f * progress );
            // A lap number is printed only when it differs from the previous row's, so consecutive
            // cars on the same lap share one label.
            if ( currentLap != lastLap ) {
                lastLap = currentLap;
                textRenderer.drawText( aspect - 0.6f, y, 5, 0.06f, String.valueOf( lastLap ) );
            }
            textRenderer.drawText( aspect - 0.5f, y, 5, 0.06f, car.getName() );
            y -= 0.06f;
        }
    }

    public final void drawRacingLine()
    {
        glDisable( GL_TEXTURE_2D );

        glLoadIdentity();
        // Minimap in the upper-left corner; the scale 0.0006 maps 1000 track units to 0.6 screen
        // units.
        glTranslatef( -aspect + 0.02f, 0.38f, 0 );
        glScalef( 0.0006f, 0.0006f, 1 );

        // draw race track
        glColor4f( 1, 1, 1, 0.3f );
        glBegin( GL_TRIANGLES );
        for ( int j = 0; j < polygons.length; j++ ) {
            int[] indices = (int[]) triangleIndices.get( j );
            for ( int i = 0; i < indices.length; i++ ) {
                glVertex3f( polygons[j].xpoints[indices[i]] / 100f, polygons[j].ypoints[indices[i]] / 100f, 1 );
            }
        }
        glEnd();

        // draw checkpoints
        glPointSize( 5 );

        // Takes the lap of the first unfinished car in list order; if every car has finished, it
        // stays 999, so every checkpoint takes the first colour.
        int fastestLap = 999;
        for ( Iterator it = cars.iterator(); it.hasNext(); ) {
            final CarState car = (CarState) it.next();
            if ( !car.isFinished() ) {
                fastestLap = car.lap;
                break;
            }
        }
        int totalCheckpoints = track.checkpoints.length;
        int remaining = totalCheckpoints - fastestLap;
        glBegin( GL_POINTS );
        for ( int i = 0; i < totalCheckpoints; i++ ) {
            // Checkpoints below the threshold are dim orange; from the threshold on, alpha falls
            // linearly from 0.8, for example total 10 and threshold 2 give 0.8 at i=2 and
            // 2.9/8≈0.36 at i=9.
            if ( i < fastestLap )
                glColor4f( 1, 0.8f, 0, 0.3f );
            else
                glColor4f( 1, 1, 0, ( 0.8f * ( totalCheckpoints - i ) + 0.3f * ( i - fastestLap ) )
                        / remaining );
            glVertex2i( track.checkpoints[i].x, track.checkpoints[i].y );
        }
        glEnd();

        // draw cars
        glColor4f( 0, 1, 1, 0.3f );
        glBegin( GL_POINTS );
        for ( Iterator it = cars.iterator(); it.hasNext(); ) {
            final CarState car = (CarState) it.next();
            // Finished cars are left off the minimap.
            if ( car.isFinished() )
                continue;
            glVertex2f( car.x, car.y );
        }
        glEnd();

        glEnable( GL_TEXTURE_2D );
    }

    // draws the podium after finish
    public final void drawPodium( CarState first, CarState second, CarState third )
    {
        glLoadIdentity();

        glColor3f( 1, 1, 1 );
        // first is always drawn and dereferenced, so it must not be null.
        drawMedal( goldTexture, 0, -0.55f, 0.4f );

        glPushMatrix();
        glTranslatef( 0, 0.2f, 3 );
        drawPodiumEntry( 0.55f, 0.15f, first );
        // These rotations tilt and turn the car model toward the viewer; each car has its own push
        // and pop so its transforms do not carry over.
        glRotatef( -60, 1, 0, 0 );
        glRotatef( 235, 0, 0, 1 );
        glScalef( 0.2f, 0.2f, 0.2f );
        carModel.render( 10, 0, first.getColor() );
        glPopMatrix();

        // Silver is drawn only for a finished second car, and bronze only when silver was drawn.
        if ( second != null && second.isFinished() ) {
            drawMedal( silverTexture, -0.85f, -0.6f, 0.3f );

            glPushMatrix();
            glTranslatef( -0.9f, 0, 3 );
            drawPodiumEntry( 0.5f, 0.1f, second );
            glRotatef( -60, 1, 0, 0 );
            glRotatef( 225, 0, 0, 1 );
            glScalef( 0.167f, 0.167f, 0.167f );
            carModel.render( 0, 0, second.getColor() );
            glPopMatrix();
            if ( third != null && third.isFinished() ) {
                drawMedal( bronzeTexture, 0.85f, -0.6f, 0.26f );

                glTranslatef( 0.9f, 0, 3 );
                drawPodiumEntry( 0.45f, 0.1f, third );
                glRotatef( -60, 1, 0, 0 );
                glRotatef( 225, 0, 0, 1 );
                glScalef( 0.133f, 0.133f, 0.133f );
                carModel.render( 0, 0, third.getColor() );
            }
        }
    }

    private static void drawMedal( Texture texMedal, float x, float y, float r )
    {
        // Draws a textured square of half-size r centred at (x,y) at z=5; push and pop leave the
        // caller's matrix unchanged.
        glPushMatrix();
        glTranslatef( x, y, 5 );
        glScalef( r, r, 1 );
        glBindTexture( GL_TEXTURE_2D, texMedal.getId() );
        glEnable( GL_BLEND );
        glBegin( GL_QUADS );
        glTexCoord2f( 0, 1 );
        glVertex3f( -1, 1, 0 );
        glTexCoord2f( 0, 0 );
        glVertex3f( -1, -1, 0 );
        glTexCoord2f( 1, 0 );
        glVertex3f( 1, -1, 0 );
        glTexCoord2f( 1, 1 );
        glVertex3f( 1, 1, 0 );
        glEnd();
        glDisable( GL_BLEND );
        glPopMatrix();
    }

    private void drawPodiumEntry( float y, float scale, final CarState car )
    {
        // Depth testing is off while the text draws so the models do not hide it; afterwards depth
        // test is switched back on and alpha test is turned off.
        glDisable( GL_DEPTH_TEST );
        glEnable( GL_ALPHA_TEST );

        textRenderer.drawCentered( 0, y, 0, scale, car.getName() );
        // The driver line is drawn 0.1 after the name at 80% of its size.
        textRenderer.drawCentered( 0, y + 0.1f, 0, scale * 0.8f, DriverNames.of( car.driver ) );

        glDisable( GL_ALPHA_TEST );
        glEnable( GL_DEPTH_TEST );
    }

}
