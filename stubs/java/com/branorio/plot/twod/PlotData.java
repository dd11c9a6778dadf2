// Stand-in for the maker's plotting library com.branorio.plot, which cannot be had: the data sets
// of one plot, in the order they were added, with the render that sets its axes.
package com.branorio.plot.twod;

import java.util.ArrayList;
import java.util.List;

public class PlotData
{
    private final DefaultPlotRender render;
    private final List<DataModel> dataSets = new ArrayList<DataModel>();

    public PlotData(DefaultPlotRender render)
    {
        this.render = render;
    }

    public void addDataSet(DataModel model)
    {
        dataSets.add(model);
    }

    public DefaultPlotRender getRender()
    {
        return render;
    }

    public List<DataModel> getDataSets()
    {
        return dataSets;
    }
}
