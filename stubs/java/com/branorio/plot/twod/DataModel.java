// Stand-in for the maker's plotting library com.branorio.plot, which cannot be had: one data set
// with its colour, line style (0 no line, 1 a line) and point style (0 no marker, else a shape).
package com.branorio.plot.twod;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

public class DataModel
{
    private final List<DataPoint> points = new ArrayList<DataPoint>();
    private Color color = Color.BLACK;
    private int lineStyle;
    private int pointStyle;

    public void setColor(Color color)
    {
        this.color = color;
    }

    public void setLineStyle(int lineStyle)
    {
        this.lineStyle = lineStyle;
    }

    public void setPointStyle(int pointStyle)
    {
        this.pointStyle = pointStyle;
    }

    public void addDataPoint(DataPoint point)
    {
        points.add(point);
    }

    public Color getColor()
    {
        return color;
    }

    public int getLineStyle()
    {
        return lineStyle;
    }

    public int getPointStyle()
    {
        return pointStyle;
    }

    public List<DataPoint> getDataPoints()
    {
        return points;
    }
}
