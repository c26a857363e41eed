package org.ixraro;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Static helpers shared by the window and its panels.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Icons are read from the classpath folder /images.
     */
    public static ImageIcon createImageIcon(String fileName, String description) {
        return new ImageIcon(Utils.class.getResource("/images/" + fileName), description);
    }

    public static void centerJFrame(JFrame frame) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * True only for a file that ImageIO can decode.
     */
    public static boolean isImageFile(File file) {
        try {
            return file.isFile() && ImageIO.read(file) != null;
        } catch (IOException exp) {
            return false;
        }
    }
}
