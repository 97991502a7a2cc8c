package scanclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import scanclient.comm.ConfigConst.PersistentDomain;

/**
 * The client's local store of setup entities: one file a domain, named after it, in the given
 * folder, holding the domain's entries as a serialized list. A domain without a file holds none.
 */
public class LocalPersistence
{
    private final File dir;

    public LocalPersistence(File dir)
    {
        this.dir = dir;
    }

    public List loadList(PersistentDomain domain) throws IOException, ClassNotFoundException
    {
        File file = new File(dir, domain.name());
        if (!file.isFile())
            return new ArrayList<>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List) in.readObject();
        }
    }
}
