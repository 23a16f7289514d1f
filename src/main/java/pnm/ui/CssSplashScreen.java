package pnm.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

import pnm.util.PnmLogger;

public class CssSplashScreen extends JPanel
{
    private static final long serialVersionUID = 7342547829593310275L;
    private static final PnmLogger LOG = PnmLogger.getPnmLogger(CssSplashScreen.class);
    /**
     * The progress bar box spans x 388 to 577 and y 350 to 379 of the image, in pixels.
     */
    private static final int PB_H = 29;
    private static final int PB_W = 189;
    private static final int PB_Y = 350;
    private static final int PB_X = 388;
    private JFrame _frame;
    private BufferedImage _image;
    private String _cssVersion;
    private String _copyrightYear;
    private String _title;
    private Graphics2D _g2;
    /**
     * Both stay null until the first updateProgressBar call; while either is null only the empty
     * bar outline is drawn.
     */
    private String _message = null;
    private Integer _percentage = null;
    /**
     * Static, so every splash instance shares one lock; it guards _message and _percentage between
     * the updating thread and the painting thread.
     */
    private static final Object OBJ_LOCK = new Object();

    public CssSplashScreen(String title, String version, String copyrightYear,
                           String imagePath)
    {
        _cssVersion = version;
        _copyrightYear = copyrightYear;
        _title = title;
        try
        {
            _image = ImageIO.read(new File(imagePath));
        }
        catch (IOException e)
        {
            LOG.warn(getClass().getSimpleName(), "Cannot read splash screen file");
        }
        // An image that could not be read (or that no reader knows) gives a blank one that holds
        // the texts and the progress bar, so the frame is still built.
        if (_image == null)
        {
            // The blank image is 607 by 409 pixels, which is the bar's right and bottom edges plus
            // a 30 pixel margin.
            _image = new BufferedImage(PB_X + PB_W + 30, PB_Y + PB_H + 30, BufferedImage.TYPE_INT_RGB);
        }
        setPreferredSize(new Dimension(_image.getWidth(), _image.getHeight()));
        _frame = new JFrame();
        _frame.setUndecorated(true);
        _frame.getContentPane().add(this);
        _frame.pack();
        _frame.setResizable(false);
        // Centered using the size pack gave this panel, taken from its preferred size, which
        // equals the image size.
        _frame.setLocation((UIConstants.SCREEN_WIDTH / 2) - (getSize().width / 2),
                           (UIConstants.SCREEN_HEIGHT / 2) - (getSize().height / 2));
        _frame.setVisible(true);
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        _g2 = (Graphics2D) g;
        _g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        _g2.drawImage(_image, 0, 0, null);
        Font font = new Font("Arial", Font.PLAIN, 18);
        _g2.setFont(font);
        _g2.setColor(Color.BLACK);
        _g2.drawString(_title, 30, 155);
        _g2.setColor(Color.BLACK);
        _g2.drawString(_cssVersion, 30, 175);
        font = new Font("Arial", Font.PLAIN, 12);
        _g2.setFont(font);
        _g2.setColor(Color.WHITE);
        _g2.drawString("Copyright " + _copyrightYear + " Northwind Radio Corp. All Rights Reserved.",
                       30, 370);
        if (hasProgressData())
        {
            synchronized (OBJ_LOCK)
            {
                _g2.setColor(new Color(170, 180, 55));
                _g2.drawRect(PB_X, PB_Y, PB_W, PB_H);
                // The fill width scales linearly with truncating integer division, so 50 percent
                // gives 189 * 50 / 100 = 94 pixels.
                _g2.fillRect(PB_X, PB_Y, (PB_W * _percentage.intValue()) / 100, PB_H);
                font = new Font("Arial", Font.PLAIN, 12);
                _g2.setFont(font);
                _g2.setColor(Color.WHITE);
                _g2.drawString(_message, PB_X + 12, PB_Y + 20);
            }
        }
        else
        {
            _g2.setColor(new Color(170, 180, 55));
            _g2.drawRect(PB_X, PB_Y, PB_W, PB_H);
        }
    }

    private boolean hasProgressData()
    {
        synchronized (OBJ_LOCK)
        {
            return (null != _message) && (null != _percentage);
        }
    }

    public void disposeFrame()
    {
        _frame.dispose();
    }

    public synchronized void updateProgressBar(String message, int percentage)
    {
        synchronized (OBJ_LOCK)
        {
            _message = message;
            _percentage = Integer.valueOf(percentage);
        }
        // The repaint is requested after the lock is released, so the painting thread is not held
        // up waiting for it.
        repaint();
    }
}
