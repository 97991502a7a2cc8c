/*
 * Prints one fixed identification line to standard output when run, then exits.
 */
package branding;

public class Main {
    public static void main(String[] args) {
        System.out.println("Branding jar file for Acme Capture Suite");
    }
}
