/*
 * Gives the user the parameters for a two-dimensional self-organizing map, trains it on the inputs
 * held by the parent SOMImageGUI window, and lets the user browse the groups that result. The
 * Learn button checks the four parameter fields, builds a new SOM2D and switches the parent's
 * state machine. It then hands doLearnWork to a worker, which trains one input per iteration and
 * files each input's wrapper under its best matching unit in a Point-keyed map. After the run, the
 * table lists every non-empty cell with its count, and clicking a row fills the thumbnail pane
 * with that cell's images. The shared state is som2D, the map and progressMonitor, and every Swing
 * change made during learning is posted through SwingUtilities.
 */
package org.ixraro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * This class is to be responsible for SOM related GUI.
 */
public class NeuralNetworkPanel extends JPanel {
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane1;
    private JTable jTable1;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextField jTextField3;
    private JTextField jTextField4;
    private JTextField jTextField5;
    private JTextField jTextField6;
    
    /**
     * Created anew on the event dispatch thread at the start of each learning run, polled by the
     * learning loop for cancellation, and closed only when the loop completes.
     */
    private ProgressMonitor progressMonitor;
    /**
     * Replaced on every Learn press and null until the first one, so the public
     * getBestMatchingUnit methods depend on a learning run having been started.
     */
    private SOM2D som2D;
    
    // This map help to keep tracks the relationship between SOM Input
    // Wrapper and its Best Matching Unit.
    private Map somInputWrapperMap;
    
    // Panel used to keep thumbnail image.
    private ThumbnailImagePanel imagePanel;
    
    /**
     * Used only as a multiplier for the popup delay: 2 * 10 gives 20 milliseconds for
     * setMillisToDecideToPopup.
     */
    private static final int ONE_SECOND = 10;
    
    /**
     * Creates new form NeuralNetworkPanel
     */
    public NeuralNetworkPanel() {
        initComponents();
        
        // The thumbnail panel becomes the viewport of the left scroll pane just below, so later
        // addImage calls show up there.
        imagePanel = new ThumbnailImagePanel(4);
        
        jScrollPane1.setViewportView(imagePanel);
        // The divider starts 415 pixels from the left edge, which sets the initial width of the
        // thumbnail side.
        jSplitPane1.setDividerLocation(415);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // Fills the parameter fields with values that already pass the Learn checks, so Learn can
        // be pressed straight away.
        defaultClicked();
        
        // Nothing reads the map until a learning run or a table click, so creating it after the
        // components is enough.
        somInputWrapperMap = new HashMap();
    }
          
