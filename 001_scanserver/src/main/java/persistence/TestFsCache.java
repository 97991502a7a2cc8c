package persistence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class TestFsCache {

    private static final String[] STRINGS;

    private static final int[] XOR_KEYS = {67, 18, 127, 80, 122, 70, 62};

    File baseDir = new File(STRINGS[3]);

    Map<Object, Queue> outQueues = new HashMap<>();

    long srvTimeDiff = 0;

    static int MODE_CHECK_LAST_MODIFIED = 0;
    static int MODE_CHECK_CONTENT = 1;

    int mode = MODE_CHECK_LAST_MODIFIED;

    static String usage;

    static {
        String[] table = new String[30];
        int count = decodeStrings("", '\u0002', 120, table, 0);
        decodeStrings("", '\u0012', 93, table, count);
        STRINGS = table;
        usage = STRINGS[24];
    }

    // Decodes length-prefixed XOR-encoded chunks into the string table, returns the next free index
    private static int decodeStrings(String data, int firstLength, int key, String[] out, int index) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ XOR_KEYS[j % 7]));
            }
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return index;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    TestFsCache(File baseDir) {
        this.baseDir = baseDir;
    }

    static class Msg implements Serializable {
    }

    static class InitMsg extends Msg {
        long srvTime = System.currentTimeMillis();
    }

    static class WroteToFileMsg extends Msg {
        File file;
        long fileLastModified;
        long when = System.currentTimeMillis();
        String uuid;

        WroteToFileMsg(File file, String uuid) {
            this.file = file;
            this.fileLastModified = file.lastModified();
            this.uuid = uuid;
        }
    }

    static class ReadFileMsg extends WroteToFileMsg {
        ReadFileMsg(File file, String uuid) {
            super(file, uuid);
        }
    }


    void startServer(String addr, int port) throws IOException, ClassNotFoundException {
        ServerSocket ss = new ServerSocket();
        ss.bind(new InetSocketAddress(addr, port));
        //noinspection InfiniteLoopStatement
        while (true) {
            try {
                Socket s = ss.accept();
                System.out.println(STRINGS[4] + s.getRemoteSocketAddress().toString());
                socketHandler(s);

                outQueues.get(s).offer(new InitMsg());


                String uuid = System.currentTimeMillis() + "";
                File f = new File(baseDir, STRINGS[10] + System.currentTimeMillis() + STRINGS[17]);
                System.out.println(STRINGS[29] + f.getAbsolutePath());
                f.deleteOnExit();
                writeToFile(f, uuid);

                outQueues.get(s).offer(new WroteToFileMsg(f, uuid));


            } catch (Exception e) {
                System.err.println(STRINGS[20] + e.getMessage());
            }
        }
    }

    void socketHandler(final Socket s) throws IOException {
        final LinkedBlockingQueue oq = new LinkedBlockingQueue();
        outQueues.put(s, oq);

        new Thread(() -> {
            try {
                System.out.println(STRINGS[2]);
                InputStream in = s.getInputStream();
                ObjectInputStream oin = new ObjectInputStream(in);
                oin.setObjectInputFilter(TestFsCache::filterMsgClasses);
                try {
                    //noinspection InfiniteLoopStatement
                    while (true) {
                        Msg msg = (Msg) oin.readObject();
                        process(s, msg);
                    }
                } catch (Exception e) {
                    System.err.println(STRINGS[23] + e.getMessage());
                }
            } catch (IOException e) {
                System.err.println(STRINGS[16] + e.getMessage());
            }

        }).start();


        new Thread(() -> {
            System.out.println(STRINGS[11]);
            try {
                OutputStream out = s.getOutputStream();
                ObjectOutputStream oout = new ObjectOutputStream(out);
                try {
                    //noinspection InfiniteLoopStatement
                    while (true) {
                        oout.writeObject((Msg) oq.take());
                        oout.flush();
                    }
                } catch (Exception e) {
                    System.out.println(STRINGS[22] + e.getMessage());
                }
            } catch (IOException e) {
                System.err.println(STRINGS[19] + e.getMessage());
            }
        }).start();

    }

    // Only message classes and the types of their fields may be read from the socket
    private static ObjectInputFilter.Status filterMsgClasses(ObjectInputFilter.FilterInfo info) {
        Class<?> c = info.serialClass();
        if (c == null) {
            return ObjectInputFilter.Status.UNDECIDED;
        }
        if (Msg.class.isAssignableFrom(c) || c == File.class || c == String.class) {
            return ObjectInputFilter.Status.ALLOWED;
        }
        return ObjectInputFilter.Status.REJECTED;
    }

    void runClient(String addr, int port) throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(InetAddress.getByName(addr), port));
        socketHandler(s);
    }


    void process(Socket s, Msg msg) throws IOException {
        if (msg instanceof InitMsg) {
            long srvTime = ((InitMsg) msg).srvTime;
            srvTimeDiff = System.currentTimeMillis() - srvTime;
            System.out.println(STRINGS[28] + srvTimeDiff + STRINGS[0]);
        }

        if (msg instanceof ReadFileMsg) {
            ReadFileMsg rfm = (ReadFileMsg) msg;
            // only files inside the base directory are written
            if (!rfm.file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath())) {
                throw new IOException(rfm.file.getPath());
            }
            System.out.println(String.format(STRINGS[8], s.getInetAddress().toString(),
                    rfm.when));
            String uuid = System.currentTimeMillis() + "";
            writeToFile(rfm.file, uuid);
            outQueues.get(s).offer(new WroteToFileMsg(rfm.file, uuid));

        } else if (msg instanceof WroteToFileMsg) {
            WroteToFileMsg rfm = (WroteToFileMsg) msg;
            long fnd = System.currentTimeMillis();
            while (true) {
                if (System.currentTimeMillis() - fnd >= 20000) {
                    outQueues.get(s).offer(new ReadFileMsg(rfm.file, ""));
                    return;

                } else {

                    boolean fileChanged;


                    if (mode == MODE_CHECK_LAST_MODIFIED) {
                        fileChanged = rfm.file.lastModified() != rfm.fileLastModified;
                    } else {
                        if (mode == MODE_CHECK_CONTENT) {
                            String fileUuid = readFromFile(rfm.file);
                            fileChanged = !rfm.uuid.equals(fileUuid);
                        } else {
                            fileChanged = true;
                        }
                    }

                    if (fileChanged) {
                        System.out.println(STRINGS[14]);
                        try {
                            Thread.currentThread().sleep(100);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        ReadFileMsg rsp = new ReadFileMsg(rfm.file, rfm.uuid);
                        rsp.when = System.currentTimeMillis() - rfm.when - srvTimeDiff;

                        outQueues.get(s).offer(rsp);
                        return;
                    }
                }

            }
        }
    }

    // метод записи данных в указанный файл
    public void writeToFile(File file, String s) throws IOException {
        RandomAccessFile raf = null;
        if (raf == null) {
            raf = new RandomAccessFile(file, STRINGS[27]);
        }
        raf.seek(0);
        raf.write(s.getBytes());
        raf.close();

    }

    // метод чтения всего одного байта из указанного файла
    public void readOneByteFromFile(File file) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, STRINGS[15]);
            raf.seek(0);
            raf.read(new byte[1]);
        } catch (Exception e) {

        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // метод чтения данных из указанного файла
    public String readFromFile(File file) throws IOException {
        RandomAccessFile raf = null;
        if (raf == null) {
            raf = new RandomAccessFile(file, STRINGS[15]);
        }
        raf.seek(0);
        byte[] arr = new byte[(int) file.length()];
        raf.read(arr);
        raf.close();
        return new String(arr);
    }


    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.out.println(STRINGS[12]);
            System.out.println(STRINGS[5]);
            System.out.println(STRINGS[26]);
            System.out.println(STRINGS[21]);
            System.out.println(usage);
            System.exit(1);
        }

        int mode = Integer.parseInt(args[0]);

        boolean isClient = args[1].equals(STRINGS[6]);
        String addr = args[2];
        int port = Integer.parseInt(args[3]);

        File dir = new File(args[4]);
        if (!dir.exists() || !dir.isDirectory()) {
            System.out.println(STRINGS[13]);
        }

        if (mode == MODE_CHECK_CONTENT) {
            System.out.println(STRINGS[25]);
        } else if (mode == MODE_CHECK_LAST_MODIFIED) {
            System.out.println(STRINGS[18]);
        } else {
            throw new RuntimeException(STRINGS[7] + mode);
        }

        TestFsCache t = new TestFsCache(dir);
        t.mode = mode;

        if (isClient) {
            System.out.println(STRINGS[1]);
            t.runClient(addr, port);

        } else {
            System.out.println(STRINGS[9]);
            t.startServer(addr, port);
        }

    }

}
