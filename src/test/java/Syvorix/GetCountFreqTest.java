package Syvorix;

import static org.junit.Assert.assertEquals;

import gui.MainMenu;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class GetCountFreqTest {
    @Test
    public void writesHistogramOfCanonicalKmers() throws Exception {
        Path dir = Files.createTempDirectory("countfreq");
        Path reads = dir.resolve("reads.fa");
        // Canonical 3-mers: AAA 3 (AAA, AAA, TTT), AAC 2 (AAC, GTT), ACG 1, CGC 2 (CGC, GCG);
        // windows holding N are skipped and r1's sequence spans two lines.
        Files.write(reads, ">r1\nAAAA\nC\n>r2\nGTTNTTT\n>r3\nACGCG\n".getBytes(StandardCharsets.UTF_8));
        MainMenu.kmercount = "kanalyze.jar";
        MainMenu.mercount = 3;
        GetCountFreq.CountFreq(2, reads.toString());
        assertEquals("1 1\n2 2\n3 1\n",
                new String(Files.readAllBytes(Path.of(reads + "_counts_freq")), StandardCharsets.UTF_8));
    }
}
