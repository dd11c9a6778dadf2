/*
 * Logistic layer: getDirevative takes the activated output y, not the weighted sum, and returns
 * y(1-y).
 */
package com.branorio.jnn.ffbp;

public class SigmoidNN extends NNLayer
{
    public SigmoidNN( int n0, int n1, NNLayer child)
    {
        super(n0, n1, child);
    }

    @Override
    public double getNuron(double w_sum)
    {
        // sigmoidal curve
        return 1/(1 + Math.exp(-w_sum ));
    }

    @Override
    public double getDirevative(double output)
    {
        return output*(1-output);
    }
}
