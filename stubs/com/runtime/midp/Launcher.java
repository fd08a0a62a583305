/*
 * Stand-in for the MIDP host program, playing its part and no more: it creates the MIDlet named
 * on its command line, starts it, shows the current DisplayItem in a 640x360 window, repaints it
 * when asked, and passes keys and pointer presses. When the MIDlet ends, the program ends.
 * Keys: arrows -1 up, -2 down, -3 left, -4 right; Enter -5; F1 -6 (left soft key); F2 -7 (right
 * soft key); 0-9, * and # their character codes.
 */
package com.runtime.midp;

import com.runtime.midp.display.DisplayController;
import com.runtime.midp.display.DisplayItem;
import com.runtime.midp.display.Graphics;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.microedition.midlet.MIDlet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        MIDlet midlet = (MIDlet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        DisplayController display = DisplayController.of(midlet);
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(java.awt.Graphics g) {
                DisplayItem item = display.current();
                if (item != null) {
                    item.hostPaint(new Graphics((Graphics2D) g.create()));
                }
            }
        };
        panel.setPreferredSize(new Dimension(640, 360));
        panel.setFocusable(true);
        JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setResizable(false);
        frame.add(panel);
        frame.pack();
        Runnable attach = () -> {
            DisplayItem item = display.current();
            if (item == null) {
                System.exit(0);
            }
            item.setRepainter(panel::repaint);
            item.hostShow();
            panel.repaint();
        };
        display.onChange(attach);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                midlet.destroyApp(true);
            }
        });
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                key(e, true);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                key(e, false);
            }

            private void key(KeyEvent e, boolean pressed) {
                int code = keyCode(e);
                if (code != 0 && display.current() != null) {
                    display.current().hostKey(code, pressed);
                }
            }
        });
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pointer(e, true);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                pointer(e, false);
            }

            private void pointer(MouseEvent e, boolean pressed) {
                if (display.current() != null) {
                    display.current().hostPointer(e.getX(), e.getY(), pressed);
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            frame.setVisible(true);
            panel.requestFocusInWindow();
        });
        midlet.kb();
        attach.run();
    }

    static int keyCode(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP: return -1;
            case KeyEvent.VK_DOWN: return -2;
            case KeyEvent.VK_LEFT: return -3;
            case KeyEvent.VK_RIGHT: return -4;
            case KeyEvent.VK_ENTER: return -5;
            case KeyEvent.VK_F1: return -6;
            case KeyEvent.VK_F2: return -7;
            default: break;
        }
        char c = e.getKeyChar();
        return (c >= '0' && c <= '9') || c == '*' || c == '#' ? c : 0;
    }
}
