/*
 * Runnable that decrypts one file through FileEncryptor.decryptFile on whatever thread runs it,
 * printing any exception's stack trace instead of rethrowing it.
 */
package scanclient.util.crypt;

import java.io.File;

class DecryptTask implements Runnable {
    final File f;
    final FileEncryptor owner;
    DecryptTask(FileEncryptor owner,File f){this.owner=owner;this.f = f;}
    public void run(){
        try {
            FileEncryptor.decryptFile(f);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
