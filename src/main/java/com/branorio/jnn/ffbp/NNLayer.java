/*
 * Builds and trains a doubly linked chain of fully connected layers; subclasses supply the
 * activation and its derivative. Each layer holds a weight matrix indexed [output node][input
 * node] plus one bias per output node. buildLayer returns the input-side layer, and feedForward
 * called on it recurses upward through parent links. initTraining, setParams, initLearningRate,
 * backPropagate and superSAB recurse downward through child links, so they are called on the head
 * from getHead. Training requires isTraining, because only then does feedForward keep each layer's
 * input and output for the backward pass.
 */
package com.branorio.jnn.ffbp;

/**
 * Filename: NNLayer.java
 * <p/>
 * Purpose: A feedforword, backpropagation neural network package with momentum term.
 * <p/>
 * The major fearures of the packages were:
 * 1. Weight/Bias array data struture is adopted to provide feasibility of fast iteration
 * and customized algorithm.
 * 2. Generic interface to extend more nueron threshold functions.
 */

public abstract class NNLayer {
    public static final int SIGMOID = 0;
    public static final int TANH = 1;
    /**
     * Static, so one flag governs every layer. When it is false, feedForward does not store the
     * input and output that backPropagate and superSAB read.
     */
    public static boolean isTraining = false;
    public static final double DECAY = -0.0001;
    public static final double MAXFACTOR = 1.75;
    public static final double SHRINKFACTOR = 0.6363636363636364;

    protected NNLayer parent; // parent layer
    protected NNLayer child;  // child layer
    protected double[][] weight;  // the weights between two nodes of layers
    protected double[] output;  // the output for this layer
    protected double[] input;   // the input to this layer (output of child layer)
    /**
     * Holds the last change per weight: the momentum-blended step in backPropagate, or the raw
     * previous gradient in superSAB, whose sign getMultiplier compares.
     */
    protected double[][] weight_diff;
    protected double[] bias;  // the biases for Threshold function offset
    protected double[] bias_diff;
    protected int in_dim;  // the node number of input layer
    protected int out_dim; // the node number of output layer
    protected double prev_slope[][];
    protected double slope[][];
    protected double prev_bslope[];
    protected double bslope[];
    protected double learning_rate; // the factor for controling the amount of weights deviation of back-propagation
    protected double moment; // the factor for controling how much of last weight deviation
    protected double[][] rates;
    protected double[] b_rates;
    protected double etaplus;
    protected double etaminus;

    /**
     * n0 is the input width and n1 the output width. Passing a child links it below this layer, so
     * a chain is built from the input side upward.
     */
    public NNLayer(int n0, int n1, NNLayer child) {
        this.in_dim = n0;
        this.out_dim = n1;
        this.child = child;
        this.parent = null;
        if (child != null)
            child.setParent(this);
    }

    /**
     * Method for getting weight array.
     *
     * @return a weight array
     */
    public double[][] getWeight() {
        return weight;
    }

    public abstract double getNuron(double w_sum);

    public abstract double getDirevative(double output);

    public void setParent(NNLayer parent) {
        this.parent = parent;
    }

    /**
     * Each output node's value is bias[i] plus the weighted sum of the inputs, passed through
     * getNuron. The result then goes to the parent layer, so a call on the input-side layer
     * returns the head's output.
     */
    public double[] feedForward(double[] input) {
        if (weight == null)
            System.out.println("null pointer for weight array");
        double[] _output = new double[weight.length];

        // the output is calculated by Threshold-Function for the weighted sum of inputs
        for (int i = 0; i < _output.length; i++) {
            double weighted_sum = bias[i];
            for (int j = 0; j < input.length; j++)
                weighted_sum += weight[i][j] * input[j];
            _output[i] = getNuron(weighted_sum);
        }
        if (isTraining) {
            this.output = _output;
            this.input = input;
        }
        if (parent != null) {
            return parent.feedForward(_output);
        } else
            return _output;
    }

    public double[] getOutput() {
        return output;
    }

    public NNLayer getHead() {
        if (parent == null)
            return this;
        else
            return parent.getHead();
    }

