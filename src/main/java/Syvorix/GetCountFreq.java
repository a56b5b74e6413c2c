/*
 * Builds a histogram of k-mer counts for a FASTA file: an external counter writes canonical k-mer
 * counts, and each distinct count is then written with the number of k-mers that have it. The
 * result is one "count number" pair per line, in ascending order of count, written to
 * filename_counts_freq, the format PredictPara.mainfile reads.
 */
package Syvorix;

import gui.MainMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GetCountFreq {
    public static void CountFreq(int m,String filename) throws IOException, InterruptedException{
     
        // The counts go into a folder named after the last '/'-separated part of filename, created
        // relative to the working directory.
        String folder=filename.split("/")[filename.split("/").length-1];    
        File f=new File(folder);
        f.mkdirs();
        String outf= folder+"/counts";
        String outf2=filename+"_counts_freq";
        String cmd="java -jar -Xms2G "+MainMenu.kmercount+" count -k "+MainMenu.mercount+" -f fasta -d 4 -rcanonical -o "+outf+" "+filename;
        Process p = Runtime.getRuntime().exec(cmd);
        p.waitFor();
        System.gc();
        File f1=new File(outf);
        if(f1.exists()){
              try(BufferedReader br = new BufferedReader(new FileReader(outf))) {
                    String line = br.readLine();   
                    HashMap<Integer,Integer> count = new HashMap<Integer,Integer>();
                    List<Integer> keys = new ArrayList<Integer>();
                    // Each counts line is a k-mer, a tab and its count; counts 2, 2, 5 produce the
                    // lines "2 2" and "5 1".
                    while (line != null) {                          
                        String[] tmp=line.split("\t");
                        int num=Integer.parseInt(tmp[1]);
                        if(count.containsKey(num)){
                            count.put(num, count.get(num)+1);
                        }else{
                            count.put(num, 1);
                            keys.add(num);
                        }
                        line = br.readLine();
                    }
                    
                    
                 Collections.sort(keys);
                
                try(PrintWriter writer = new PrintWriter(outf2, "UTF-8")){
                    for(Integer key:keys){
                        writer.print(key+" "+count.get(key)+"\n"); 
                    }       
               
                 }
          }
                
              
      }else{
          // A missing counts file is taken as a failed counter run: a message is shown and the JVM
          // exits with status 0.
          MainMenu.textArea1.append("\nError: k-mer counting program did not run. Please allocate proper memory to the command on line 28 of GetCountFreq.java and then rebuild MBBC.\n");
          System.exit(0);
      }
        
     


    }
}
