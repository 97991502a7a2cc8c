package scanclient.gui.designer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import scanclient.model.Page;
import scanclient.model.index.SampleImage;
import scanclient.util.FileType;

import daltetec.model.cognition.CDocument;
import daltetec.model.cognition.CGroup;
import daltetec.util.Errors;
import daltetec.util.Throwing;

public class MockData {
    private static final String[] strings;

    // decodes the obfuscated string table, stored in two encoded blocks
    static {
        String[] decoded = new String[4];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001b';
        int position = -1;
        int key = 12;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 219;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 252;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 141;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 234;
            secondBlock = true;
        }
        strings = decoded;
    }

    public static List<CGroup> getCGroups(int count, int docCount) {
        List<CGroup> r = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CGroup g = new CGroup();
            g.setName(strings[2] + i);
            for (int ii = 0; ii < docCount; ii++) {
                CDocument doc = new CDocument();
                doc.setName(strings[3] + ii);
                g.addDocument(doc);
            }
            r.add(g);
        }
        return r;
    }

    public static List<Page> getRandomImages(int imageCount, IFileProvider fileProvider) {
        File[] dir = new File(strings[0]).listFiles(t -> (Boolean) Errors.rethrow().wrap((Throwing.Supplier) () ->
                t.isFile() && FileType.isSupportedImage(FileType.detect(t))).get());
        List<Page> r = new ArrayList<>();
        for (int i = 0; i < imageCount; i++) {
            int rand = Math.max((int) (Math.random() * dir.length), 1);
            if (dir[rand].getName().equals(strings[1])) {
                rand++;
            }
            File image = dir[rand];
            System.out.println(image);
            Future<File> imageFuture = fileProvider.prepare(null, image.getAbsolutePath());
            try {
                r.add(SampleImage.createPageWrapper(imageFuture.get()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }
}
