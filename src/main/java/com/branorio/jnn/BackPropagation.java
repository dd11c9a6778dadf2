package com.branorio.jnn;

/**
 * Trains a fully connected sigmoid network one sample at a time with a momentum term. Layer 0 only
 * passes the inputs through, and run() performs the whole training on this thread.
 */
public class BackPropagation extends Thread 
{
    private double OverallError;
    private double MinimumError;
    private double[][] ExpectedOutput;
    private double[][] Input;
    private double LearningRate;
    private double Momentum;
    private int NumberOfLayers;
    private int NumberOfSamples;
    private int SampleNumber;
    private long MaximumNumberOfIterations;
    
    public Layer[] Layer;
    public double[][] ActualOutput;

    long delay = 0;
    volatile boolean die = false;

    public void FeedForward()
    {
        //Step 1
        //Propagating the signals through the network

        int i;

        //Propagating the signals through first layer
        for (i = 0; i < Layer[0].nodes.length; i++) Layer[0].nodes[i].Output = Layer[0].input[i];
        // Layer 1 shares the same array object as layer 0, so values written into Layer[0].input
        // are seen by layer 1 without a copy. This needs at least two layers.
        Layer[1].input = Layer[0].input;

        //Starting from the second layer
        for (i = 1; i < NumberOfLayers; i++)
        {
            //Calculating activations of the layer
            Layer[i].FeedForward();

            //Propagating the signals through layer
            if (i != NumberOfLayers - 1) Layer[i + 1].input = Layer[i].OutputVector();
        }
    }

    public void UpdateWeights()
    {
        //Step 2
        //Determining signal errors for all network layers
        CalculateSignalErrors();

        //Step 3
        //Propagating error back to all network layers
        //and calculating delta weights to update the weights
        BackPropagateError();
    }

    /**
     * Must run after FeedForward for the current SampleNumber. The output-layer gradient is
     * (expected - output) * o(1 - o), the sigmoid derivative written in terms of the output. For
     * example, expected 1 and output 0.8 give 0.2 * 0.8 * 0.2 = 0.032.
     */
    private void CalculateSignalErrors()
    {
        int OutputLayer;
        int i;
        int j;
        int k;
        double Sum;

        //Determining signal error for  output layer

        OutputLayer = NumberOfLayers - 1;

        //Calculating error gradients for each output nodes
        for (i = 0; i < Layer[OutputLayer].nodes.length; i++)
            Layer[OutputLayer].nodes[i].SignalError =
                    (ExpectedOutput[SampleNumber][i] - Layer[OutputLayer].nodes[i].Output) *
                            Layer[OutputLayer].nodes[i].Output * (1.0 - Layer[OutputLayer].nodes[i].Output);


        //Determining signal error for  hidden layers
        for (i = NumberOfLayers - 2; i > 0; i--) //From the next to last hidden layer to the first one
        {
            //Check through all nodes in a layer
            for (j = 0; j < Layer[i].nodes.length; j++)
            {
                // Layer i reads the SignalError of layer i + 1, so layers must be visited from the
                // output side downward. Layer 0 gets no error.
                Sum = 0;
                //Summing all output errors from the nodes in the next layer
                //Assuming that output errors are already calculated
                for (k = 0; k < Layer[i + 1].nodes.length; k++) Sum += Layer[i + 1].nodes[k].Weight[j] * Layer[i + 1].nodes[k].SignalError;
                //Calculate error gradient
                Layer[i].nodes[j].SignalError = Layer[i].nodes[j].Output * (1.0 - Layer[i].nodes[j].Output) * Sum;
            }
        }
    }

    /**
     * Runs only after every signal error has been computed, so hidden errors were taken from the
     * weights before this update. Each delta is rate * error * input + momentum * previous delta,
     * and ThresholdDiff and WeightDiff keep the previous delta between samples.
     */
    private void BackPropagateError()
    {
        //Propagating error back to All network layers
        //Momentum Propagation
        int i, j, k;

        // Stops at layer 1, so layer 0 is never adjusted. The input to layer i is read from the
        // outputs of layer i - 1.
        for (i = NumberOfLayers - 1; i > 0; i--)
        {
            //Check through all nodes in a layer
            for (j = 0; j < Layer[i].nodes.length; j++)
            {
                //Calculate the delta for the threshold volume adjustment
                Layer[i].nodes[j].ThresholdDiff = LearningRate * Layer[i].nodes[j].SignalError + Momentum * Layer[i].nodes[j].ThresholdDiff;

                //Adjust threshold volume
                Layer[i].nodes[j].Threshold = Layer[i].nodes[j].Threshold + Layer[i].nodes[j].ThresholdDiff;

                //Adjust connection weight for each nodes in the layer
                for (k = 0; k < Layer[i].input.length; k++)
                {
                    //Calculate the delta for each connection weight
                    Layer[i].nodes[j].WeightDiff[k] = LearningRate * Layer[i].nodes[j].SignalError * Layer[i - 1].nodes[k].Output + Momentum * Layer[i].nodes[j].WeightDiff[k];

                    //Adjust connection weight
                    Layer[i].nodes[j].Weight[k] = Layer[i].nodes[j].Weight[k] + Layer[i].nodes[j].WeightDiff[k];
                }
            }
        }
    }

