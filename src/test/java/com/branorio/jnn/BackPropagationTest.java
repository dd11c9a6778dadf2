/*
 * Checks BackPropagation as a thread in three ways: a full run on a two-class set, an endless run
 * ended by kill(), and a direct run() with zero in the last argument plus the delay setter. Each
 * test builds its own network, so no state carries between tests.
 */
package com.branorio.jnn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class BackPropagationTest
{
    /** Two classes told apart by the first input, with one-hot targets. */
    private static final double[][] INPUTS = {{0.0, 0.0}, {0.1, 0.9}, {0.2, 0.4}, {1.0, 0.1}, {0.9, 1.0}, {0.8, 0.6}};
    /**
     * OUTPUTS[i][1] > 0 turns the one-hot target into the class index that test() must return.
     */
    private static final double[][] OUTPUTS = {{1, 0}, {1, 0}, {1, 0}, {0, 1}, {0, 1}, {0, 1}};

    @Test
    public void learnsTwoClasses() throws InterruptedException
    {
        BackPropagation network = new BackPropagation(new int[] {2, 3, 2}, INPUTS, OUTPUTS, 0.5, 0.3, 0.01, 5000);
        double before = network.get_error();
        network.start();
        // join() waits for run() to end, so get_error() and test() see the finished weights, not a
        // network still training.
        network.join();

        assertTrue(network.get_error() < before);
        for (int i = 0; i < INPUTS.length; i++) assertEquals(OUTPUTS[i][1] > 0 ? 1 : 0, network.test(INPUTS[i]), "sample " + i);
    }

    @Test
    public void stopsTrainingWhenKilled() throws InterruptedException
    {
        BackPropagation network = new BackPropagation(new int[] {2, 3, 2}, INPUTS, OUTPUTS, 0.5, 0.3, 0.0, Long.MAX_VALUE);
        // As a daemon, the thread cannot keep the JVM alive if kill() fails; the failure then
        // shows as the assertion, not as a hung build.
        network.setDaemon(true);
        network.start();
        network.kill();
        // join(5000) waits at most five seconds, and isAlive() tells whether the thread stopped
        // within that time.
        network.join(5000);
        assertFalse(network.isAlive());
    }

    @Test
    public void runsOneEpochWithNoIterationsAndKeepsTheDelayOnANegativeValue()
    {
        BackPropagation network = new BackPropagation(new int[] {2, 3, 2}, INPUTS, OUTPUTS, 0.5, 0.3, 0.0, 0);
        // run() is called on the test thread, so it has finished before the next line without any
        // join().
        network.run();
        // Any zero first output would mean ActualOutput was never filled for that sample.
        for (double[] output : network.ActualOutput) assertNotEquals(0.0, output[0]);

        network.set_delay(20);
        network.set_delay(-1);
        // A negative delay is ignored, so the 20 set just before stays.
        assertEquals(20, network.delay);
    }
}