    /**
     * Builds the split pane with the thumbnail scroll pane on the left. The right side holds the
     * info box at the top, the group table in the centre, and the parameter fields, progress bar
     * and buttons at the bottom.
     */
    private void initComponents() {
        jSplitPane1 = new JSplitPane();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jLabel4 = new JLabel();
        jPanel5 = new JPanel();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jPanel8 = new JPanel();
        jPanel3 = new JPanel();
        jPanel6 = new JPanel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jPanel7 = new JPanel();
        jTextField3 = new JTextField();
        jTextField4 = new JTextField();
        jTextField5 = new JTextField();
        jTextField6 = new JTextField();
        jPanel9 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jProgressBar1 = new JProgressBar();
        jScrollPane2 = new JScrollPane();
        jTable1 = new JTable();
        jScrollPane1 = new JScrollPane();

        setLayout(new BorderLayout());

        jPanel1.setLayout(new BorderLayout(5, 5));

        jPanel2.setLayout(new BorderLayout());

        jPanel2.setBorder(BorderFactory.createTitledBorder("SOM Input Information"));
        jPanel4.setLayout(new GridLayout(2, 0));

        jLabel1.setText("Number of images");
        jPanel4.add(jLabel1);

        jLabel4.setText("Status");
        jPanel4.add(jLabel4);

        jPanel2.add(jPanel4, BorderLayout.WEST);

        jPanel5.setLayout(new GridLayout(2, 0));

        jTextField1.setEditable(false);
        jTextField1.setHorizontalAlignment(JTextField.RIGHT);
        jTextField1.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanel5.add(jTextField1);

        jTextField2.setEditable(false);
        jTextField2.setHorizontalAlignment(JTextField.RIGHT);
        jTextField2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanel5.add(jTextField2);

        jPanel2.add(jPanel5, BorderLayout.EAST);

        jPanel1.add(jPanel2, BorderLayout.NORTH);

        jPanel8.setLayout(new BorderLayout(2, 2));

        jPanel8.setBorder(BorderFactory.createTitledBorder("SOM parameter"));
        jPanel3.setLayout(new BorderLayout(2, 2));

        jPanel6.setLayout(new GridLayout(4, 0));

        jLabel2.setText("Width");
        jPanel6.add(jLabel2);

        jLabel3.setText("Height");
        jPanel6.add(jLabel3);

        jLabel5.setText("Iteration");
        jPanel6.add(jLabel5);

        jLabel6.setText("Learning rate");
        jPanel6.add(jLabel6);

        jPanel3.add(jPanel6, BorderLayout.WEST);

        jPanel7.setLayout(new GridLayout(4, 0));

        jTextField3.setHorizontalAlignment(JTextField.RIGHT);
        jPanel7.add(jTextField3);

        jTextField4.setHorizontalAlignment(JTextField.RIGHT);
        jPanel7.add(jTextField4);

        jTextField5.setHorizontalAlignment(JTextField.RIGHT);
        jPanel7.add(jTextField5);

        jTextField6.setHorizontalAlignment(JTextField.RIGHT);
        jPanel7.add(jTextField6);

        jPanel3.add(jPanel7, BorderLayout.CENTER);

        jPanel8.add(jPanel3, BorderLayout.NORTH);

        jButton1.setText("Learn");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel9.add(jButton1);

        jButton2.setText("Default");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel9.add(jButton2);

        jPanel8.add(jPanel9, BorderLayout.SOUTH);

        jProgressBar1.setStringPainted(true);
        jPanel8.add(jProgressBar1, BorderLayout.CENTER);

        jPanel1.add(jPanel8, BorderLayout.SOUTH);

        // The table starts empty and has two read-only String columns: the cell written by
        // pointToString and the number of inputs in that cell.
        jTable1.setModel(new DefaultTableModel(
                new Object[][] {},
                new String [] {
                "Group", "Size"
                }
                ) {
            Class[] types = new Class [] {
                String.class, String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(jTable1);

        jPanel1.add(jScrollPane2, BorderLayout.CENTER);

        jSplitPane1.setRightComponent(jPanel1);

        jSplitPane1.setLeftComponent(jScrollPane1);

        add(jSplitPane1, BorderLayout.CENTER);

    }

    /**
     * Shows the thumbnails of every input whose best matching unit is the clicked row's cell,
     * using the first selected row because selection is limited to one row.
     */
    private void jTable1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked
        ListSelectionModel listSelectionModel = jTable1.getSelectionModel();
        
        if (listSelectionModel.isSelectionEmpty()) {
            return;
        }

        int index = listSelectionModel.getMinSelectionIndex();
        TableModel tableModel = jTable1.getModel();
        
        if (jTable1.isRowSelected(index)) {
            Object group = tableModel.getValueAt(index, 0);
            Object size = tableModel.getValueAt(index, 1);
            
            // Rows from addItemsToTable always have both values, so a null here means the row does
            // not hold a group and nothing is shown.
            if (group == null || size == null) {
                return;
            }
            
            // stringToPoint reverses pointToString, and Point equality compares x and y, so the
            // rebuilt Point finds the same key that doLearnWork stored.
            Point point = stringToPoint((String)group);
            Set s = (Set)somInputWrapperMap.get(point);
            Iterator somInputWrapperIterator = s.iterator();
            
            // Clearing first means only the chosen group's images remain in the pane.
            imagePanel.removeAllImages();
            
            while(somInputWrapperIterator.hasNext()) {            
                final SOMInputWrapper somInputWrapper = 
                    (SOMInputWrapper)somInputWrapperIterator.next();
                imagePanel.addImage(somInputWrapper.getThumbnailImage());
            }
        }
    }//GEN-LAST:event_jTable1MouseClicked
   
    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        defaultClicked();
    }//GEN-LAST:event_jButton2ActionPerformed
    
    /**
     * Checks the parameters, builds a new SOM and starts a learning run, or returns early with an
     * error dialog at the first failed check.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        Component c = SwingUtilities.getWindowAncestor(this);

        if (!(c instanceof SOMImageGUI)) {
            JOptionPane.showMessageDialog(this, "Unable to get the parent window.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The cast is safe because of the instanceof check above, and the reference is final so
        // the worker's finished() can use it.
        final SOMImageGUI somImageGUI = (SOMImageGUI)c;
        
        
        
        int somWidth = 0;
        int somHeight = 0;
        double learningRate = 0.0d;
        
        try {
            somWidth = Integer.parseInt(jTextField3.getText());
        } catch(NumberFormatException exp) {
            JOptionPane.showMessageDialog(this, "Width text field must be integer", "Invalid input" , JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        try {
            somHeight = Integer.parseInt(jTextField4.getText());
        } catch(NumberFormatException exp) {
            JOptionPane.showMessageDialog(this, "Height text field must be integer", "Invalid input" , JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Awkward!!! I need to set iteration to final.        
        final int iteration;
        // Declared final because the anonymous worker reads it. Each catch returns, so it is
        // definitely assigned once when the parse succeeds.
        try {            
            iteration = Integer.parseInt(jTextField5.getText());
        } catch(NumberFormatException exp) {
            JOptionPane.showMessageDialog(this, "Iteration text field must be integer", "Invalid input" , JOptionPane.ERROR_MESSAGE);
            return;
        }        
        
        try {            
            learningRate = Double.parseDouble(jTextField6.getText());
        } catch(NumberFormatException exp) {
            JOptionPane.showMessageDialog(this, "Learning rate text field must be double", "Invalid input" , JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Range checks run only after all four fields have parsed. A width or height of 0 or
        // below, or an iteration count under 1, is rejected.
        if (somWidth < 1) {
            JOptionPane.showMessageDialog(this, "SOM width must greater or equal to 1", "Invalid input" , JOptionPane.ERROR_MESSAGE);
            return;      
        }
        
        if (somHeight < 1) {
            JOptionPane.showMessageDialog(this, "SOM height must greater or equal to 1", "Invalid input" , JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (iteration < 1) {
            JOptionPane.showMessageDialog(this, "Iteration must greater or equal to 1", "Invalid input" , JOptionPane.ERROR_MESSAGE);
            return;       
        }        
                
        // The learning rate must lie in (0, 1]. For example 0.2 passes, while 0.0 and 1.5 are
        // rejected.
        if (learningRate <= 0.0 || learningRate > 1.0) {
            JOptionPane.showMessageDialog(this, "Learning rate must within the range 0.0 (exclusive) to 1.0 (inclusive)", "Invalid input" , JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // The value count is read from the first input and then used for every input in the loop
        // below.
        int numOfInput = somImageGUI.getSOMInput(0).getNumOfInput();
        
        int upperBound = 0;
        
        // Finds the largest value across all inputs, truncated to int. For example, values 3.9 and
        // 250.7 give 3 and 250, so upperBound is 250. It starts at 0, so inputs that are all
        // negative leave it at 0.
        for (int i = 0; i < somImageGUI.getSOMInputSize(); i++) {
            for (int j = 0; j < numOfInput; j++) {
                int tmp = (int)(somImageGUI.getSOMInput(i).getValue(j));
                
                if (tmp > upperBound) {
                    upperBound = tmp;
                }
            }
        }
        
        // The SOM is built from the value count and the grid size, then initialised with the
        // iteration count, the learning rate, 0.0 and upperBound.
        som2D = new SOM2D(numOfInput, somWidth, somHeight);
        som2D.init(iteration, learningRate, 0.0d, upperBound);
        
        // som2D has already been replaced at this point, even when the parent refuses the
        // transition and no training starts.
        if (!somImageGUI.setMachineState(State.SOM_CALCULATION_IN_PROGRESS)) {
            JOptionPane.showMessageDialog(this, "Unable to transit to SOM_CALCULATION_IN_PROGRESS.", 
                    "State machine warning" , JOptionPane.WARNING_MESSAGE);
             return;
        }        
        
        // The status bar and panel controls are updated before the worker starts, so Learn and
        // Default are disabled while the run is in progress.
        somImageGUI.doWriteToStatusBar(somImageGUI.getMachineState().toString());
        somImageGUI.updateGUIBasedOnCurrentState();
               
        // Awkward!!! Run this in a separate thread to maintain the GUI.        
        SwingWorker worker = new SwingWorker() {
            public Object construct() {         
                return doLearnWork();
            }
            
            public void finished() {
                // Need to compare with iteration once again, because user
                // may able to stop calculation using CANCEL button.
                if (som2D.getCurrentIteration() == iteration) {

                    if (!somImageGUI.setMachineState(State.SOM_READY)) {
                        JOptionPane.showMessageDialog(NeuralNetworkPanel.this, "Unable to transit to SOM_READY.",
                                "State machine warning" , JOptionPane.WARNING_MESSAGE);
                    }

                } else {
                    if (!somImageGUI.setMachineState(State.HISTOGRAM_READY)) {
                        JOptionPane.showMessageDialog(NeuralNetworkPanel.this, "Unable to transit to SOM_READY.",
                                "State machine warning" , JOptionPane.WARNING_MESSAGE);
                    }
                }

                // The panel is refreshed for the new state before the status bar text changes.
                somImageGUI.updateGUIBasedOnCurrentState();
                somImageGUI.doWriteToStatusBar(somImageGUI.getMachineState().toString());
            }
        };
        worker.start();
    }//GEN-LAST:event_jButton1ActionPerformed
    
    /**
     * Runs the whole training loop and rebuilds the group map. It returns "done" when every
     * iteration ran and "fail" when the parent window is missing, the thread is interrupted or the
     * progress monitor is cancelled.
     */
    private Object doLearnWork() {
        try{
            Component c = SwingUtilities.getWindowAncestor(this);

            if (!(c instanceof SOMImageGUI)) {
                JOptionPane.showMessageDialog(this, "Unable to get the parent window.", "Error", JOptionPane.ERROR_MESSAGE);
                throw new InterruptedException();
            }

            final SOMImageGUI somImageGUI = (SOMImageGUI)c;

            // Risky!!! I assume iteration is not changed between doLearnWork() and
            // doCloseProgressMonitor(). If not, we may accidentally close up another
            // ProgressMonitor!

            int count = som2D.getNumOfIteration();

            // Clear Current SOM Input - SOM relationship.
            somInputWrapperMap.clear();

            // invokeAndWait makes sure progressMonitor is assigned and the bar maximum is set
            // before the loop first reads isCanceled or posts progress.
            doInitProgressMonitor(count);
            doInitProgressBar(count);

            for (int i = 0; i < count; i++) {
                // Thread.interrupted also clears the interrupt flag. Cancelling the monitor dialog
                // stops the loop at the next iteration.
                if (Thread.interrupted() || progressMonitor.isCanceled()) {
                    throw new InterruptedException();
                }
                
                // Inputs are taken in turn. With 400 iterations and 10 inputs, each index from 0
                // to 9 is trained 40 times, and the last index trained is 399 % 10 = 9.
                int index = i % somImageGUI.getSOMInputSize();

                SOMInput somInput = somImageGUI.getSOMInput(index);
                SOMInputWrapper somInputWrapper = somImageGUI.getSOMInputWrapper(index);

                som2D.train(somInput);
                
                // The best matching unit is taken right after training on this input, so it
                // reflects the SOM as it stands after this step.
                Point point = som2D.getBestMatchingUnit(somInput);
                Point prevPoint = somInputWrapper.getPoint();
                
                // Removing the wrapper from its previous cell's set keeps each wrapper in at most
                // one set. Sets emptied this way stay in the map and are skipped later by
                // doUpdateTable.
                if (prevPoint != null) {
                    Set s = (Set)somInputWrapperMap.get(prevPoint);
                    
                    if (s != null) {
                        s.remove(somInputWrapper);
                    }
                }
                
                // The wrapper stores its new cell so the next visit to this input knows which set
                // to remove it from.
                somInputWrapper.setPoint(point);                

                // A set is created for a cell the first time any input maps to it.
                if (!somInputWrapperMap.containsKey(point)) {
                    somInputWrapperMap.put(point, new HashSet());
                }

                Set s = (Set)somInputWrapperMap.get(point);                
                s.add(somInputWrapper);
                
                // i + 1 is passed, so after the last iteration both the monitor and the bar reach
                // count, their maximum.
                doUpdateProgressMonitor(i + 1);                    
                doUpdateProgressBar(i + 1);                    
            }

            // Reached only when the loop completes, so the monitor is closed on the "done" path.
            doCloseProgressMonitor();
        } catch(InterruptedException exp) {
             //Wrap up!
            doUpdateTable();
            // The table is still rebuilt on failure, showing whatever groups the map held when the
            // run stopped.
            return "fail";        
        }
        
        doUpdateTable();
        
        return "done";
    }
    
    /**
     * Sets the info fields, the button states and the table to match the parent's machine state.
     * Each branch posts its changes with invokeLater, so the method can be called from any thread.
     */
    public void updateGUIBasedOnCurrentState() {
        Component c = SwingUtilities.getWindowAncestor(this);

        if (!(c instanceof SOMImageGUI)) {
            JOptionPane.showMessageDialog(this, "Unable to get the parent window.", "Error", JOptionPane.ERROR_MESSAGE);
            return;            
        }
        
        final SOMImageGUI somImageGUI = (SOMImageGUI)c;
        State currentState = somImageGUI.getMachineState();

        // HISTOGRAM_READY enables both buttons, shows the image count, marks the SOM as not
        // learned and empties the table.
        if (currentState == State.HISTOGRAM_READY) {
            Runnable task = new Runnable(){
                public void run() {
                    jTextField1.setForeground(Color.BLUE);
                    jTextField1.setText(somImageGUI.getNumberOfTokenizedImage() + "");                    
                    jTextField2.setForeground(Color.RED);
                    jTextField2.setText("Not learned yet");                    
                    jButton1.setEnabled(true);
                    jButton2.setEnabled(true);
                    
                    clearTable();
                }
            };
            
            SwingUtilities.invokeLater(task);

        } else if (currentState == State.SOM_CALCULATION_IN_PROGRESS) {
            Runnable task = new Runnable(){
                public void run() {
                    jTextField1.setForeground(Color.BLUE);
                    jTextField1.setText(somImageGUI.getNumberOfTokenizedImage() + "");                    
                    jTextField2.setForeground(Color.RED);
                    jTextField2.setText("Not learned yet");
                    jButton1.setEnabled(false);
                    jButton2.setEnabled(false);

                    clearTable();                    
                }
            };
            
            SwingUtilities.invokeLater(task);

        } else if (currentState == State.SOM_READY) {
            Runnable task = new Runnable(){
                public void run() {
                    jTextField1.setForeground(Color.BLUE);
                    jTextField1.setText(somImageGUI.getNumberOfTokenizedImage() + "");                    
                    jTextField2.setForeground(Color.BLUE);
                    jTextField2.setText("Learned");                    
                    jButton1.setEnabled(true);
                    jButton2.setEnabled(true);
                }
            };
            
            SwingUtilities.invokeLater(task);

        } else {
            Runnable task = new Runnable(){
                public void run() {
                    jTextField1.setForeground(Color.RED);
                    jTextField1.setText("N/A");                    
                    jTextField2.setForeground(Color.RED);
                    jTextField2.setText("Not learned yet");
                    jButton1.setEnabled(false);
                    jButton2.setEnabled(true);
                    
                    clearTable();
                }
            };
            
            SwingUtilities.invokeLater(task);
        }
    }

    // Reset to default values
    public void defaultClicked() {
        // These defaults give a 9 × 9 grid of 81 cells, 400 iterations and a learning rate of 0.2,
        // all within the ranges checked by the Learn handler.
        jTextField3.setText("9");
        jTextField4.setText("9");
        jTextField5.setText("400");
        jTextField6.setText("0.2");
    }

    /**
     * Rebuilds the table from the map with one row per non-empty cell. Rows follow the HashMap's
     * iteration order. The clear and every add are queued with invokeLater, and the event queue
     * runs them in order, so the clear always comes before the new rows.
     */
    private void doUpdateTable() {
        doClearTable();
        
        Iterator somInputWrapperIterator = somInputWrapperMap.entrySet().iterator();
        
        while(somInputWrapperIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)somInputWrapperIterator.next();
            Point p = (Point)entry.getKey();
            Set s = (Set)entry.getValue();
            int size = s.size();
           
            // Cells whose wrappers have all moved elsewhere keep an empty set, so only sets with a
            // size above 0 get a row.
            if (size != 0) {
                addItemsToTable(pointToString(p), size + "");
            }
        }        
    }

