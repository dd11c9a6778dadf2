/*
 * Tests TimeFFBP, which gives an output for a time, on three days of channel 0 space means from
 * GOESNOPReader. @BeforeAll trains one shared network, and the data, weights and error it leaves
 * are read by most tests. Tests that change a network work on copyOf(trained), which rebuilds a
 * network from its weights, scale and offset, so trained stays the same for the others. Every
 * sample gets flag 1, and one test clears a flag to drop the outlier.
 */
package com.branorio.jnn.ffbp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.branorio.jnn.ffbp.goesnp.GOESNOPReader;
import com.branorio.jnn.util.TimeUtil;

/**
 * Runs the steps of TimeFFBP.main on the sample data in stubs/goes13, which has one outlier,
 * about 10 units above the daily cycle, at 2015-03-06 09:00.
 */
public class TimeFFBPTest
{
    private static final int[] STRUCTURE = {1, 2, 1, 1};
    /**
     * The sample has 8 times a day, 3 hours apart, so index 11 is 8 + 3, 09:00 on the second day;
     * OUTLIER - 8 and OUTLIER + 8 are 09:00 on the days before and after.
     */
    private static final int OUTLIER = 11;
    private static double[] time;
    private static double[] values;
    private static byte[] dqf;
    private static TimeFFBP trained;
    private static double sigma;

    @BeforeAll
    public static void train() throws Exception
    {
        GOESNOPReader reader = new GOESNOPReader();
        // 2015/064 to 2015/067 gives 25 times: eight a day for three days, plus the closing
        // midnight. getSelectedSpaceMean(0) returns the values for that same window.
        time = reader.getTimes(TimeUtil.getTimeFromString("2015/064"), TimeUtil.getTimeFromString("2015/067"));
        values = reader.getSelectedSpaceMean(0);
        dqf = new byte[time.length];
        Arrays.fill(dqf, (byte) 1);
        trained = new TimeFFBP(STRUCTURE);
        sigma = trained.training(time, values, dqf);
    }

    private static TimeFFBP copyOf(TimeFFBP network)
    {
        TimeFFBP copy = new TimeFFBP(STRUCTURE);
        copy.setWeights(network.getWeight());
        copy.setScale(network.getScale(), network.getOffset());
        return copy;
    }

    @Test
    public void modelsTheDailyCycleAndFlagsTheOutlier()
    {
        assertEquals(25, time.length);
        // getRandomError holds one error per restart, 30 in all; more than one distinct value
        // shows that the restarts did not all end on one result.
        assertEquals(30, trained.getRandomError().length);
        assertTrue(Arrays.stream(trained.getRandomError()).distinct().count() > 1);
        // The error returned is the one of the restored best run.
        assertEquals(Arrays.stream(trained.getRandomError()).min().getAsDouble(), sigma, 0.0);
        int close = 0;
        for (int i = 0; i < time.length; i++)
            if (i != OUTLIER && Math.abs(trained.getOutput(time[i]) - values[i]) < 1.0) close++;
        assertTrue(close >= 18, close + " of 24 clean points within 1");
        // The outlier pulls its hour of day above the sample's other 09:00 values.
        assertTrue(trained.getOutput(time[OUTLIER]) > (values[OUTLIER - 8] + values[OUTLIER + 8]) / 2);
        // main's rule: more than 5 sigma off is an outlier.
        assertTrue(Math.abs(trained.getOutput(time[OUTLIER]) - values[OUTLIER]) > sigma * 5);
    }

    @Test
    public void restartsFromFreshWeights() throws Exception
    {
        List<double[]> starts = new ArrayList<double[]>();
        List<double[]> ends = new ArrayList<double[]>();
        // The anonymous subclass records the weights before and after each doTraining call, so the
        // test can see what each restart starts from.
        TimeFFBP network = new TimeFFBP(STRUCTURE)
        {
            @Override
            public double doTraining(double[] time, double[] results, byte[] dqf)
            {
                starts.add(getWeight());
                double error = super.doTraining(time, results, dqf);
                ends.add(getWeight());
                return error;
            }
        };
        // max_iter = 20 keeps the 30 runs short; the check needs only the weights, not a good fit.
        network.max_iter = 20;
        network.training(time, values, dqf);
        assertEquals(30, starts.size());
        // Weights are compared as strings; each run must start from weights other than those the
        // run before it ended with.
        for (int i = 1; i < 30; i++) assertNotEquals(Arrays.toString(ends.get(i - 1)), Arrays.toString(starts.get(i)));
    }

    @Test
    public void carriesTheModelInItsWeightsAndScale() throws Exception
    {
        TimeFFBP copy = copyOf(trained);
        for (double t : time) assertEquals(trained.getOutput(t), copy.getOutput(t), 0.0);

        double[] weights = copy.getWeight();
        // A 3-element array is not taken: the trained weights stay as they were, and an untrained
        // network still has no weights to return.
        copy.setWeights(new double[3]);
        assertArrayEquals(weights, copy.getWeight(), 0.0);
        TimeFFBP untrained = new TimeFFBP(STRUCTURE);
        untrained.setWeights(new double[3]);
        assertNull(untrained.getWeight());

        // A loaded network trains on from its weights.
        assertTrue(Double.isFinite(copyOf(trained).training(time, values, dqf)));
        // Each call gets its own fresh copy, so the second training does not start from the result
        // of the first.
        assertTrue(Double.isFinite(copyOf(trained).superSABTraining(time, values, dqf)));
    }

    @Test
    public void retrainsWithoutTheFlaggedOutlier()
    {
        TimeFFBP copy = copyOf(trained);
        // The flags are cloned so the shared dqf keeps the outlier for the other tests; flag 0
        // leaves that sample out of retrain.
        byte[] flags = dqf.clone();
        flags[OUTLIER] = 0;
        copy.retrain(time, values, flags);
        // Without the outlier's pull, the output at its hour of day falls by more than 1.
        assertTrue(copy.getOutput(time[OUTLIER]) < trained.getOutput(time[OUTLIER]) - 1.0);
    }

    @Test
    public void trainsOnBySuperSAB() throws Exception
    {
        TimeFFBP network = new TimeFFBP(STRUCTURE);
        network.max_iter = 100;
        network.training(time, values, dqf);
        // superSABTraining runs after training, so it starts from weights and a scale that
        // training has set.
        assertTrue(Double.isFinite(network.superSABTraining(time, values, dqf)));
    }

    @Test
    public void scalesTheDocumentedExample()
    {
        // With every flag 1, the largest value, 9, scales to 0.9 and the smallest, 2, to -0.675, a
        // span of 1.575 over a range of 7.
        double[] scaled = new TimeFFBP(STRUCTURE).scaleData(new double[] {2, 4, 9}, new byte[] {1, 1, 1});
        assertEquals(0.9, scaled[2], 1e-12);
        assertEquals(-0.675, scaled[0], 1e-12);
    }
}
