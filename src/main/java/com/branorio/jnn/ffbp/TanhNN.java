/*
 * Hyperbolic tangent layer with outputs in (-1, 1); getDirevative takes the activated output y and
 * returns (1+y)(1-y), which equals 1-y².
 */
package com.branorio.jnn.ffbp;

public class TanhNN extends NNLayer
{
    public TanhNN( int n0, int n1, NNLayer child)
    {
        super(n0, n1, child);
    }

    @Override
    public double getNuron( double w_sum)
    {
        // Hyperbolic tangent:  f(x) := tanh(x) := 2 / (1 + exp(-2*x)) - 1
        return Math.tanh(w_sum);
    }

    @Override
    public double getDirevative(double output)
    {
        return (1 + output)*(1-output);
    }
}
