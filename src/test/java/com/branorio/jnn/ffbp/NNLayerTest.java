/*
 * Tests NNLayer chains built by buildLayer from {4, 3, 2}: the links and sizes of the two layers,
 * training by backPropagate and by superSAB, the flat weight layout shared by getWeight and
 * setWeight, and the null results for bad input. buildLayer returns the layer fed by the input
 * (tail here), and getHead() returns the layer that gives the output. feedForward is called on the
 * tail, while initTraining and the training calls go to the head.
 */
package com.branorio.jnn.ffbp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class NNLayerTest
{
    private static final int[] STRUCTURE = {4, 3, 2};
    private static final double[] INPUT = {0.5, -0.3, 0.8, 0.1};

    /**
     * Sum of the squared errors of both outputs for INPUT; it runs its own feedForward, so it can
     * measure the error before and after training.
     */
    private static double error(NNLayer tail, double[] target)
    {
        double[] output = tail.feedForward(INPUT);
        return Math.pow(target[0] - output[0], 2) + Math.pow(target[1] - output[1], 2);
    }

    @Test
    public void buildsAChainAndLowersTheErrorByMomentumTraining()
    {
        // targets is indexed by the type constant, so SIGMOID and TANH must be 0 and 1; only the
        // TANH target has a negative entry, which a sigmoid output could not reach.
        double[][] targets = {{0.7, 0.2}, {0.5, -0.4}};
        for (int type : new int[] {NNLayer.SIGMOID, NNLayer.TANH})
        {
            NNLayer tail = NNLayer.buildLayer(STRUCTURE, type);
            NNLayer head = tail.getHead();
            assertEquals(4, tail.getIntDim());
            assertEquals(3, tail.getOutDim());
            assertSame(tail, head.child);
            assertEquals(3, head.getIntDim());
            assertEquals(2, head.getOutDim());
            // 23 = (4 + 1) * 3 for the tail plus (3 + 1) * 2 for the head, one bias per output of
            // each layer.
            assertEquals(23, tail.getWeightNumber(0));

            head.initTraining();
            head.setParams(0.1, 0.5);
            double before = error(tail, targets[type]);
            for (int i = 0; i < 200; i++)
            {
                tail.feedForward(INPUT);
                // backPropagate takes only the target, so it works from what the feedForward just
                // before it left in the layers.
                head.backPropagate(targets[type]);
            }
            assertTrue(error(tail, targets[type]) < before / 10, "type " + type);
        }
    }

    @Test
    public void storesWeightsInTheDocumentedLayout()
    {
        NNLayer tail = NNLayer.buildLayer(STRUCTURE, NNLayer.SIGMOID);
        double[] weights = new double[23];
        // getWeight gives false until initTraining has run on the chain.
        assertFalse(tail.getWeight(weights, 0));
        tail.getHead().initTraining();
        assertTrue(tail.getWeight(weights, 0));
        // Per layer, biases come first, one per output, then one row of input-size weights per
        // output; the tail starts at 0 and its parent at 15. Tail weight [1][3] is at 3 + 1 * 4 +
        // 3 = 10, and parent weight [1][2] is at 15 + 2 + 1 * 3 + 2 = 22, the last slot.
        assertEquals(tail.bias[2], weights[2], 0.0);
        assertEquals(tail.getWeight()[1][3], weights[3 + 1 * 4 + 3], 0.0);
        assertEquals(tail.parent.bias[1], weights[15 + 1], 0.0);
        assertEquals(tail.parent.getWeight()[1][2], weights[15 + 2 + 1 * 3 + 2], 0.0);

        NNLayer copy = NNLayer.buildLayer(STRUCTURE, NNLayer.SIGMOID);
        // A fresh chain, never trained, takes the weights through setWeight and returns the same
        // 23 values, so both calls use one layout.
        copy.setWeight(weights, 0);
        double[] copied = new double[23];
        copy.getWeight(copied, 0);
        assertArrayEquals(weights, copied, 0.0);
    }

    @Test
    public void superSABGrowsARateAfterTwoSameSignSteps()
    {
        NNLayer tail = NNLayer.buildLayer(STRUCTURE, NNLayer.SIGMOID);
        NNLayer head = tail.getHead();
        head.initTraining();
        head.initLearningRate(0.1);
        // The first step has no previous gradient. A target of 1 lies above every sigmoid output, so
        // the head's bias gradient keeps its sign in the two steps after it.
        for (int i = 0; i < 3; i++)
        {
            tail.feedForward(INPUT);
            head.superSAB(new double[] {1.0, 1.0});
        }
        // The expected value fixes the growth at a factor of 1.001 for each same-sign step and
        // none for the first step; b_rates holds one rate per bias of the head.
        assertEquals(0.1 * 1.001 * 1.001, head.b_rates[0], 1e-12);
    }

    @Test
    public void buildsNothingForOneLayerOrAnUnknownType()
    {
        // A structure with a single size has no pair of sizes to make a layer from, and 7 is not a
        // type the builder knows; both cases give null.
        assertNull(NNLayer.buildLayer(new int[] {4}, NNLayer.SIGMOID));
        assertNull(NNLayer.buildLayer(STRUCTURE, 7));
    }
}
