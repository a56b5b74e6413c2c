/*
 * Fits a mixture of m Poisson distributions to a k-mer count histogram by
 * expectation-maximization, alongside small array helpers. mainfile reads "count frequency" pairs,
 * seeds the weights and means, and calls poisson, which repeats alphatj_lambdaj for each component
 * until no weight or mean moves by more than 1e-5. Zij supplies the posterior share of a component
 * for one count. merAssign, merAssign2 and updatefreq reuse the fitted weights and means to split
 * k-mer totals among components or to rebuild low-count frequencies.
 */
package Syvorix;

import gui.MainMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PredictPara{
    /**
     * Each max/min helper scans only the first mm entries; with mm of 0 the starting sentinel is
     * returned, and maxindex/minindex return 0.
     */
    public static double max(double[] flag,int mm){
        double maxn=-Double.MAX_VALUE; 
        for(int i=0;i<mm;i++){
            if (maxn<flag[i]){
                maxn=flag[i];
            }
        }
        return maxn;
    }
    public static double max(Double[] flag,int mm){
        double maxn=-Double.MAX_VALUE; 
        for(int i=0;i<mm;i++){
            if (maxn<flag[i]){
                maxn=flag[i];
            }
        }
        return maxn;
    }
    public static double[] sum(double[] flag1,double[] flag2){
        double[] out=new double[flag1.length-4];
        for(int i=0;i<flag1.length-4;i++){
            out[i]=flag1[i]+flag2[i];
        }
        return out;
    }
    
    /**
     * Ties keep the earliest index, because only a strictly larger value replaces the current one.
     */
    public static int maxindex(double[] flag,int mm){
        double maxn=-Double.MAX_VALUE; int out=0;
        for(int i=0;i<mm;i++){
            if (maxn<flag[i]){
                maxn=flag[i];
                out=i;
            }
        }
        return out;
    }
    public static int minindex(int[] flag,int mm){
        double minn=Integer.MAX_VALUE; int out=0;
        for(int i=0;i<mm;i++){
            if (minn>flag[i]){
                minn=flag[i];
                out=i;
            }
        }
        return out;
    }    
     public static int minindex(double[] flag,int mm){
        double minn=Double.MAX_VALUE; int out=0;
        for(int i=0;i<mm;i++){
            if (minn>flag[i]){
                minn=flag[i];
                out=i;
            }
        }
        return out;
    }       
    public static int max(int[] flag,int mm){
        int maxn=-Integer.MAX_VALUE; 
        for(int i=0;i<mm;i++){
            if (maxn<flag[i]){
                maxn=flag[i];
            }
        }
        return maxn;
    }  
    public static int min(int[] flag,int mm){
        int minn=Integer.MAX_VALUE;
        for(int i=0;i<mm;i++){
            if (minn>flag[i]){
               minn=flag[i];
            }
        }
        return minn;
    }      
    
    public static double min(double[] flag,int mm){
        double minn=Double.MAX_VALUE;
        for(int i=0;i<mm;i++){
            if (minn>flag[i]){
               minn=flag[i];
            }
        }
        return minn;
    }   
    public static double min(Double[] flag,int mm){
        double minn=Double.MAX_VALUE;
        for(int i=0;i<mm;i++){
            if (minn>flag[i]){
               minn=flag[i];
            }
        }
        return minn;
    }       
    public static int sum(int[] flag){
        int mm=flag.length; int sum=0;
        for(int i=0;i<mm;i++){            
               sum+=flag[i];
        }
        return sum;
    } 
   
    public static double sum(double[] flag){
        int mm=flag.length; double sum=0;
        for(int i=0;i<mm;i++){            
               sum=sum+flag[i];
        }
        return sum;
    }
     public static double sum(Double[] flag){
        int mm=flag.length; double sum=0;
        for(int i=0;i<mm;i++){            
               sum=sum+flag[i];
        }
        return sum;
    }  
    /**
     * Log of the Poisson probability of x under mean lambda, x·ln(lambda) − lambda − ln(x!), with
     * ln(x!) summed term by term; lambda 2 and x 0 give −2.
     */
    static public double Pi(double lambda,int x){
        double item1=x*Math.log(lambda);
        double item2=lambda;
        double item3=0;
        for(int k=x;k>=1;k--){
            item3=item3+Math.log(k);
        }
        return item1-item2-item3;      
    }
    /**
     * Posterior share of component j for count x, alpha_j·P_j(x) / Σ alpha_k·P_k(x), rewritten by
     * dividing through by P_j(x) so that each term is
     * alpha_k·(lambda_k/lambda_j)^x·e^(lambda_j−lambda_k) and the tiny raw probabilities are never
     * formed; a zero denominator yields 0.
     */
    static public double Zij(int j, double[] alpha, double[] lambda, int x,int m){
        double item1=alpha[j];
        double item2=0;
        for(int k=0;k<m;k++){
            item2+=alpha[k]*Math.exp(x*Math.log(lambda[k]/lambda[j])+(lambda[j]-lambda[k]));
          
        }
         if(item2==0){return 0;}else{
            return item1/item2;
        }
       
    }
     /**
      * Same ratio as Zij with every weight taken as equal, so the result is P_j(x) / Σ P_k(x).
      */
     static public double Zij2(int j, double[] alpha, double[] lambda, int x,int m){
      
        double item2=0;
        for(int k=0;k<m;k++){
            item2=item2+Math.exp(x*Math.log(lambda[k]/lambda[j])+(lambda[j]-lambda[k]));
        }
      if(item2==0){return 0;}else{
            return 1/item2;
        }
       
    }
     static public double Zij2(int j, double[] alpha, double[] lambda, double x,int m){
      
        double item2=0;
        for(int k=0;k<m;k++){
            item2=item2+Math.exp(x*Math.log(lambda[k]/lambda[j])+(lambda[j]-lambda[k]));
        }
        if(item2==0){return 0;}else{
            return 1/item2;
        }
    }
    /**
     * One EM update for component j over n histogram rows: the new weight is Σ z·freq divided by
     * sumf, the total number of k-mers, and the new mean is Σ z·x·freq / Σ z·freq, or 0 if the
     * component gets no share.
     */
    public static double[] alphatj_lambdaj(int j, int n, double[] alpha, double[] lambda, int[] X,int[] freq,int m,int sumf){
         double item=0;
         double item1=0;
        for(int k=0;k<n;k++){          
            double tmp=Zij(j,alpha,lambda,X[k],m);
            item=item+tmp*freq[k];
            item1=item1+tmp*X[k]*freq[k];        
        }
        double[] out=new double[2];
        out[0]=item/sumf;
        
        if(item==0){
            out[1]=0;
        }else{
            out[1]=item1/item;
        }
        return out;
    }    
  
    /**
     * The loop stops once every weight and mean changes by at most 1e-5 between passes; the flags
     * start at 1.0 so the first pass runs, and at and mt start at 0 so that pass measures change
     * from zero.
     */
    public static double[][] poisson(int N,double[] alpha, double[] lambda, int[] X,int[] freq,int m) throws InterruptedException, ExecutionException{
             double[] at=new double[m];
             double[] mt=new double[m];
             double[] flag1=new double[m];
             double[] flag2=new double[m];
             Arrays.fill(flag1, 1.0);
             Arrays.fill(flag2, 1.0);
             int sumf=0;
             for(int t=0;t<N;t++){
                 sumf+=freq[t];
             }
             while((max(flag1,m)>1e-5)|(max(flag2,m)>1e-5)){
                 Arrays.fill(flag1, 0.0);
                 Arrays.fill(flag2, 0.0);
                  // All components are updated from the same old alpha and lambda, since the new
                  // values are kept in at and mt and copied back only after this loop.
                  for(int k=0;k<m;k++){
                            double[] tmp=alphatj_lambdaj(k,N,alpha,lambda,X,freq,m,sumf);
                            flag1[k]=(at[k]-tmp[0]<0)?(0-at[k]+tmp[0]):(at[k]-tmp[0]);
                            flag2[k]=(mt[k]-tmp[1]<0)?(0-mt[k]+tmp[1]):(mt[k]-tmp[1]);
                            at[k]=tmp[0];
                            mt[k]=tmp[1];
                        }
                        for(int j=0;j<m;j++){
                            alpha[j]=at[j];
                            lambda[j]=mt[j];
                        }                
                }
                double[][] out=new double[2][m];
                
                // The returned rows are the caller's alpha and lambda arrays, updated in place.
                out[0]=alpha;
                out[1]=lambda;
                
            return out;
                
    }   
    
    
    /**
     * For each count p below T, overwrites row p of freq with an estimate built from counts of 4
     * or more. Each component's expected number of k-mers there, p1[t], is scaled up by 1/(1 −
     * P(X<4)) and multiplied by the Poisson probability of p; these are summed over components and
     * truncated to int. freq is the same array that later passes read.
     */
    static public int[] updatefreq(double[] alpha, double[] lambda,int[] freq,int N,int[] X,int m,int T){
        for(int p=0;p< T; p++){
            double p1tmp=0;
            double[] p1=new double[m];
            double[] pp1=new double[m];          
            for(int t=0;t<m;t++){
                for(int k=0;k<N;k++){
                    if (X[k]<4){continue;}
                     p1[t]=p1[t]+Zij(t, alpha, lambda, X[k],m)*freq[k];
                }

                for(int k=0;k<4;k++){
                   pp1[t]=pp1[t]+Math.exp(Pi(lambda[t], k));
                 }
                if(1-pp1[t]!=0){
                    p1tmp=p1tmp+p1[t]*Math.exp(Pi(lambda[t], p))/(1-pp1[t]);
                }
              }
             freq[p]=(int)p1tmp; 
           }
           return freq;
    }
     /**
      * Expected total occurrences per component: each row's count x times its frequency is split
      * by the posterior share from Zij; merAssign2 does the same with the equal-weight share from
      * Zij2.
      */
     public static double[] merAssign(double[] alpha, double[] lambda,int[] freq,int N,int[] X,int m){
         double[] p1=new double[m];
          for(int t=0;t<m;t++){
              p1[t]=0;
              for(int k=0;k<N;k++){
                     p1[t]=p1[t]+Zij(t, alpha, lambda, X[k],m)*freq[k]*X[k];
              }
         }
         return p1;
     }
     public static double[] merAssign2(double[] alpha, double[] lambda,int[] freq,int N,int[] X,int m){
         double[] p1=new double[m];
          for(int t=0;t<m;t++){
              p1[t]=0;
              for(int k=0;k<N;k++){
                   p1[t]=p1[t]+Zij2(t, alpha, lambda, X[k],m)*freq[k]*X[k];
              }
         }
         return p1;
     }
    public static void printout(double[] alpha, double[] lambda,int m){
          MainMenu.textArea1.append("Predicted lambda: ");
          for(int k=0;k<m;k++){
              MainMenu.textArea1.append(String.format("%.2f", lambda[k])+"\t");
          }
          MainMenu.textArea1.append("\n");
    }
     /**
      * The file is read twice: a LineNumberReader counts line terminators to size X and freq, so
      * every line, the last included, must end in one, as CountFreq writes it.
      */
     public static Object[] mainfile(String filename,int m) throws FileNotFoundException, IOException, InterruptedException, ExecutionException{
                int N;
                int[] X;
                int[] freq;
                try(BufferedReader br = new BufferedReader(new FileReader(filename))) {
                    try (LineNumberReader lnr = new LineNumberReader(new FileReader(new File(filename)))) {
                        try {
                            lnr.skip(Long.MAX_VALUE);
                        } catch (IOException ex) {
                            Logger.getLogger(filename).log(Level.SEVERE, null, ex);
                        }
                        N=lnr.getLineNumber();                
                    }
                    X=new int[N];
                    freq=new int[N];
                    String line = br.readLine();
                    int p=0;
                    while (line != null) {
                        X[p]=Integer.parseInt(line.split(" ")[0]);
                        freq[p]=Integer.parseInt(line.split(" ")[1]);
                        p++;
                        line = br.readLine();
                    }
                }               
                double avgl=1.0/m;
                double[] alpha=new double[m];
                double[] lambda=new double[m];
                      // Starting point: equal weights and means 10, 20, 30, ..., so m = 3 starts
                      // at weights 1/3 and means 10, 20, 30.
                      for(int p=0;p<m;p++){
                          alpha[p]=avgl;
                          lambda[p]=p*10+10;
                      }

                double[][] out=poisson(N,alpha,lambda,X,freq,m);
                alpha=out[0];
                lambda=out[1];
                printout( alpha, lambda,m);
                return new Object[]{alpha,lambda}; 

}
     
}
