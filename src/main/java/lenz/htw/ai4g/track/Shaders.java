/*
 * Builds two GLSL 1.20 programs that share a vertex shader passing the untransformed vertex x and
 * y on, and switches to one of them, with the time in milliseconds, before walls or kerbs are
 * drawn. Construction needs a current GL context with GL 2.0 functions loaded.
 */
package lenz.htw.ai4g.track;

import static org.lwjgl.opengl.GL20.*;

// GLSL programs for the pulsing walls and the running red and white kerb stripes
public final class Shaders {

    private int wallProgram;

    private int kerbProgram;

    public Shaders()
    {
        // Brightness swings between 0.5 and 1 times the grey-blue base, one cycle about every 1571
        // ms, 2π / 0.004.
        wallProgram = link( "gl_FragColor = vec4( vec3( 0.6, 0.6, 0.7 ) * ( 0.75 + 0.25 * sin( float( time ) * 0.004 ) ), 1.0 );" );
        // Stripes lie diagonally, 4 units across x + y, and move one stripe per 2000 ms; at time 0
        // the point 2, 1 gives floor(0.75) = 0, so red.
        kerbProgram = link( "gl_FragColor = mod( floor( ( world.x + world.y ) / 4.0 + float( time ) * 0.0005 ), 2.0 ) < 1.0"
                + " ? vec4( 1.0, 0.0, 0.0, 1.0 ) : vec4( 1.0 );" );
    }

    public void useWallShader( int time )
    {
        use( wallProgram, time );
    }

    public void useKerbShader( int time )
    {
        use( kerbProgram, time );
    }

    // time is in milliseconds
    private static void use( int program, int time )
    {
        // glUniform1i sets the uniform of the program in use, so glUseProgram must come first.
        glUseProgram( program );
        glUniform1i( glGetUniformLocation( program, "time" ), time );
    }

    // links the vertex shader, which passes the world x, y on, with a fragment shader of the given body
    private static int link( String fragmentBody )
    {
        int program = glCreateProgram();
        glAttachShader( program, compile( GL_VERTEX_SHADER,
                "varying vec2 world; void main() { world = gl_Vertex.xy; gl_Position = ftransform(); }" ) );
        glAttachShader( program, compile( GL_FRAGMENT_SHADER,
                "uniform int time; varying vec2 world; void main() { " + fragmentBody + " }" ) );
        glLinkProgram( program );
        // A failed link, like a failed compile below, throws with GL's log.
        if ( glGetProgrami( program, GL_LINK_STATUS ) == GL_FALSE )
            throw new IllegalStateException( glGetProgramInfoLog( program ) );
        return program;
    }

    private static int compile( int type, String source )
    {
        int shader = glCreateShader( type );
        glShaderSource( shader, "#version 120\n" + source );
        glCompileShader( shader );
        if ( glGetShaderi( shader, GL_COMPILE_STATUS ) == GL_FALSE )
            throw new IllegalStateException( glGetShaderInfoLog( shader ) );
        return shader;
    }
}
