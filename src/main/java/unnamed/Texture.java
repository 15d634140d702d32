/*
 * Loads a PNG from the classpath into an RGBA byte buffer and uploads it as a 2D GL texture,
 * keeping only the texture name for getId. The constructor makes GL calls, so a GL context must be
 * current, and it leaves the new texture bound.
 */
package unnamed;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_TEXTURE_MAX_LEVEL;
import static org.lwjgl.opengl.GL30.glGenerateMipmap;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;

// an RGBA texture read from a PNG resource at the classpath root
public final class Texture {

    private int id;

    public Texture( String name )
    {
        this( name, 0 );
    }

    // levels is the number of mipmap levels; 0 filters linearly without mipmaps
    public Texture( String name, int levels )
    {
        ByteBuffer pixels;
        int width, height;
        // Any failure opening or reading the image, a missing resource included, ends in the
        // RuntimeException below.
        try ( InputStream in = Texture.class.getResourceAsStream( "/" + name ) ) {
            BufferedImage image = ImageIO.read( in );
            width = image.getWidth();
            height = image.getHeight();
            pixels = BufferUtils.createByteBuffer( width * height * 4 );
            // rows go up bottom first, so t=0 is the image's bottom row
            for ( int y = height - 1; y >= 0; y-- ) {
                for ( int x = 0; x < width; x++ ) {
                    int argb = image.getRGB( x, y );
                    // ARGB is reordered into the RGBA bytes GL reads, e.g. 0x80FF2010 gives FF 20
                    // 10 80.
                    pixels.put( (byte) ( argb >> 16 ) ).put( (byte) ( argb >> 8 ) ).put( (byte) argb ).put( (byte) ( argb >> 24 ) );
                }
            }
            // Sets the limit to the bytes written and the position to 0, so glTexImage2D reads the
            // whole image.
            pixels.flip();
        }
        catch ( Exception e ) {
            throw new RuntimeException( "Unable to load texture " + name, e );
        }

        id = glGenTextures();
        glBindTexture( GL_TEXTURE_2D, id );
        glTexImage2D( GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels );
        glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR );
        if ( levels > 0 ) {
            // Caps the mipmap chain at this level index, so glGenerateMipmap builds no smaller
            // images.
            glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MAX_LEVEL, levels );
            glGenerateMipmap( GL_TEXTURE_2D );
            glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR );
        }
        else {
            glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR );
        }
    }

    public int getId()
    {
        return id;
    }
}
