/*
 * Runnable that encrypts one file through FileEncryptor.encryptFile on whatever thread runs it,
 * printing any exception's stack trace instead of rethrowing it.
 */
package scanclient.util.crypt;

import java.io.File;

class EncryptTask implements Runnable {
    final File f;
    final FileEncryptor owner;
    EncryptTask(FileEncryptor owner, File f){this.owner=owner;this.f = f;}
    public void run(){
        try {
            FileEncryptor.encryptFile(f);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
