/*
 * Stand-in for the KAnalyze k-mer counter, which no package registry serves. It does only what
 * GetCountFreq and AssignReads1 ask of it:
 *   java -jar kanalyze.jar count -k K [-f fasta] [-d N] [-rcanonical|-rduplicate] -o OUT IN
 * It reads FASTA from IN and writes one line "kmer<TAB>count" per distinct k-mer to OUT. Only
 * k-mers made of A, C, G and T are counted. -rcanonical counts each k-mer under the smaller of
 * itself and its reverse complement; -rduplicate counts each k-mer and its reverse complement.
 * -f and -d are accepted and ignored. A real kanalyze.jar can take its place.
 */

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

public class KmerCounter {
    public static void main(String[] args) throws IOException {
        int k = 0;
        String mode = "", out = null, in = null;
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "-k": k = Integer.parseInt(args[++i]); break;
                case "-f": case "-d": i++; break;
                case "-o": out = args[++i]; break;
                case "-rcanonical": case "-rduplicate": mode = args[i]; break;
                default: in = args[i];
            }
        }
        if (args.length == 0 || !args[0].equals("count") || k < 1 || out == null || in == null) {
            System.err.println("usage: count -k K [-f fasta] [-d N] [-rcanonical|-rduplicate] -o OUT IN");
            System.exit(1);
        }
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        StringBuilder seq = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(in))) {
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                if (line.startsWith(">")) {
                    count(seq, k, mode, counts);
                    seq.setLength(0);
                } else {
                    seq.append(line.trim());
                }
            }
        }
        count(seq, k, mode, counts);
        try (PrintWriter writer = new PrintWriter(out, "UTF-8")) {
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                writer.print(e.getKey() + "\t" + e.getValue() + "\n");
            }
        }
    }

    static void count(CharSequence seq, int k, String mode, Map<String, Integer> counts) {
        for (int i = 0; i + k <= seq.length(); i++) {
            String mer = seq.subSequence(i, i + k).toString();
            if (!mer.matches("[ACGT]+")) continue;
            String rc = reverseComplement(mer);
            if (mode.equals("-rcanonical")) {
                counts.merge(mer.compareTo(rc) <= 0 ? mer : rc, 1, Integer::sum);
            } else {
                counts.merge(mer, 1, Integer::sum);
                if (mode.equals("-rduplicate")) counts.merge(rc, 1, Integer::sum);
            }
        }
    }

    static String reverseComplement(String mer) {
        StringBuilder rc = new StringBuilder();
        for (int i = mer.length() - 1; i >= 0; i--) {
            rc.append("TGCA".charAt("ACGT".indexOf(mer.charAt(i))));
        }
        return rc.toString();
    }
}
