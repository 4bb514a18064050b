/*
 * Drives an 800x480 display by drawing into the inherited buffered image and pushing it out.
 * flushWindows shows the image in a window that is created once and then reused. flushLinux packs
 * each pixel into 16 bits, low byte first, and writes the whole frame to the file named by the
 * configuration port. outputImage does the same conversion as a static helper but writes to a
 * fixed device file.
 */
package be.brivenia.javapos.displaylink;

import be.brivenia.javapos.Syslog;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class KlantendisplayElo extends KlantendisplayGraphics
{

    KlantendisplayWindow window;

    public KlantendisplayElo()
    {
        // The conversion loops read 800*480 elements, one per pixel. That matches this width,
        // height and TYPE_INT_ARGB, which stores one int per pixel.
        super(800,480,BufferedImage.TYPE_INT_ARGB);
    }
    String getPhysicalDeviceDescription()
    {
        return "DISPLAYLINK powered USB-display (800x480)";
    }

    String getPhysicalDeviceName()
    {
        return "ELO ET0700L";
    }

    protected void flushWindows()
    {
        // The window is built on the first flush from the configuration and the shared image.
        // Later flushes reuse it.
        if (window == null) {
            window = new KlantendisplayWindow(configuration,bufferedImage);
            window.setDebug(debug);
        }
        if (window != null)
        {
            window.flush();
        }
    }

    protected void flushLinux()
    {
        long t0 = System.currentTimeMillis();
        if (debug) Syslog.debug(bufferedImage.toString());

        ColorModel colorModel = bufferedImage.getColorModel();

        DataBuffer db = bufferedImage.getRaster().getDataBuffer();
        // Each pixel takes two bytes, so the frame is 800*480*2 = 768000 bytes.
        byte dpy[] =  new byte[800*480*2];
        int s = 0;
        int n = 0;
        int i = 0;
        // convert each pixel to RGB565, low byte first
        for (i = 0 ; i < 800*480; i++)
        {
            int rgb = db.getElem(i);

            // Keeps the top 5 red bits, 6 green bits and 5 blue bits. For red 255, green 128 and
            // blue 0: 0xF8<<8 = 0xF800, 0x80<<3 = 0x400 and blue gives 0. That makes s = 0xFC00,
            // written as the bytes 0x00 then 0xFC.
            s = ( ((colorModel.getRed(rgb) & 0x000000F8) << 8)   |  // high r g b
                    ((colorModel.getGreen(rgb) & 0x000000FC) << 3 ) |
                    ((colorModel.getBlue(rgb) & 0x000000F8) >> 3 ));

            dpy[n++] = (byte) (s & 0xFF);
            dpy[n++] = (byte) ((s >> 8) & 0xFF);
        }

        if (debug) Syslog.debug("i = "+(i-1)+"; n = "+(n-1)+", last S word = "+Integer.toHexString(s)+", to stream = "+Integer.toHexString(dpy[n-1] &0xFF)+";"+Integer.toHexString(dpy[n-2] &0xFF));
        try {
            // The configured port is opened as a file for each frame and closed in finally. An I/O
            // failure is only printed, so that frame is not shown and the method returns normally.
            DataOutputStream fw = new DataOutputStream(new FileOutputStream(new File(configuration.getPort())));
            try {
                fw.write(dpy);
            } finally {
                fw.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (debug) Syslog.debug("outputImage takes "+(System.currentTimeMillis() - t0)+ " ms");
    }

    /**
     * Uses the static debug flag because there is no instance. Unlike flushLinux, the target path
     * is fixed instead of taken from a configuration.
     */
    static void outputImage(BufferedImage buffer)
    {
        long t0 = System.currentTimeMillis();
        if (debug) Syslog.debug(buffer.toString());

        ColorModel colorModel = buffer.getColorModel();

        DataBuffer db = buffer.getRaster().getDataBuffer();
        byte dpy[] =  new byte[800*480*2];
        int n = 0;
        // convert each pixel to RGB565, low byte first
        for (int i = 0 ; i < 800*480; i++)
        {
            int rgb = db.getElem(i);

            int s = ( ((colorModel.getRed(rgb) & 0x000000F8) << 8)   |  // high r g b
                      ((colorModel.getGreen(rgb) & 0x000000FC) << 3 ) |
                      ((colorModel.getBlue(rgb) & 0x000000F8) >> 3 )) ;
            dpy[n++] = (byte) (s & 0xFF);
            dpy[n++] = (byte) ((s >> 8) & 0xFF);

        }
        try {
            DataOutputStream fw = new DataOutputStream(new FileOutputStream(new File("/dev/fb1")));
            try {
                fw.write(dpy);
            } finally {
                fw.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (debug) Syslog.debug("outputImage takes "+(System.currentTimeMillis() - t0)+ " ms");
    }

    public static void main(String[] args)
    {
    }


}