    /**
     * Parses text made by pointToString. For example, "x=3 y=4" split on "^x=| y=" gives "", "3"
     * and "4", because the match at the start leaves an empty leading part, so x = 3 and y = 4.
     * Any other shape or a number that fails to parse gives (-1, -1).
     */
    private Point stringToPoint(String string) {
        int x = -1;
        int y = -1;

        String[] s = string.split("^x=| y=");
        
        if (s.length ==  3) {
            try {
                x = Integer.parseInt(s[1]);
                y = Integer.parseInt(s[2]);
            } catch(NumberFormatException exp) {
                x = -1;
                y = -1;
            }
        }
        
        return new Point(x, y);
    }
    
    /**
     * Writes the text that stringToPoint expects, for example (3, 4) becomes "x=3 y=4".
     */
    private String pointToString(Point point) {
        return "x=" + point.x + " y=" + point.y;
    }
    
    /**
     * Posts the clear to the event dispatch thread. clearTable does the same work directly, for
     * callers that already run on that thread.
     */
    private void doClearTable() {
        Runnable task = new Runnable(){
            public void run() {
                TableModel tableModel = jTable1.getModel();

                if (tableModel instanceof DefaultTableModel) {                
                    DefaultTableModel defaultTableModel = (DefaultTableModel)tableModel;

                    // Rows are removed from the last one until the count reaches 0, so the loop
                    // also ends at once on an empty table.
                    while(defaultTableModel.getRowCount() != 0) {
                        defaultTableModel.removeRow(defaultTableModel.getRowCount() - 1);
                    }                    
                }
            }
        };

        SwingUtilities.invokeLater(task);             
    }
    
