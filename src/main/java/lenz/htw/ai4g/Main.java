/*
 * Reads a race file into a Track and a list of CarState standings, then opens a GLFW window and
 * redraws the race each frame through a TrackRenderer until the window is closed. The constructor
 * must run before open, which hands the parsed track and the shared car list to the renderer. open
 * must run before drawFrame, which needs its GL context and projection. drawFrame treats
 * cars.get(0) as the leader, so the sort in the constructor decides the podium.
 */
package lenz.htw.ai4g;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.system.MemoryUtil.NULL;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL;

import lenz.htw.ai4g.ai.CarState;
import lenz.htw.ai4g.track.Track;
import lenz.htw.ai4g.track.TrackRenderer;

// shows a race from a race file in a window
public final class Main {

    static final int WIDTH = 1024, HEIGHT = 640;

    public Track track;

    // the standings: most checkpoints first, the file's order breaking ties
    public List<CarState> cars = new ArrayList<>();

    /**
     * GLFW handle of the window made in open; zero until then.
     */
    long window;

    public Main( Path raceFile ) throws IOException
    {
        // Stay 0 when the file has no track line.
        int width = 0, height = 0;
        Map<String, List<Polygon>> polygons = new HashMap<>();
        List<Point> checkpoints = new ArrayList<>();
        List<String[]> carLines = new ArrayList<>();
        for ( String line : Files.readAllLines( raceFile ) ) {
            // A blank line splits into one empty word, matches no keyword and fails the length
            // check below, so it is skipped.
            String[] v = line.trim().split( "\\s+" );
            if ( v[0].equals( "track" ) ) {
                width = Integer.parseInt( v[1] );
                height = Integer.parseInt( v[2] );
            }
            else if ( v[0].equals( "checkpoint" ) )
                checkpoints.add( new Point( Integer.parseInt( v[1] ), Integer.parseInt( v[2] ) ) );
            else if ( v[0].equals( "car" ) )
                carLines.add( v );
            else if ( v.length > 1 ) {
                // border, wall or kerb: one polygon of x y pairs
                Polygon p = new Polygon();
                // Takes pairs from the second word on; a trailing odd value is dropped.
                for ( int i = 1; i + 1 < v.length; i += 2 )
                    p.addPoint( Integer.parseInt( v[i] ), Integer.parseInt( v[i + 1] ) );
                // Any other first word keys its own group, but only border, wall and kerb reach
                // the Track.
                polygons.computeIfAbsent( v[0], k -> new ArrayList<>() ).add( p );
            }
        }
        track = new Track( width, height, array( polygons.get( "border" ) ), array( polygons.get( "wall" ) ),
                array( polygons.get( "kerb" ) ), checkpoints.toArray( new Point[0] ) );

        // Cars are built after the loop because each needs the total checkpoint count, known only
        // once every line is read.
        for ( String[] v : carLines ) {
            // The words are name, driver, colour in hex, then x, y, angle, speed, steering, lap
            // and explosion frame; "2060ff" gives Color(0x2060ff).
            CarState car = new CarState( v[1], new Color( Integer.parseInt( v[3], 16 ) ), v[2], checkpoints.size() );
            car.x = Float.parseFloat( v[4] );
            car.y = Float.parseFloat( v[5] );
            car.angle = Float.parseFloat( v[6] );
            car.speed = Float.parseFloat( v[7] );
            car.steering = Float.parseFloat( v[8] );
            car.lap = Integer.parseInt( v[9] );
            car.explosionFrame = Integer.parseInt( v[10] );
            cars.add( car );
        }
        // List.sort is stable, so equal laps keep file order; b minus a puts the highest first.
        cars.sort( ( a, b ) -> b.lap - a.lap );
    }

    /**
     * Null, not an empty array, for a kind absent from the file.
     */
    private static Polygon[] array( List<Polygon> list )
    {
        return list == null ? null : list.toArray( new Polygon[0] );
    }

    // opens the window, sets the GL state once and makes the renderer
    TrackRenderer open()
    {
        // If GLFW is already initialised this returns at once, keeping window hints set
        // beforehand.
        glfwInit();
        window = glfwCreateWindow( WIDTH, HEIGHT, "Race", NULL, NULL );
        glfwMakeContextCurrent( window );
        GL.createCapabilities();

        // 1024 / 640 = 1.6, so the box runs -1.6 to 1.6 by -1 to 1 and a unit is equally long on
        // both axes.
        float aspect = WIDTH / (float) HEIGHT;
        glMatrixMode( GL_PROJECTION );
        glOrtho( -aspect, aspect, -1, 1, -10, 10 );
        glMatrixMode( GL_MODELVIEW );
        glBlendFunc( GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA );
        glAlphaFunc( GL_GREATER, 0.5f );
        glEnable( GL_TEXTURE_2D );
        return new TrackRenderer( track, cars, aspect );
    }

    // draws the race until the leading car has finished, then the podium
    void drawFrame( TrackRenderer renderer, int ms )
    {
        glClear( GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT );
        // Needs at least one car; once the leader's lap reaches the checkpoint count only the
        // podium is drawn.
        if ( cars.get( 0 ).isFinished() ) {
            renderer.drawPodium( cars.get( 0 ), cars.size() > 1 ? cars.get( 1 ) : null, cars.size() > 2 ? cars.get( 2 ) : null );
            return;
        }
        // fits the whole track into the window
        float scale = Math.min( 2f * WIDTH / HEIGHT / track.getWidth(), 2f / track.getHeight() );
        glLoadIdentity();
        glScalef( scale, scale, 1 );
        // Applied to vertices before the scale, it moves the track's centre, e.g. 200, 125, to the
        // origin.
        glTranslatef( -track.getWidth() / 2f, -track.getHeight() / 2f, 0 );
        // drawHud leaves the alpha test on, which would cut the translucent minimap and panel
        glDisable( GL_ALPHA_TEST );

        renderer.drawScene( ms );
        renderer.drawTrack();
        for ( CarState car : cars ) {
            renderer.drawCar( car );
            // an explosion turns blending off, which the label and the translucent parts need
            glEnable( GL_BLEND );
            renderer.drawCarLabel( car );
        }
        renderer.drawRacingLine();
        renderer.drawHud( ms );
    }

    public void run()
    {
        TrackRenderer renderer = open();
        long start = System.currentTimeMillis();
        while ( !glfwWindowShouldClose( window ) ) {
            // Milliseconds since run began drive the animations.
            drawFrame( renderer, (int) ( System.currentTimeMillis() - start ) );
            glfwSwapBuffers( window );
            glfwPollEvents();
        }
        glfwTerminate();
    }

    public static void main( String[] args ) throws IOException
    {
        // The race file's path is the first argument.
        new Main( Path.of( args[0] ) ).run();
    }
}
