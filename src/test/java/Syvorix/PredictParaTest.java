/*
 * Builds a count histogram from a two-component Poisson mixture, writes it as a "_counts_freq"
 * file and fits it with PredictPara.mainfile using m = 2. The tests check the recovered means and
 * weights, the text printed to MainMenu.textArea1, merAssign and updatefreq, and the Pi and Zij
 * helpers. Pi is checked against x ln λ − λ − ln x!, the log Poisson probability.
 */
package Syvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.MainMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class PredictParaTest {
    static final int N = 70;
    static final int[] X = new int[N];
    static final int[] FREQ = new int[N];
    static {
        // 1000 k-mers around a mean of 8 and 1000 around a mean of 30, counts 1 to 70.
        for (int k = 0; k < N; k++) {
            X[k] = k + 1;
            // For example, at count 8 the first component gives 1000 · e^−8 · 8^8 / 8! ≈ 139.6,
            // the second adds almost nothing, and the value rounds to 140.
            FREQ[k] = (int) Math.round(expected(k + 1));
        }
    }

    static double expected(int x) {
        return 1000 * Math.exp(PredictPara.Pi(8, x)) + 1000 * Math.exp(PredictPara.Pi(30, x));
    }

    static Object[] fit() throws Exception {
        // The suffix matches the name that MainMenu builds for mainfile.
        Path hist = Files.createTempFile("hist", "_counts_freq");
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < N; k++) text.append(X[k]).append(' ').append(FREQ[k]).append('\n');
        Files.writeString(hist, text);
        // The casts in the tests treat index 0 of the result as the weights and index 1 as the
        // means.
        return PredictPara.mainfile(hist.toString(), 2);
    }

    @Test
    public void mainfileFindsBothMeansAndPrintsThem() throws Exception {
        // textArea1 is static and shared, so it is cleared before this check.
        MainMenu.textArea1.setText("");
        Object[] out = fit();
        double[] alpha = (double[]) out[0];
        double[] lambda = (double[]) out[1];
        // These asserts expect component 0 to hold the smaller mean.
        assertEquals(8, lambda[0], 0.3);
        assertEquals(30, lambda[1], 0.3);
        assertEquals(0.5, alpha[0], 0.01);
        assertTrue(MainMenu.textArea1.getText().startsWith(String.format("Predicted lambda: %.2f\t%.2f\t", lambda[0], lambda[1])));
    }

    @Test
    public void updatefreqAndMerAssignOnFittedMixture() throws Exception {
        Object[] out = fit();
        double[] alpha = (double[]) out[0];
        double[] lambda = (double[]) out[1];
        // The result splits Σ x·freq, about 1000·8 + 1000·30 = 38000 occurrences, across the
        // components, so component 0 gets about 8000.
        double[] perComponent = PredictPara.merAssign(alpha, lambda, FREQ, N, X, 2);
        double total = 0;
        for (int k = 0; k < N; k++) total += X[k] * FREQ[k];
        assertEquals(total, perComponent[0] + perComponent[1], 1e-6 * total);
        assertEquals(8000, perComponent[0], 100);

        // updatefreq changes the array in place, so it works on a copy of the shared FREQ.
        int[] freq = FREQ.clone();
        // These asserts expect index p below 4 to hold the mixture's expected frequency at count
        // p, within 2, and index 4 to stay unchanged.
        PredictPara.updatefreq(alpha, lambda, freq, N, X, 2, 4);
        for (int p = 0; p < 4; p++) assertEquals(expected(p), freq[p], 2);
        assertEquals(FREQ[4], freq[4]);
    }

    @Test
    public void poissonAndPosteriorShares() {
        // 3 ln 2 - 2 - ln 6
        assertEquals(3 * Math.log(2) - 2 - Math.log(6), PredictPara.Pi(2, 3), 1e-12);
        double[] alpha = {0.2, 0.3, 0.5};
        double[] lambda = {3, 12, 40};
        // Zij are posterior shares, so for each x they must add up to 1.
        for (int x : new int[] {1, 10, 60}) {
            double sum = 0;
            for (int j = 0; j < 3; j++) sum += PredictPara.Zij(j, alpha, lambda, x, 3);
            assertEquals(1, sum, 1e-9);
        }
        double share = alpha[1] * Math.exp(PredictPara.Pi(12, 10)) / (alpha[0] * Math.exp(PredictPara.Pi(3, 10))
                + alpha[1] * Math.exp(PredictPara.Pi(12, 10)) + alpha[2] * Math.exp(PredictPara.Pi(40, 10)));
        assertEquals(share, PredictPara.Zij(1, alpha, lambda, 10, 3), 1e-9);
    }
}
