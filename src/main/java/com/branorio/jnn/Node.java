package com.branorio.jnn;

/**
 * One neuron of a Layer: its incoming weights, threshold and output, with the signal error and the
 * previous deltas that BackPropagation keeps for the momentum term.
 */
public class Node
{
    public double Output;
    public double SignalError;
    public double Threshold;
    public double ThresholdDiff;
    public double[] Weight;
    public double[] WeightDiff;

    public Node(int NumberOfInputs)
    {
        Weight = new double[NumberOfInputs];
        WeightDiff = new double[NumberOfInputs];

        // Random start in [-1, 1), as NNLayer.initTraining does.
        Threshold = -1.0 + 2 * Math.random();
        for (int i = 0; i < NumberOfInputs; i++) Weight[i] = -1.0 + 2 * Math.random();
    }
}
