// Stand-in for the maker's plotting library com.branorio.plot, which cannot be had: one x, y point.
package com.branorio.plot.twod;

public class DataPoint
{
    private final double x;
    private final double y;

    public DataPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }
}