    /**
     * Removes all rows on the calling thread. It is only called from runnables that
     * updateGUIBasedOnCurrentState posts with invokeLater.
     */
    private void clearTable() {
        TableModel tableModel = jTable1.getModel();

        if (tableModel instanceof DefaultTableModel) {                
            DefaultTableModel defaultTableModel = (DefaultTableModel)tableModel;

            while(defaultTableModel.getRowCount() != 0) {
                defaultTableModel.removeRow(defaultTableModel.getRowCount() - 1);
            }                    
        }        
    }
    
    /**
     * The row array is built on the caller's thread and only appended to the model on the event
     * dispatch thread.
     */
    private void addItemsToTable(String item0, String item1) {
        final String[] rowData = { item0, item1 };
        
        Runnable task = new Runnable(){
              public void run() {
                  TableModel tableModel = jTable1.getModel();
                  
                  if (tableModel instanceof DefaultTableModel) {                
                      DefaultTableModel defaultTableModel = (DefaultTableModel)tableModel;
                      defaultTableModel.addRow(rowData);
                  }
              }
        };

        SwingUtilities.invokeLater(task);
    }
    
    /**
     * Queues a change to the second column of the given row. The row must exist in the model by
     * the time the task runs.
     */
    public void setItemsAtTable(final int row, final Integer item1) {        
        Runnable task = new Runnable(){
            public void run() {
                TableModel tableModel = jTable1.getModel();

                if (tableModel instanceof DefaultTableModel) {                
                    DefaultTableModel defaultTableModel = (DefaultTableModel)tableModel;
                    
                    defaultTableModel.setValueAt(item1, row, 1);
                }
            }
        };

        SwingUtilities.invokeLater(task);  
    }
    
