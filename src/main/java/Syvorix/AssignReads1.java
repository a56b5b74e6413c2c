/*
 * Trains two Markov chains of order merlen-1 over DNA, one from an rRNA FASTA file and one from a
 * non-rRNA file, then sends each read of a third file to the chain that scores it higher.
 * mainAssign runs the steps in order: permute lists every context, getTransition counts k-mers
 * with an external tool and turns the counts into transition probabilities, and getScores scores
 * both strands of each read. MainMenu.merlen must not change between these steps, because the
 * context, counting and read window lengths all derive from it.
 */
package Syvorix;

import gui.MainMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class AssignReads1 {
    /**
     * Alphabet for permute and the whitelist for filterReads; its A,C,G,T order fixes the order of
     * every context list and model column.
     */
    static String bases="ACGT";
    /**
     * Appends every string of length level over bases to out, in lexicographic order, by fixing
     * one character per recursion level; level 2 yields AA, AC, ..., TT (16 strings), and level 0
     * adds just prefix.
     */
    public static List<String> permute(int level, String prefix, List<String> out) {
        if (level == 0) {
            out.add(prefix);
            return out;
        }
        for (int i = 0; i < bases.length(); i++)
            out = permute(level - 1, prefix + bases.charAt(i), out);
        return out;
    }
    /**
     * Builds the reverse complement by walking line from its end and swapping A/T and G/C; any
     * other character is copied unchanged, so "AAN" becomes "NTT".
     */
    public static String rev(String line){
        String revline="";
        for(int k=line.length()-1;k>-1;k--){
            switch (line.substring(k, k+1)) {
                case "A":
                    revline=revline+"T";
                    break;
                case "T":
                    revline=revline+"A";
                    break;
                case "G":
                    revline=revline+"C";
                    break;
                case "C":
                    revline=revline+"G";
                    break;
                default:
                    revline=revline+line.substring(k, k+1);
                    break;
            }
           
        }
        return revline;
    }  
    /**
     * Returns every length-T window in order, line.length()-T+1 of them; "ACGTA" with T=3 gives
     * ACG, CGT, GTA, and a line of length T-1 gives an empty array.
     */
    public static String[] getMersForEachreads(String line,int T){
        String[] out=new String[line.length()-T+1];
        for(int k=0;k<line.length()-T+1;k++){
            out[k]=line.substring(k, k+T);          
        }
        return out;
    }
    /**
     * Returns {double[2][4N] probabilities, map from k-mer to column}; row 0 comes from
     * fname1_rRNA and row 1 from fname1_non-rRNA, and column 4i+b holds P(base b | context i),
     * with b in A,C,G,T order.
     */
    public static Object[] getTransition(String fname1, List<String> allmers) throws InterruptedException, IOException{
       
         Map<String, Double> allcounts = new HashMap<String, Double>();
      
         int N=allmers.size();
         double[][] out=new double[2][N*4];
         String[] mers=new String[N*4];
         int p1=0;
         for(String context:allmers){
                    mers[p1++]=context+"A";
                    mers[p1++]=context+"C";
                    mers[p1++]=context+"G";
                    mers[p1++]=context+"T";
         }
        String[] fname=new String[2];
        fname[0]=fname1+"_rRNA";
        fname[1]=fname1+"_non-rRNA";
        for(int m=0;m<2;m++){
                File tmpf=new File(fname[m]+"_counts");
                if (tmpf.exists()){
                    tmpf.delete();
                }        
                String cmd="java -jar -Xms1g kanalyze.jar count -k "+MainMenu.merlen+" -f fasta -d 4 -rduplicate -o "+fname[m]+"_counts"+" "+fname[m];
                String outf=fname[m]+"_counts";
                Process p = Runtime.getRuntime().exec(cmd);
                p.waitFor();
                System.gc();
                // allcounts is shared by both passes, so every key is reset to zero here;
                // otherwise k-mers missing from the non-rRNA counts would keep their rRNA values.
                for (String context: allmers) {
                      allcounts.put(context + "A", 0.0);
                      allcounts.put(context + "C", 0.0);
                      allcounts.put(context + "G", 0.0);
                      allcounts.put(context + "T", 0.0);
                 }
                 try(BufferedReader br = new BufferedReader(
                     new FileReader(outf))) {
                     for (String line = br.readLine(); line != null; line = br.readLine()) {   
                           allcounts.put(line.split("\t")[0], Double.parseDouble(line.split("\t")[1]));
                     }
                 }                 
                 File f=new File(outf);
                 if(f.exists())
                     f.delete();
                 double[] data4=new double[4];
                 double[] va=new double[N*4];
                 int kk=0;
                 for(String context: allmers){
                    data4[0]=allcounts.get(context + "A");
                    data4[1]=allcounts.get(context + "C");
                    data4[2]=allcounts.get(context + "G");
                    data4[3]=allcounts.get(context + "T");
                        // Unseen k-mers get a count of 1e-4 so that no transition probability is
                        // zero; counts 3,0,1,0 become 3, 1e-4, 1, 1e-4 with sum 4.0002, giving
                        // about 0.75, 0.000025, 0.25, 0.000025.
                        if (data4[0] == 0) data4[0] = 1e-4;
                        if (data4[1] == 0) data4[1] = 1e-4;
                        if (data4[2] == 0) data4[2] = 1e-4;
                        if (data4[3] == 0) data4[3] = 1e-4;
                        double sums=PredictPara.sum(data4);
                        va[kk++]=data4[0]/sums;
                        va[kk++]=data4[1]/sums;
                        va[kk++]=data4[2]/sums;
                        va[kk++]=data4[3]/sums;
}
              out[m]=va;
        }
        
        HashMap<String, Integer> out2=new HashMap<String, Integer>();
        for(int t=0;t<mers.length;t++){
              out2.put(mers[t],t);
        }
 
        return new Object[]{out,out2};
    }
    /**
     * Keeps only characters found in bases, so lowercase letters and N are dropped rather than
     * complemented.
     */
    public static String filterReads(String line){
        String out="";
        for(int k=0;k<line.length();k++){
            if (bases.contains(line.substring(k,k+1))) out+=line.charAt(k);
        }      
        return out;
    }
      
   
    /**
     * Reads fname two lines at a time as a header and a single-line sequence, and appends each
     * record to fname (minus its _non_filtered suffix) plus _fout1 or _fout2.
     */
    public static void getScores(Object[] data,String fname,String fout1,String fout2) throws FileNotFoundException, IOException{
            double[][] model=(double[][])data[0];
            HashMap<String, Integer> mers =(HashMap<String, Integer>)data[1];
            try(BufferedReader br = new BufferedReader(new FileReader(fname))) {
                 for (String name1 = br.readLine(); name1 != null; name1 = br.readLine()) {
                     String line1=br.readLine();
                     line1=filterReads(line1);
                 
                    String[] seq1=getMersForEachreads(line1,MainMenu.merlen);
                    String[] seq11=getMersForEachreads(rev(line1),MainMenu.merlen);
                    double[] scores=new double[2];
                    for(int k=0;k<2;k++){
                        double[] model1=model[k];
                        double s1=0;double s2=0;
                        // Scores are plain sums of transition probabilities, not log products,
                        // over each k-mer of the read; the larger of the two strand sums stands
                        // for the read under that chain.
                        for(int t=0;t<seq1.length;t++){
                           
                            s1+=model1[mers.get(seq1[t])];
                            s2+=model1[mers.get(seq11[t])];                          
                        }
                        scores[k]=Math.max(s1, s2);
                    }
                    // maxindex keeps the first maximum, so a tie goes to fout1, including a read
                    // of length merlen-1 that scores 0 under both chains.
                    int maxs=PredictPara.maxindex(scores, scores.length);
                    String out;
                    if(maxs==1){
                        out=fout2;
                    }else{
                        out=fout1;
                    }
                    fname=fname.split("_non_filtered")[0];
                    try (FileWriter writer1 = new FileWriter(fname + "_" + out, true)){
                        writer1.write(name1 +"\n");
                        writer1.write(line1+"\n");                     
                        }                     
                   }
            }
    }
     /**
      * With the arguments used here, reads come from fname_non_filtered and are appended to
      * fname_rRNA and fname_non-rRNA, the same files the two chains were counted from.
      */
     public static void mainAssign(String fname) throws FileNotFoundException, IOException, InterruptedException, ExecutionException{
            List<String>  allmers=new ArrayList<String>();
            allmers=permute(MainMenu.merlen-1,"",allmers);
            MainMenu.textArea1.append("\nTrain two Markov chains....\n");
            Object[] model=getTransition(fname,allmers);
            MainMenu.textArea1.append("\nAssign reads to one of Markov chains....\n");
            getScores(model,fname+"_non_filtered","rRNA","non-rRNA");
    }

    public static void mainAssign(Object[] alph, String file1, String file2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
   
    
}
