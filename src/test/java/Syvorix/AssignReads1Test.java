/*
 * Tests AssignReads1 through files that share one prefix in a temp directory. The first test
 * writes GC-rich and AT-rich training FASTA and two unassigned queries, runs mainAssign and
 * expects each query appended to the matching file. The second test checks the sequence helpers
 * directly.
 */
package Syvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gui.MainMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class AssignReads1Test {
    @Test
    public void assignsEachReadToTheCloserChain() throws Exception {
        Path dir = Files.createTempDirectory("assign");
        String prefix = dir.resolve("sample").toString();
        String rrna = ">g1\nGGCGCCGCGGCGCGCCGG\n>g2\nCGCGGCCGCGGGCGCC\n";
        String other = ">a1\nATTATAATATTTAATAAT\n>a2\nTATAATTATATAAATT\n";
        Files.writeString(Path.of(prefix + "_rRNA"), rrna);
        Files.writeString(Path.of(prefix + "_non-rRNA"), other);
        // q1 is AT-rich and holds an N, and q2 is GC-rich; the expected output drops the N from
        // q1.
        Files.writeString(Path.of(prefix + "_non_filtered"), ">q1\nAATTATATNAAT\n>q2\nGCGGCCGCGC\n");
        // mainAssign reads this static, so it must be set first; the value remains in place for
        // other tests in the same JVM.
        MainMenu.merlen = 3;
        AssignReads1.mainAssign(prefix);
        assertEquals(rrna + ">q2\nGCGGCCGCGC\n", Files.readString(Path.of(prefix + "_rRNA")));
        assertEquals(other + ">q1\nAATTATATAAT\n", Files.readString(Path.of(prefix + "_non-rRNA")));
    }

    @Test
    public void sequenceRules() {
        // 4^2 = 16 strings in ACGT order; the first letter changes every four entries, so index 4
        // is "CA".
        List<String> mers = AssignReads1.permute(2, "", new ArrayList<String>());
        assertEquals(16, mers.size());
        assertEquals("AA", mers.get(0));
        assertEquals("AC", mers.get(1));
        assertEquals("CA", mers.get(4));
        assertEquals("TT", mers.get(15));
        // Reverse complement that keeps N: reversing "ACGN" gives "NGCA", and complementing gives
        // "NCGT".
        assertEquals("NCGT", AssignReads1.rev("ACGN"));
        // Windows of length 3 step by one, giving 5 − 3 + 1 = 3 k-mers.
        assertArrayEquals(new String[] {"ACG", "CGT", "GTA"}, AssignReads1.getMersForEachreads("ACGTA", 3));
        assertEquals(0, AssignReads1.getMersForEachreads("AC", 3).length);
        // The lowercase n, the '-' and the uppercase N are all dropped.
        assertEquals("ACGT", AssignReads1.filterReads("AnC-GNT"));
    }
}