    /**
     * Blocks until the bar's maximum is set. An interrupt or a failure inside the task is only
     * printed to standard error, and learning continues.
     */
    private void doInitProgressBar(final int totalOfInput) {
        Runnable task = new Runnable(){
              public void run() {
                  jProgressBar1.setMaximum(totalOfInput);
              }
        };

        try {
            SwingUtilities.invokeAndWait(task);
        } catch(InterruptedException exp) {
            System.err.println(exp.getMessage());
        } catch(InvocationTargetException exp) {
            System.err.println(exp.getMessage());
        }
    }
    
    private void doUpdateProgressBar(final int currentInput) {
        Runnable task = new Runnable(){
              public void run() {
                  jProgressBar1.setValue(currentInput);
              }
        };

        SwingUtilities.invokeLater(task);        
    }
    
    
    /**
     * Creates the monitor for a range from 0 to totalOfInput and waits for that to finish, so the
     * learning loop never sees a null monitor.
     */
    private void doInitProgressMonitor(final int totalOfInput) {
        Runnable task = new Runnable(){
              public void run() {
                  progressMonitor = new ProgressMonitor(NeuralNetworkPanel.this,
                  "Running a Long Task", "", 0, totalOfInput);
                  progressMonitor.setProgress(0);
                  progressMonitor.setMillisToDecideToPopup(2 * ONE_SECOND);                
          }
        };

        try {
            SwingUtilities.invokeAndWait(task);
        } catch(InterruptedException exp) {
            System.err.println(exp.getMessage());
        } catch(InvocationTargetException exp) {
            System.err.println(exp.getMessage());
        }        
    }    
    
