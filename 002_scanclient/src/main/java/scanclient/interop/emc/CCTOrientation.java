package scanclient.interop.emc;

/** The barcode orientations the web capture service reports (M: mirrored). */
public enum CCTOrientation
{
    Portrait, Landscape, Rotated180, Rotated270, PortM, LandM, Rotated180M, Rotated270M
}
