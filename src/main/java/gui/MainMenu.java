/*
 * Builds a Swing window that collects an input path and numeric settings and starts one of two
 * analyses on a background thread. Predict parses m, copies the counter jar and histogram k-mer
 * length into the public statics, calls GetCountFreq.CountFreq and then passes the input path plus
 * "_counts_freq" to PredictPara.mainfile. Assign stores the Markov k-mer length in merlen and then
 * hands the input text to AssignReads1.mainAssign. Each handler writes the statics before making
 * its calls, so those calls see the values from the form.
 */
package gui;

import Syvorix.AssignReads1;
import Syvorix.GetCountFreq;
import Syvorix.PredictPara;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.concurrent.Callable;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The main window: the input path and the settings the Syvorix classes read, the two actions,
 * and textArea1, where those classes write their messages.
 */
public class MainMenu extends JFrame {
    /**
     * These public statics are the shared settings: the text fields below take their starting text
     * from them, and each action overwrites them, so values from one run stay in place for later
     * runs and for tests.
     */
    public static String kmercount="kanalyze.jar";
    public static int mercount=21;
    public static int merlen=4;
    /**
     * Static so that code and tests can append to or read it without holding a window.
     */
    public static JTextArea textArea1=new JTextArea(20,70);

    private final JTextField input=new JTextField(30);
    private final JTextField mercountField=new JTextField(""+mercount);
    /**
     * Has no static counterpart; its value is read only when Predict runs and is passed as an
     * argument.
     */
    private final JTextField mField=new JTextField("2");
    private final JTextField merlenField=new JTextField(""+merlen);
    private final JTextField kmercountField=new JTextField(kmercount);

    public MainMenu(){
        super("k-mer analysis of sequencing reads");
        JButton browse=new JButton("Browse");
        browse.addActionListener(e -> {
            JFileChooser chooser=new JFileChooser();
            // Only an approved choice changes the path; cancelling leaves the typed text as it
            // was.
            if(chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
                input.setText(chooser.getSelectedFile().getPath());
            }
        });
        JButton predict=new JButton("Predict parameters");
        predict.addActionListener(e -> run(() -> {
            String file=input.getText();
            int m=Integer.parseInt(mField.getText().trim());
            kmercount=kmercountField.getText().trim();
            // A non-numeric or empty entry throws NumberFormatException, which run reports;
            // kmercount has already been overwritten by then.
            mercount=Integer.parseInt(mercountField.getText().trim());
            GetCountFreq.CountFreq(m, file);
            // For example, the input "reads.fa" reads its histogram from "reads.fa_counts_freq";
            // run ignores the returned value.
            return PredictPara.mainfile(file+"_counts_freq", m);
        }));
        JButton assign=new JButton("Assign reads");
        assign.addActionListener(e -> run(() -> {
            merlen=Integer.parseInt(merlenField.getText().trim());
            AssignReads1.mainAssign(input.getText());
            return null;
        }));
        // Zero rows lets the grid grow as needed, and two columns pair each label with its field;
        // the two buttons share the last row.
        JPanel form=new JPanel(new GridLayout(0,2));
        form.add(new JLabel("Input file or prefix"));
        JPanel path=new JPanel(new BorderLayout());
        path.add(input, BorderLayout.CENTER);
        path.add(browse, BorderLayout.EAST);
        form.add(path);
        form.add(new JLabel("k-mer length for the histogram"));
        form.add(mercountField);
        form.add(new JLabel("Mixture components m"));
        form.add(mField);
        form.add(new JLabel("k-mer length for the Markov chains"));
        form.add(merlenField);
        form.add(new JLabel("k-mer counter jar"));
        form.add(kmercountField);
        form.add(predict);
        form.add(assign);
        getContentPane().add(form, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(textArea1), BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
    }

    /** Runs one action off the event thread; an exception's message goes to textArea1. */
    private static void run(Callable<Object> action){
        // Each click gets its own thread, so a long analysis does not block the event thread;
        // threads running at the same time share the static settings.
        new Thread(() -> {
            try {
                action.call();
            } catch (Exception ex) {
                // Only Exception is caught, so an Error ends the thread without a message.
                textArea1.append("\nError: "+ex+"\n");
            }
        }).start();
    }

    public static void main(String[] args){
        // The window is built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(() -> new MainMenu().setVisible(true));
    }
}