    /**
     * Reads the maximum from the monitor itself. For example, with 400 iterations, step 5 shows "5
     * out of 400 inputs are completed."
     */
    private void doUpdateProgressMonitor(final int currentInput) {       
        Runnable task = new Runnable(){
              public void run() {
                  int max = progressMonitor.getMaximum();
                  String note = currentInput + " out of " + max + " inputs are completed.";            
                  progressMonitor.setNote(note);            
                  progressMonitor.setProgress(currentInput);
              }
        };

        SwingUtilities.invokeLater(task);        
    }
    
    /**
     * Queued after all the progress updates, so the close runs after the last setProgress.
     */
    private void doCloseProgressMonitor() {
        Runnable task = new Runnable(){
              public void run() {
                  progressMonitor.close();                
              }
        };

        SwingUtilities.invokeLater(task);        
    }
    
    /**
     * Returns the index-th wrapper of a cell in the set's iteration order, or null when the cell
     * has no set. index must lie between 0 and getGroupSize(point) - 1, or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public SOMInputWrapper getSOMInputWrapper(Point point, int index) {        
        Set s = (Set)somInputWrapperMap.get(point);
        
        if (s != null) {
            Object[] o = s.toArray();
            return (SOMInputWrapper)o[index];
        }
        
        return null;
    }
    
    /**
     * Returns 0 both for a cell with no set and for a cell whose set has been emptied.
     */
    public int getGroupSize(Point point) {
        Set s = (Set)somInputWrapperMap.get(point);
        
        if (s != null) {
            return s.size();
        }
        
        return 0;
    }
    
    /**
     * Asks the current som2D, which is the one built by the latest Learn press.
     */
    public Point getBestMatchingUnit(SOMInput somInput) {
        return som2D.getBestMatchingUnit(somInput);
    }

    /**
     * Unwraps the SOMInput and uses the same lookup as the overload above.
     */
    public Point getBestMatchingUnit(SOMInputWrapper somInputWrapper) {
        return som2D.getBestMatchingUnit(somInputWrapper.getSOMInput());
    }
}
