/*
 * Tests GOESNOPReader on the sample files in the folder that the ATLMAPATH environment variable
 * names. It checks the window that getTimes(start, end) picks, how each getSelected method cuts
 * that same window from its channel's full series, the parsing of one data line and of fractional
 * seconds, and the token positions of the sigmas in the statistics file. The getSelected calls
 * return the window chosen by the latest getTimes(start, end), so getTimes must run first.
 */
package com.branorio.jnn.ffbp.goesnp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.branorio.jnn.util.TimeUtil;

/** Reads the sample files in stubs/goes13 through ATLMAPATH, which the build sets. */
public class GOESNOPReaderTest
{
    @Test
    public void selectsAWindowOfEachFile()
    {
        GOESNOPReader reader = new GOESNOPReader();
        double start = TimeUtil.getTimeFromString("2015/064");
        double end = TimeUtil.getTimeFromString("2015/067");
        double[] times = reader.getTimes(start, end);
        assertEquals(25, times.length);
        assertEquals(start, times[0], 0.0);
        // Both ends are included: the 25 times run from start to end.
        assertEquals(end, times[24], 0.0);
        // The sample has 8 times on 2015/063, so the window starts at index 8.
        assertEquals(start, reader.getTimes()[8], 0.0);

        // Each getter is given a different channel, so a mix-up between channels would fail these
        // checks.
        assertWindow(reader.getSelectedSpaceMean(3), reader.getSpaceMean()[3]);
        assertWindow(reader.getSelectedBias(5), reader.getBias()[5]);
        assertWindow(reader.getSelectedGain(6), reader.getGain()[6]);
        assertWindow(reader.getSelectedBBC(7), reader.getBBC()[7]);
        // Line 2015 5 MAR 00:00 of each file.
        assertEquals(144.04, reader.getSelectedSpaceMean(3)[0], 1e-4);
        assertEquals(135.57, reader.getSelectedBias(5)[0], 1e-4);
        assertEquals(-0.93, reader.getSelectedGain(6)[0], 1e-4);
        assertEquals(514.13, reader.getSelectedBBC(7)[0], 1e-4);

        // A window after the last time selects nothing, not the previous window.
        assertEquals(0, reader.getTimes(end + 30 * 86400, end + 31 * 86400).length);
        assertEquals(0, reader.getSelectedSpaceMean(0).length);
    }

    private static void assertWindow(double[] selected, float[] all)
    {
        assertEquals(25, selected.length);
        // The float series widen to double for an exact comparison, so the selected values must be
        // the same floats with no change.
        for (int i = 0; i < selected.length; i++) assertEquals(all[i + 8], selected[i], 0.0);
    }

    @Test
    public void readsChannelsAfterTheDateColumnsAndFractionsOfASecond(@TempDir Path dir) throws Exception
    {
        // The constructor runs first, because data below takes its length from the static
        // GOESNOPReader.times.
        new GOESNOPReader();
        Path file = dir.resolve("bias.txt");
        // One header and one line in the layout of a bias file: date columns, a time, then eight
        // channels, with -999.00 in the unused ones.
        Files.writeString(file, "JULIAN YR DA HR MN TT (UTC) CH1 CH2 CH3 CH4 CH5 CH6 CH7 CH8\n"
                + "1998.072 1998 3 13 2 26  00.000    57.74 -999.00 -999.00 -999.00 -999.00 135.64 -999.00  60.13\n");
        float[][] data = new float[8][GOESNOPReader.times.length];
        GOESNOPReader.readDataFile(file.toString(), data);
        assertEquals(57.74f, data[0][0], 0.0f);
        // CH1 lands in data[0] and CH8 in data[7], so channels are counted from after the time
        // column.
        assertEquals(60.13f, data[7][0], 0.0f);

        double whole = GOESNOPReader.convertTimeString("2015 5 MAR 03:00:00.000");
        // A seconds field of 00.5 adds half a second, so fractions are read, not cut off.
        assertEquals(whole + 0.5, GOESNOPReader.convertTimeString("2015 5 MAR 03:00:00.5"), 1e-9);
    }

    @Test
    public void takesTheSigmasFromTheirTokens() throws Exception
    {
        GOESNOPReader reader = new GOESNOPReader();
        // This is the third line of the statistics file, split on single spaces; token 20 + i
        // holds channel i's getSpaceSigma value and token 84 + i its getBlbSigma value, both kept
        // in column 1.
        String[] tokens = Files.readAllLines(Paths.get(System.getenv("ATLMAPATH"), "g13ITDSTAT_5062_01.csv")).get(2).split(" ");
        for (int i = 0; i < 8; i++)
        {
            assertEquals(Float.parseFloat(tokens[20 + i]), reader.getSpaceSigma()[i][1], 0.0f);
            assertEquals(Float.parseFloat(tokens[84 + i]), reader.getBlbSigma()[i][1], 0.0f);
        }
    }
}
