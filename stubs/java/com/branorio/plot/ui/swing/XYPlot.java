// Stand-in for the maker's plotting library com.branorio.plot, which cannot be had: a Swing panel
// that hands the drawing of a PlotData to JFreeChart.
package com.branorio.plot.ui.swing;

import java.awt.BorderLayout;
import java.awt.Shape;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import com.branorio.plot.twod.DataModel;
import com.branorio.plot.twod.DataPoint;
import com.branorio.plot.twod.DefaultPlotRender;
import com.branorio.plot.twod.PlotData;

import javafx.scene.paint.Color;

public class XYPlot extends JPanel
{
    public XYPlot(PlotData data)
    {
        super(new BorderLayout());
        DefaultPlotRender render = data.getRender();
        XYSeriesCollection dataset = new XYSeriesCollection();
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        Shape[] shapes = DefaultDrawingSupplier.createStandardSeriesShapes();
        int index = 0;
        for (DataModel model : data.getDataSets())
        {
            XYSeries series = new XYSeries(index, false, true);
            for (DataPoint point : model.getDataPoints()) series.add(point.getX(), point.getY());
            dataset.addSeries(series);
            Color color = model.getColor();
            renderer.setSeriesPaint(index, new java.awt.Color((float) color.getRed(),
                    (float) color.getGreen(), (float) color.getBlue(), (float) color.getOpacity()));
            renderer.setSeriesLinesVisible(index, model.getLineStyle() != 0);
            renderer.setSeriesShapesVisible(index, model.getPointStyle() != 0);
            renderer.setSeriesShape(index, shapes[model.getPointStyle() % shapes.length]);
            index++;
        }
        ValueAxis xAxis = render.getStyle() == 2 ? new DateAxis(render.getXLabel()) : new NumberAxis(render.getXLabel());
        NumberAxis yAxis = new NumberAxis(render.getYLabel());
        yAxis.setAutoRangeIncludesZero(false);
        if (render.getYStart() != null) yAxis.setLowerBound(render.getYStart());
        if (render.getYEnd() != null) yAxis.setUpperBound(render.getYEnd());
        org.jfree.chart.plot.XYPlot plot = new org.jfree.chart.plot.XYPlot(dataset, xAxis, yAxis, renderer);
        add(new ChartPanel(new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false)), BorderLayout.CENTER);
    }
}
