/*
 * Builds the main window of an image-analysis tool: three tabs (image database, neural network,
 * image search), a status label at the bottom, a File menu whose Quit asks for confirmation, and a
 * menu of installed look-and-feels. The frame owns the StateMachine that decides which operations
 * may start, and exposes it through getMachineState and setMachineState. Its public getters
 * forward to the database panel (inputs, tokenized count) or to the network panel (best matching
 * unit, group contents). Construction must finish before updateGUIBasedOnCurrentState is called,
 * since that method walks all three panels.
 */
package org.ixraro;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SOMImageGUI extends JFrame {

    /** Creates new form SOMImageGUI */
    public SOMImageGUI() {
        // initComponents must run first, because the look-and-feel menu, the status label and the
        // tab pane it creates are used by every step that follows.
        initComponents();
        createLookAndFeelMenuItem();
        stateMachine = new StateMachine();
        // From S the only allowed move is to EMPTY_IMAGE_DATABASE, so this setState succeeds and
        // the status bar starts with that state's name.
        stateMachine.setState(State.EMPTY_IMAGE_DATABASE);
        doWriteToStatusBar(stateMachine.getState().toString());
        // The panels are only created and added as tabs here; main later calls
        // updateGUIBasedOnCurrentState to bring them in line with the state.
        imageDatabasePanel = new ImageDatabasePanel();
        neuralNetworkPanel = new NeuralNetworkPanel();
        imageSearchPanel = new ImageSearchPanel();
        jTabbedPane1.addTab("Image Database", Utils.createImageIcon("stock-select-color.png", "Image Database"), imageDatabasePanel, "Serve as image database input for SOM");
        jTabbedPane1.addTab("Neural Network", Utils.createImageIcon("stock-execute.png", "Neural Network"), neuralNetworkPanel, "Used to perform SOM learning based on images");
        jTabbedPane1.addTab("Image Searcher", Utils.createImageIcon("stock-zoom-100.png", "Image Searcher"), imageSearchPanel, "Used to search the similar image based on SOM");
        
        // This fixed size replaces the one pack() computed in initComponents, and centering must
        // come after it so the position uses the final size.
        setSize(660,600);
        Utils.centerJFrame(this);        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new ButtonGroup();
        jTabbedPane1 = new JTabbedPane();
        jLabel1 = new JLabel();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenu2 = new JMenu();

        // Closing the window does nothing by itself; the windowClosing handler below sends the
        // close button through the same Yes/No prompt as File > Quit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Image Content Analyzer");
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTabbedPane1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });
        jTabbedPane1.addVetoableChangeListener(new VetoableChangeListener() {
            public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
                jTabbedPane1VetoableChange(evt);
            }
        });

        getContentPane().add(jTabbedPane1, BorderLayout.CENTER);

        jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        getContentPane().add(jLabel1, BorderLayout.SOUTH);

        jMenu1.setText("File");
        // The leading slash makes the resource path absolute from the classpath root rather than
        // relative to this class's package.
        jMenuItem1.setIcon(new ImageIcon(getClass().getResource("/images/stock-quit.png")));
        jMenuItem1.setText("Quit");
        jMenuItem1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem1);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Look n Feel");
        jMenuBar1.add(jMenu2);

        setJMenuBar(jMenuBar1);

        pack();
    }//GEN-END:initComponents

    private void jMenuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        int ret = JOptionPane.showConfirmDialog(this, "Are you sure you want to quit?", "Quit?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // "No" or dismissing the dialog keeps the application running.
        if (JOptionPane.YES_OPTION == ret) {
            // Exits the whole JVM after releasing the frame, so no other window or background work
            // gets a chance to finish.
            this.hide();
            this.dispose();
            System.exit(0);
        }
    }//GEN-LAST:event_jMenuItem1ActionPerformed
    
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing        
        // The quit handler never reads its event argument, so null is passed.
        jMenuItem1ActionPerformed(null);        
    }//GEN-LAST:event_formWindowClosing
    
    private void jTabbedPane1VetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {//GEN-FIRST:event_jTabbedPane1VetoableChange
    }//GEN-LAST:event_jTabbedPane1VetoableChange

    private void jTabbedPane1StateChanged(ChangeEvent evt) {//GEN-FIRST:event_jTabbedPane1StateChanged
    }//GEN-LAST:event_jTabbedPane1StateChanged

    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
    }//GEN-LAST:event_formWindowClosed
    
    /**
     * Menu action bound to one look-and-feel class name; each radio item gets its own instance,
     * and a click applies that name through setLookAndFeel on the frame it was given.
     */
    class ChangeLookAndFeelAction extends AbstractAction {
        protected ChangeLookAndFeelAction(SOMImageGUI somImageGUI, String lafClassName) {
            super("ChangeTheme");
            this.somImageGUI = somImageGUI;
            this.lafClassName = lafClassName;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            somImageGUI.setLookAndFeel(lafClassName);
        }
        
        SOMImageGUI      somImageGUI;
        String           lafClassName;
    }
    
    /**
     * If UIManager rejects the class name, the exception is swallowed before updateComponentTreeUI
     * runs, so the window keeps its current look and nothing is reported. Only this frame's
     * component tree is refreshed.
     */
    public void setLookAndFeel(String lafClassName) {
        try {
            UIManager.setLookAndFeel(lafClassName);
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception exp) {
        }
    }
    
    /**
     * Adds one radio item per installed look-and-feel to the Look n Feel menu, and all of them
     * share buttonGroup1, so selecting one clears the others. It must run after initComponents,
     * which creates jMenu2 and buttonGroup1.
     */
    public void createLookAndFeelMenuItem() {
        LookAndFeel currentlaf = UIManager.getLookAndFeel();
        UIManager.LookAndFeelInfo[] lafInfo = UIManager.getInstalledLookAndFeels();
        
        for (int i = 0 ; i < lafInfo.length; ++i) {
            // JMenu.add returns the item it was given, hence the cast back to
            // JRadioButtonMenuItem.
            JRadioButtonMenuItem mi = (JRadioButtonMenuItem)jMenu2.add(new JRadioButtonMenuItem(lafInfo[i].getName()));
            buttonGroup1.add(mi);
            mi.addActionListener(new ChangeLookAndFeelAction(this, lafInfo[i].getClassName()));
            // Matching is by display name: the item whose name equals the active look-and-feel's
            // starts selected, and if none matches, no item is selected.
            if (currentlaf != null && lafInfo[i].getName().equals(currentlaf.getName()))
                mi.setSelected(true);
        }
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Creates and shows the frame on the event dispatch thread, then syncs the panels with the
        // initial EMPTY_IMAGE_DATABASE state.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                SOMImageGUI somImageGUI = new SOMImageGUI();
                somImageGUI.setVisible(true);
                somImageGUI.updateGUIBasedOnCurrentState();
            }
        });
    }
    
    private ButtonGroup buttonGroup1;
    private JLabel jLabel1;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JTabbedPane jTabbedPane1;    
    
    
    /**
     * These are the three tab panels that the public query methods below forward to.
     */
    private ImageDatabasePanel          imageDatabasePanel;
    private NeuralNetworkPanel          neuralNetworkPanel;    
    private ImageSearchPanel            imageSearchPanel;
    private StateMachine                stateMachine;
    
    public int getSOMInputSize() {
        return imageDatabasePanel.getSOMInputSize();
    }
    
    public SOMInput getSOMInput(int index) {
        return imageDatabasePanel.getSOMInput(index);
    }
    
    public SOMInputWrapper getSOMInputWrapper(int index) {
        return imageDatabasePanel.getSOMInputWrapper(index);
    }
    
    public SOMInputWrapper getSOMInputWrapper(String fileName) {
        return imageDatabasePanel.getSOMInputWrapper(fileName);
    }
    
    /**
     * The update is always queued with invokeLater, so this can be called from any thread. The
     * label changes on a later turn of the event loop, even when this is called on the event
     * thread itself.
     */
    public void doWriteToStatusBar(final String string) {
        Runnable task = new Runnable() {
            public void run() {
                jLabel1.setText(string);
            }
        };

        SwingUtilities.invokeLater(task);
    }    
    
    public State getMachineState() {
        return stateMachine.getState();
    }    
    
    /**
     * Returns false and leaves the state unchanged when StateMachine does not allow the move from
     * the current state, so the result tells whether the operation may go ahead.
     */
    public boolean setMachineState(State s) {
        return stateMachine.setState(s);
    }    
    
    public int getNumberOfTokenizedImage() {
        return imageDatabasePanel.getNumberOfTokenizedImage();
    }
    
    /**
     * Each panel refreshes itself in turn; this method reads the state but never changes it.
     */
    public void updateGUIBasedOnCurrentState() {
        imageDatabasePanel.updateGUIBasedOnCurrentState();
        neuralNetworkPanel.updateGUIBasedOnCurrentState();
        imageSearchPanel.updateGUIBasedOnCurrentState();
    }
    
    /**
     * Unlike the overloads above, which read the database panel, this method and the next three
     * delegate to the neural-network panel. The Point here is the same kind of value
     * getBestMatchingUnit returns.
     */
    public SOMInputWrapper getSOMInputWrapper(Point point, int index) {
        return neuralNetworkPanel.getSOMInputWrapper(point, index);
    }
    
    public int getGroupSize(Point point) {
        return neuralNetworkPanel.getGroupSize(point);
    }
    
    public Point getBestMatchingUnit(SOMInput somInput) {
        return neuralNetworkPanel.getBestMatchingUnit(somInput);
    }
    
    public Point getBestMatchingUnit(SOMInputWrapper somInputWrapper) {
        return neuralNetworkPanel.getBestMatchingUnit(somInputWrapper);
    }
}
