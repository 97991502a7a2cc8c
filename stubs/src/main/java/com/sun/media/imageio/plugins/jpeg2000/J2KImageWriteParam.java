package com.sun.media.imageio.plugins.jpeg2000;

import javax.imageio.ImageWriteParam;

/**
 * Stand-in for the JAI Image I/O JPEG 2000 write parameters: holds the settings. No JPEG 2000
 * codec is served that fits the JAI Image I/O 1.2 packages, so no writer hands these out.
 */
public class J2KImageWriteParam extends ImageWriteParam {
    private boolean sop;
    private boolean eph;
    private boolean writeCodeStreamOnly;
    private boolean lossless;
    private String progressionType;
    private double encodingRate = Double.MAX_VALUE;
    private String filter = "w5x3";

    public J2KImageWriteParam() {
        canWriteCompressed = true;
        compressionTypes = new String[] { "JPEG2000" };
    }

    public void setSOP(boolean sop) { this.sop = sop; }
    public boolean getSOP() { return sop; }

    public void setEPH(boolean eph) { this.eph = eph; }
    public boolean getEPH() { return eph; }

    public void setWriteCodeStreamOnly(boolean value) { this.writeCodeStreamOnly = value; }
    public boolean getWriteCodeStreamOnly() { return writeCodeStreamOnly; }

    public void setLossless(boolean lossless) { this.lossless = lossless; }
    public boolean getLossless() { return lossless; }

    public void setProgressionType(String type) { this.progressionType = type; }
    public String getProgressionType() { return progressionType; }

    public void setEncodingRate(double rate) { this.encodingRate = rate; }
    public double getEncodingRate() { return encodingRate; }

    public void setFilter(String filter) { this.filter = filter; }
    public String getFilter() { return filter; }
}
