/*
 * Converts bytes to and from unpadded, lower-case Base32 text using the 32-symbol table below.
 * Both directions stream bits most significant first, regrouping 8-bit bytes into 5-bit digits and
 * back. The digit and remain variables carry a partial group from one input element to the next.
 */
package scanclient.util;

import java.util.ArrayList;
import java.util.List;

public class Base32 {
    private static final char[] b32digits = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z', '2', '3', '4', '5', '6', '7'
    };

    /**
     * Takes the next b_out bits from the top of each byte. For the single byte 0xFF this yields 31
     * ('7'), then 7 from the last three bits, which the tail pads to 28 ('4'), giving "74".
     */
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int digit, remain = digit = 0;
        for (byte b : bytes) {
            int bitp = 0;
            int bitq = 8;
            while (bitq > 0) {
                int b_in = 5 - remain;
                int b_out = Math.min(b_in, bitq);
                digit = ((digit << b_out) | ((((int) b << bitp) & 0xff) >> (8 - b_out)));
                bitp += b_out;
                remain += b_out;
                bitq -= b_out;
                if (remain == 5) {
                    sb.append(b32digits[digit]);
                    digit = remain = 0;
                }
            }
        }
        // A final partial digit is zero-filled on the right, and no '=' padding is added.
        if (remain > 0)
            sb.append(b32digits[digit << (5 - remain)]);
        return sb.toString();
    }

    public static byte[] decode(String b32string) {
        // The capacity is the length divided by 1.6 (8/5), the number of bytes that many 5-bit
        // digits hold. For example, "74" has room for 2 but decodes back to the single byte 0xFF,
        // because leftover bits short of a full byte are dropped.
        List<Byte> chars = new ArrayList<Byte>((int) Math.ceil(b32string.length() / 1.6));
        int digit, remain = digit = 0;
        for (char c : b32string.toCharArray()) {
            int i = Character.isDigit(c) ? Character.getNumericValue(c) - Character.getNumericValue('2') + 26 : Character.getNumericValue(c) - Character.getNumericValue('a');
            int bitp = 0;
            int bitq = 5;
            while (bitq > 0) {
                int b_in = 8 - remain;
                int b_out = Math.min(b_in, bitq);
                // surplus high bits are cut off by the byte cast below
                digit = ((digit << b_out) | (((i << bitp) & 0xff) >> (5 - b_out)));
                bitp += b_out;
                remain += b_out;
                bitq -= b_out;
                if (remain == 8) {
                    chars.add((byte) digit);
                    digit = remain = 0;
                }
            }
        }
        byte[] bytes = new byte[chars.size()];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = chars.get(i);

        return bytes;
    }
}
