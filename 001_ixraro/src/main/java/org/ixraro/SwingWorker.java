package org.ixraro;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a background thread, then finished() on the event dispatch thread.
 */
public abstract class SwingWorker {

    public abstract Object construct();

    public void finished() {
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                construct();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        });
        thread.start();
    }
}