    /**
     * Each new layer is linked above the previous one. For example, {2,3,1} builds a 2-to-3 layer
     * whose parent is a 3-to-1 layer, and returns the 2-to-3 layer. The result is null if there
     * are fewer than two sizes or if nn_type is neither SIGMOID nor TANH.
     */
    public static NNLayer buildLayer(int[] nn_struct, int nn_type) {
        int num_layer = nn_struct.length;
        if (num_layer < 2) {
            System.out.println("At least two layers (input/output) for NN");
            return null;
        }

        NNLayer tail_layer = getNNLayer(nn_type, nn_struct[0],
                nn_struct[1], null);
        if (num_layer > 2) {

            NNLayer child = tail_layer;
            for (int index = 1; index < num_layer - 1; index++) {
                child = getNNLayer(nn_type, nn_struct[index],
                        nn_struct[index + 1], child);
            }
        }
        return tail_layer;
    }

    public static NNLayer getNNLayer(int layer_type, int n0, int n1, NNLayer child) {
        if (layer_type == SIGMOID) {
            return new SigmoidNN(n0, n1, child);
        } else if (layer_type == TANH) {
            return new TanhNN(n0, n1, child);
        } else
            return null;
    }

    /**
     * At the head, actual is the target vector, and error is (target - output) times the
     * derivative. Below the head, actual is the error already weighted back by the parent, so only
     * the derivative is applied.
     */
    public void backPropagate(double[] actual) {
        double error[] = new double[out_dim];
        for (int i = 0; i < out_dim; i++) {
            double diff = getDirevative(output[i]);
            if (parent == null) {
                error[i] = (actual[i] - output[i]) * diff;
            } else {
                error[i] = diff * actual[i];
            }
        }
        if (child != null) {
            // The child's errors are summed through this layer's weights before those weights
            // change, so the child sees the weights that produced the forward output.
            double c_actual[] = new double[weight[0].length];
            for (int i = 0; i < c_actual.length; i++) {
                c_actual[i] = 0;
                for (int k = 0; k < output.length; k++)
                    c_actual[i] += weight[k][i] * error[k];
            }
            child.backPropagate(c_actual);
        }

        // adjust weights
        for (int i = 0; i < out_dim; i++) {
            // Momentum rule: step = learning_rate * gradient + moment * previous step. With rate
            // 0.5, moment 0.9, gradient 0.2 and previous step 0.1, the step is 0.1 + 0.09 = 0.19.
            bias_diff[i] = learning_rate * error[i] + moment * bias_diff[i];
            bias[i] = bias[i] + bias_diff[i];
            for (int j = 0; j < in_dim; j++) {
                weight_diff[i][j] = learning_rate * error[i] * input[j] + moment * weight_diff[i][j];
                weight[i][j] = weight[i][j] + weight_diff[i][j];
            }
        }
    }

    /**
     * Gives every weight and bias of this layer and the layers below the same starting rate. It
     * also fixes the growth and shrink factors used by getMultiplier.
     */
    public void initLearningRate(double rate) {
        isTraining = true;
        rates = new double[out_dim][in_dim];
        b_rates = new double[out_dim];
        for (int i = 0; i < out_dim; i++) {
            b_rates[i] = rate;
            for (int j = 0; j < in_dim; j++)
                rates[i][j] = rate;
        }

        etaplus = 1.001;
        etaminus = 0.999;
        if (child != null) {
            child.initLearningRate(rate);
        }
    }

    /**
     * Runs the same backward error pass as backPropagate, but each weight has its own rate. A rate
     * grows when consecutive gradients agree in sign and shrinks when they disagree.
     * initLearningRate and initTraining must run first.
     */
    public void superSAB(double[] actual) {
        double[] error = new double[out_dim];
        for (int i = 0; i < out_dim; i++) {
            double diff = getDirevative(output[i]);
            if (parent == null) {
                error[i] = (actual[i] - output[i]) * diff;
            } else {
                error[i] = diff * actual[i];
            }
        }
        if (child != null) {
            double[] c_actual = new double[weight[0].length];
            for (int i = 0; i < c_actual.length; i++) {
                c_actual[i] = 0;
                for (int k = 0; k < output.length; k++)
                    c_actual[i] += weight[k][i] * error[k];
            }
            child.superSAB(c_actual);
        }

        // adjust weights
        for (int i = 0; i < out_dim; i++) {
            double deltab = error[i];
            double product = deltab * bias_diff[i];
            // For example, a positive product turns a rate of 0.1 into 0.1001, a negative product
            // turns it into 0.0999, and a zero product leaves it unchanged.
            b_rates[i] = getMultiplier(product) * b_rates[i];
            // The raw gradient is stored, rather than the applied step, so that the next call
            // compares gradient signs.
            bias_diff[i] = deltab;
            bias[i] = bias[i] + b_rates[i] * bias_diff[i];
            for (int j = 0; j < in_dim; j++) {
                double deltaw = error[i] * input[j];
                product = deltaw * weight_diff[i][j];
                rates[i][j] = getMultiplier(product) * rates[i][j];
                weight_diff[i][j] = deltaw;
                weight[i][j] = weight[i][j] + deltaw * rates[i][j];
            }
        }
    }

