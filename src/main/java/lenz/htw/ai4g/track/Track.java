package lenz.htw.ai4g.track;

import java.awt.Point;
import java.awt.Polygon;

// the race track in track units: raised border islands, walls, kerbs and the checkpoints in race order
public final class Track {

    public Polygon[] borders, walls, kerbs;

    public Point[] checkpoints;

    private int width, height;

    public Track( int width, int height, Polygon[] borders, Polygon[] walls, Polygon[] kerbs, Point[] checkpoints )
    {
        this.width = width;
        this.height = height;
        this.borders = borders;
        this.walls = walls;
        this.kerbs = kerbs;
        this.checkpoints = checkpoints;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public Polygon[] getBorders()
    {
        return borders;
    }
}
