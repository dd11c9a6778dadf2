// Stand-in for the maker's plotting library com.branorio.plot, which cannot be had: the axis
// settings of a plot. Style 2 shows x as dates from epoch milliseconds, other styles as numbers.
// The axis style is accepted and not used: this stand-in draws the same axes for every one.
package com.branorio.plot.twod;

public class DefaultPlotRender
{
    private int style;
    private String xLabel;
    private String yLabel;
    private Double yStart;
    private Double yEnd;

    public void setStyle(int style)
    {
        this.style = style;
    }

    public void setAxisStyle(int axisStyle)
    {
    }

    public void setXLabel(String xLabel)
    {
        this.xLabel = xLabel;
    }

    public void setYLabel(String yLabel)
    {
        this.yLabel = yLabel;
    }

    public void setYStart(double yStart)
    {
        this.yStart = yStart;
    }

    public void setYEnd(double yEnd)
    {
        this.yEnd = yEnd;
    }

    public int getStyle()
    {
        return style;
    }

    public String getXLabel()
    {
        return xLabel;
    }

    public String getYLabel()
    {
        return yLabel;
    }

    /** null when no fixed start was set. */
    public Double getYStart()
    {
        return yStart;
    }

    /** null when no fixed end was set. */
    public Double getYEnd()
    {
        return yEnd;
    }
}