    protected double getMultiplier(double product) {
        if (product > 0)
            return etaplus;
        else if (product < 0)
            return etaminus;
        else
            return 1;
    }

    public void setParams(double l_rate, double mom) {
        this.learning_rate = l_rate;
        this.moment = mom;
        isTraining = true;
        if (child != null) {
            child.setParams(l_rate, mom);
        }
    }

    /**
     * Clears the momentum history. New weights and biases are drawn uniformly from [-1, 1) only
     * when none exist, so weights loaded by setWeight are kept.
     */
    public void initTraining() {
        initDiff();
        if (weight == null) {
            weight = new double[out_dim][in_dim];
            bias = new double[out_dim];
            for (int i = 0; i < out_dim; i++) {
                bias[i] = -1.0 + 2 * Math.random();
                for (int j = 0; j < in_dim; j++) {
                    weight[i][j] = -1.0 + 2 * Math.random();
                }
            }
        }

        if (child != null) {
            child.initTraining();
        }

    }

    public void cleanUp() {
        bias_diff = null;
        weight_diff = null;
        input = null;
        output = null;
    }

    public int getIntDim() {
        return in_dim;
    }

    public int getOutDim() {
        return out_dim;
    }

    public void printWeight() {
        for (int i = 0; i < out_dim; i++) {
            for (int j = 0; j < in_dim; j++)
                System.out.print("OutIndex=" + i + " InIndex=" + j + " weight=" +
                        weight[i][j]);
            System.out.println();
        }

        if (parent != null)
            parent.printWeight();
    }

    /**
     * Adds (in_dim + 1) * out_dim for each layer from here up to the head. For {2,3,1}, calling it
     * on the input-side layer with 0 gives 9 + 4 = 13.
     */
    public int getWeightNumber(int child_number) {
        int num_w = child_number + (in_dim + 1) * out_dim;
        if (parent != null)
            return parent.getWeightNumber(num_w);
        else
            return num_w;
    }

    /**
     * Each layer writes its out_dim biases, then its weights at index + i * in_dim + j, and its
     * parent continues after them. A 2-to-3 layer at offset 0 fills slots 0-8.
     */
    public boolean getWeight(double[] w, int offset) {
        int index = offset;
        if (bias == null || weight == null)
            return false;
        for (int i = 0; i < out_dim; i++)
            w[i + index] = bias[i];
        index += out_dim;
        for (int i = 0; i < out_dim; i++)
            for (int j = 0; j < in_dim; j++)
                w[i * in_dim + j + index] = weight[i][j];
        index += out_dim * in_dim;
        if (parent != null)
            parent.getWeight(w, index);
        return true;
    }

    /**
     * Reads back the layout that getWeight writes and allocates arrays when absent. It then zeroes
     * the momentum history so that old steps are not added to the loaded weights.
     */
    public void setWeight(double[] input, int offset) {
        int index = offset;
        if (bias == null)
            bias = new double[out_dim];

        for (int i = 0; i < out_dim; i++)
            bias[i] = input[index + i];
        index += out_dim;
        if (weight == null)
            weight = new double[out_dim][in_dim];

        for (int i = 0; i < out_dim; i++)
            for (int j = 0; j < in_dim; j++)
                weight[i][j] = input[i * in_dim + j + index];
        initDiff();
        index += out_dim * in_dim;
        if (parent != null)
            parent.setWeight(input, index);
    }

    protected void initDiff() {
        bias_diff = new double[out_dim];
        weight_diff = new double[out_dim][in_dim];
        for (int i = 0; i < out_dim; i++) {
            bias_diff[i] = 0.0;
            for (int j = 0; j < in_dim; j++)
                weight_diff[i][j] = 0.0;
        }
    }

    /**
     * Clears weights and biases downward through the chain, so the next initTraining draws fresh
     * random values.
     */
    public void reset() {
        this.bias = null;
        this.weight = null;

        if (child != null)
            child.reset();
    }
}
