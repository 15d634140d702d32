package lenz.htw.ai4g.ai;

import java.awt.Color;

// where a car is, how it moves and how far it has come in the race
public final class CarState {

    public float x, y, angle, speed, steering;

    // the number of checkpoints reached so far
    public int lap;

    // -1 while the car is not exploding
    public int explosionFrame = -1;

    // class name of the driver that steers the car
    public String driver;

    private String name;

    private Color color;

    private int checkpointCount;

    public CarState( String name, Color color, String driver, int checkpointCount )
    {
        this.name = name;
        this.color = color;
        this.driver = driver;
        this.checkpointCount = checkpointCount;
    }

    public String getName()
    {
        return name;
    }

    public Color getColor()
    {
        return color;
    }

    // share of the checkpoints reached, 0 to 1
    public float getProgress()
    {
        return lap / (float) checkpointCount;
    }

    public boolean isFinished()
    {
        return lap >= checkpointCount;
    }
}
