/*
 * Loads race.txt through Main, draws frames into an invisible window and checks the parsed model
 * and pixel colours read back. Each test gets a fresh Main and window from open, which draws two
 * frames at time 0. Tests that change a car redraw with drawFrame before reading.
 */
package lenz.htw.ai4g;

import static org.junit.Assert.*;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import lenz.htw.ai4g.ai.CarState;
import lenz.htw.ai4g.track.TrackRenderer;

// draws race.txt as Main does, into a hidden window, and reads the pixels back
public class RaceTest {

    private Main main;

    private TrackRenderer renderer;

    @Before
    public void open() throws IOException
    {
        glfwInit();
        // Set before Main.open, whose own glfwInit then keeps this hint, so the window stays
        // hidden.
        glfwWindowHint( GLFW_VISIBLE, GLFW_FALSE );
        main = new Main( Path.of( "race.txt" ) );
        renderer = main.open();
        // the second frame starts from the state that the first left
        main.drawFrame( renderer, 0 );
        main.drawFrame( renderer, 0 );
    }

    @After
    public void close()
    {
        glfwDestroyWindow( main.window );
    }

    // the colour as 0xRRGGBB at x, y in screen units, -aspect to aspect and -1 to 1
    private int screen( float x, float y )
    {
        ByteBuffer rgba = ByteBuffer.allocateDirect( 4 );
        // Maps -1.6 to 1.6 onto pixels 0 to 1024 and -1 to 1 onto 0 to 640; frames are never
        // swapped here, so this reads the back buffer drawFrame drew into.
        glReadPixels( (int) ( ( x * Main.HEIGHT + Main.WIDTH ) / 2 ), (int) ( ( y + 1 ) * Main.HEIGHT / 2 ), 1, 1, GL_RGBA,
                GL_UNSIGNED_BYTE, rgba );
        // A ByteBuffer reads big-endian, so the int is 0xRRGGBBAA and the shift drops alpha.
        return rgba.getInt( 0 ) >>> 8;
    }

    // whether each channel is within 2 of the expected one
    private static boolean near( int rgb, int expected )
    {
        for ( int shift = 0; shift < 24; shift += 8 ) {
            if ( Math.abs( ( rgb >> shift & 0xff ) - ( expected >> shift & 0xff ) ) > 2 )
                return false;
        }
        return true;
    }

    // race.txt's 400 by 250 units fill the window
    private int world( float x, float y )
    {
        // Main's scale of 0.008 puts 125 track units in one screen unit, with 200, 125 at the
        // centre; so 60, 60 maps to -1.12, -0.52.
        return screen( ( x - 200 ) / 125, ( y - 125 ) / 125 );
    }

    @Test
    public void startReadsTrackAndStandings()
    {
        assertEquals( 400, main.track.getWidth() );
        assertEquals( 250, main.track.getHeight() );
        assertEquals( 1, main.track.borders.length );
        assertEquals( 4, main.track.walls.length );
        assertEquals( 2, main.track.kerbs.length );
        assertEquals( 7, main.track.borders[0].npoints );
        assertArrayEquals( new Point[] { new Point( 150, 40 ), new Point( 300, 40 ), new Point( 355, 125 ),
                new Point( 270, 210 ), new Point( 130, 210 ), new Point( 45, 125 ) }, main.track.checkpoints );

        // most checkpoints first, the file's order breaking the tie of Dana and Cem
        String names = "";
        for ( CarState car : main.cars )
            names += car.getName() + " ";
        assertEquals( "Ayla Bo Dana Cem ", names );
        CarState bo = main.cars.get( 1 );
        assertEquals( "bots.Careful", bo.driver );
        assertEquals( new Color( 0x2060ff ), bo.getColor() );
        assertArrayEquals( new float[] { 355, 170, 1.5708f, 0.9f, 0 }, new float[] { bo.x, bo.y, bo.angle, bo.speed, bo.steering }, 0 );
        // 0.5 is 3 of the 6 checkpoints.
        assertEquals( 0.5f, bo.getProgress(), 0 );
        assertEquals( 20, main.cars.get( 2 ).explosionFrame );
    }

    @Test
    public void sceneDrawsGroundWallsAndStripedKerbs()
    {
        assertEquals( 0x3c7a32, world( 60, 60 ) );
        assertNotEquals( 0x3c7a32, world( 3, 125 ) );
        Set<Integer> kerb = new HashSet<>();
        // Thirty samples up the kerb must hit both stripe colours.
        for ( int y = 80; y < 110; y++ )
            kerb.add( world( 87, y ) );
        assertTrue( kerb.contains( 0xff0000 ) );
        assertTrue( kerb.contains( 0xffffff ) );
    }

    @Test
    public void trackDrawsBlueIslandAndCones()
    {
        assertEquals( 0x0000ff, world( 120, 120 ) );
        assertEquals( 0xffffff, world( 150, 40 ) );
    }

    @Test
    public void carShowsItsColourOrTheExplosion()
    {
        CarState ayla = main.cars.get( 0 );
        assertEquals( 0xe02020, world( ayla.x, ayla.y ) );
        ayla.explosionFrame = 0;
        main.drawFrame( renderer, 0 );
        assertEquals( 0xff7010, world( ayla.x, ayla.y ) );
    }

    @Test
    public void labelAndTimerShowGlyphs()
    {
        boolean label = false, timer = false;
        // About 184 steps: the label samples run from x 197 to 213.5 at y 215, the timer samples
        // from screen x 0.9 to 1.45.
        for ( float x = -0.1f; x < 0.45f; x += 0.003f ) {
            label |= world( 200 + 30 * x, 215 ) != 0x3c7a32;
            // the timer's colour is 1, 0.7, 0.3
            timer |= near( screen( 1 + x, 0.88f ), 0xffb34d );
        }
        assertTrue( label );
        assertTrue( timer );
    }

    @Test
    public void minimapTellsPassedCheckpointsFromThoseAhead()
    {
        // the leader has passed checkpoint 0, drawn at 0.3 of 1, 0.8, 0 over the ground, and not checkpoint 4,
        // drawn at 0.8 of 1, 1, 0
        int passed = screen( -1.58f + 150 * 0.0006f, 0.38f + 40 * 0.0006f );
        // 0.8 of 255, 255, 0 plus 0.2 of the ground gives about 216, 228, 10, i.e. 0xd8e40a.
        int ahead = screen( -1.58f + 130 * 0.0006f, 0.38f + 210 * 0.0006f );
        assertTrue( Integer.toHexString( passed ), near( passed, 0x769323 ) );
        assertTrue( Integer.toHexString( ahead ), near( ahead, 0xd8e40a ) );
    }

    @Test
    public void podiumShowsSilverOnlyOnceTheSecondHasFinished()
    {
        // Lap 6 equals the six checkpoints, so the leader counts as finished and the podium
        // replaces the race.
        main.cars.get( 0 ).lap = 6;
        main.drawFrame( renderer, 0 );
        assertEquals( 0xffc800, screen( 0, -0.55f ) );
        // Zero is the cleared black where silver would stand.
        assertEquals( 0, screen( -0.85f, -0.6f ) );
        main.cars.get( 1 ).lap = 6;
        main.drawFrame( renderer, 0 );
        assertEquals( 0xc0c0c8, screen( -0.85f, -0.6f ) );
    }
}