    /**
     * Half the summed squared error over all samples and output nodes, taken from ActualOutput of
     * the last epoch. For example, expected 1 and actual 0.8 add 0.5 * 0.04 = 0.02.
     */
    private void CalculateOverallError()
    {
        //Calculating total error of network output

        OverallError = 0;

        for (int i = 0; i < NumberOfSamples; i++)
        {
            for (int j = 0; j < Layer[NumberOfLayers - 1].nodes.length; j++)
            {
                OverallError = OverallError + 0.5 * Math.pow((ExpectedOutput[i][j] - ActualOutput[i][j]), 2);
            }
        }
    }

    /**
     * NumberOfNodes[0] is the input width and the last entry is the output width. Sample rows are
     * copied, so later changes to the caller's arrays do not affect training. Extra columns are
     * ignored, and short rows throw ArrayIndexOutOfBoundsException.
     */
    public BackPropagation(int[] NumberOfNodes, double[][] InputSamples, double[][] OutputSamples, double LearnRate, double Moment, double MinError, long MaxIter)
    {
        int i, j;

        //Generating the structure of the neural network
        NumberOfSamples = InputSamples.length;
        MinimumError = MinError;
        LearningRate = LearnRate;
        Momentum = Moment;
        NumberOfLayers = NumberOfNodes.length;
        MaximumNumberOfIterations = MaxIter;

        //Creating layers of network
        Layer = new Layer[NumberOfLayers];
        //Creating input layer
        Layer[0] = new  Layer(NumberOfNodes[0], NumberOfNodes[0]);
        //Creating hidden layers and output layer
        for (i = 1; i < NumberOfLayers; i++) Layer[i] = new Layer(NumberOfNodes[i], NumberOfNodes[i - 1]);

        //Initializes the input and output vectors
        Input = new double[NumberOfSamples][Layer[0].nodes.length];
        ExpectedOutput = new double[NumberOfSamples][Layer[NumberOfLayers - 1].nodes.length];
        ActualOutput = new double[NumberOfSamples][Layer[NumberOfLayers - 1].nodes.length];

        //Initializes the Input vector
        for (i = 0; i < NumberOfSamples; i++) for (j = 0; j < Layer[0].nodes.length; j++) Input[i][j] = InputSamples[i][j];

        //Initializes the excepted output vector
        for (i = 0; i < NumberOfSamples; i++) for (j = 0; j < Layer[NumberOfLayers - 1].nodes.length; j++) ExpectedOutput[i][j] = OutputSamples[i][j];
    }

    /**
     * Because this is a do-while, at least one full epoch runs even when MaxIter is 0. Training
     * stops once the error is at or below MinimumError, the epoch count reaches
     * MaximumNumberOfIterations or kill() has been called.
     */
    public void TrainNetwork()
    {
        long k = 0;

        do
        {
            for (SampleNumber = 0; SampleNumber < NumberOfSamples; SampleNumber++)
            {
                //Initializes input vector for input layer
                int i;
                for(i = 0; i < Layer[0].nodes.length; i++)
                {
                    Layer[0].input[i] = Input[SampleNumber][i];
                }

                //Propagating data forward to calculate error at the output layer
                FeedForward();

                for(i = 0; i < Layer[NumberOfLayers - 1].nodes.length; i++)
                {
                    // Recorded before UpdateWeights, so the stored output reflects the weights
                    // before this sample's adjustment.
                    ActualOutput[SampleNumber][i] = Layer[NumberOfLayers - 1].nodes[i].Output;
                }

                //Updating weights for all layers of network
                UpdateWeights();
            }

            k++;
            CalculateOverallError();
        }
        while(OverallError > MinimumError && k < MaximumNumberOfIterations && !die);
    }

    public Layer[] getLayers()
    {
        return Layer;
    }

    /**
     * Returns the index of the largest output, and ties keep the lowest index. Writing into
     * Layer[0].input also changes what layer 1 reads, because the two share the array.
     */
    public int test(double[] input)
    {
        int winner = 0;

        for(int j = 0; j < Layer[0].nodes.length; j++)
        {
            Layer[0].input[j] = input[j];
        }

        //Propagating data forward to calculate the output layer
        FeedForward();

        //Find the winner
        Node[] output_nodes = Layer[Layer.length - 1].getNodes();
        for(int k = 0; k < output_nodes.length; k++)
        {
            if(output_nodes[winner].Output < output_nodes[k].Output)
                winner = k;
        }

        return winner;
    }

    /**
     * Does not run the network; it reuses outputs recorded during training, which are all zero
     * before any training.
     */
    public double get_error()
    {
        CalculateOverallError();
        return OverallError;
    }

    /**
     * Negative values are ignored and the previous delay is kept.
     */
    public void set_delay(long time)
    {
        if(time >= 0)
            delay = time;
    }

    @Override
    public void run()
    {
        TrainNetwork();
    }

    public void kill()
    {
        die = true;
    }
}
