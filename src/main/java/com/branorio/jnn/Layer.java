/*
 * Holds one layer of sigmoid nodes: FeedForward sets each node's Output from the shared input
 * array, its Threshold and its Weight array, and OutputVector copies those outputs into a new
 * array to be the next layer's input.
 */
package com.branorio.jnn;

public class Layer
{
    private double net; 
    public double[] input;
    public Node[] nodes; 
    
    public void FeedForward()
    {
        int i, j; 

        for (i = 0; i < nodes.length; i++)
        {
            net = nodes[i].Threshold; 
            // The loop is bounded by the node's weight count, so input must have at least that
            // many entries.
            for (j = 0; j < nodes[i].Weight.length; j++) net += input[j] * nodes[i].Weight[j]; 
            nodes[i].Output = Sigmoid(net); 
        }
    }
    
    private double Sigmoid(double Net)
    {
        return 1/(1 + Math.exp(-Net)); 
    }
    
    public double[] OutputVector()
    {
        double[] Vector = new double[nodes.length];
        for (int i = 0; i < nodes.length; i++) Vector[i] = nodes[i].Output; 
        return Vector; 
    }

    public Layer(int NumberOfNodes, int NumberOfInputs)
    {
        nodes = new Node[NumberOfNodes]; 

        for (int i = 0; i < NumberOfNodes; i++) nodes[i] = new Node(NumberOfInputs); 

        input = new double[NumberOfInputs]; 
    }

    public Node[] getNodes()
    {
        return nodes;
    }
}
