/*
 * Each constant owns one bit, 1 shifted left by its position, so read-only flags pack into one
 * int.
 */
package com.miriria.tc.model.object;

public enum ROMask {
    Header_Left(0),
    Header_Middle(1),
    Header_Right(2),
    Header_Font(3),
    Header_Line(4),
    Footer_Left(5),
    Footer_Middle(6),
    Footer_Right(7),
    Footer_Font(8),
    Footer_Line(9),    
    Header_ReadOnly(10),
    Footer_ReadOnly(11),
    Annotations(12);

    int mask;

    private ROMask(int position) {
        this.mask = 1 << position;
    }

    public int getMask() {
        return mask;
    }

    /**
     * Header_Line is bit 4 (16): mask 22 gives true, mask 6 gives false.
     */
    public static boolean isReadOnly(ROMask iopMask, int mask) {
        return (mask & iopMask.mask) == iopMask.mask;
    }

    @Override
    public String toString() {
        return super.toString().replace('_', ' ');
    }
}
