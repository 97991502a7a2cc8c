/*
 * Gives server-side scripts access to the workflow engine for one process and one node. Every
 * engine call passes the owning actor's id along with the stored process, and all logging goes
 * through the actor's logger. getImageCopy writes an engine image to a local temp file and records
 * that file in the actor's per-thread map, keyed by process; the actor deletes the recorded files
 * after the script returns. saveImage does the reverse: it names the page if needed, sets its
 * checksum and streams a local file back to the engine. Message texts come from a table decoded
 * once in the static initializer.
 */
package scanserver.workflow.actor;

import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import scanclient.model.Page;
import scanclient.tc.model.objectimpl.TCPage;
import scanclient.util.FileUtils;
import scanclient.util.MD5Checksum;
import scanclient.util.StringUtils;

import daltetec.util.SafeMethods;

public class ServerScriptActor$WorkflowEngineProxy {

        private final com.miriria.workflow.Process wfProcess;
        private final INode node;
        private final ServerScriptActor actor;
        private static final String[] STRINGS;

        static {
            // decode the packed string table
            String[] strings = new String[11];
            // The first call fills slots from index 0 and returns the next free index, and the
            // second call continues from that index into the same 11-slot array.
            int count = unpackStrings("", '\u0017', 240, strings, 0);
            unpackStrings("", '\u001f', 168, strings, count);
            STRINGS = strings;
        }

        /**
         * Package-private. The actor creates one instance per workOn call, so every method works
         * on that call's process and node.
         */
        ServerScriptActor$WorkflowEngineProxy(ServerScriptActor actor, com.miriria.workflow.Process wfProcess, INode node) {
            this.actor = actor;
            this.wfProcess = wfProcess;
            this.node = node;
        }

        public void startDataTransaction() {
            actor.wfEngine.startDataTransaction(actor.actorId, wfProcess);
        }

        public void saveNode() {
            // The guard avoids building the message with the node id when debug logging is off.
            if (ServerScriptActor.getLog().isDebugEnabled()) {
                ServerScriptActor.getLog().debug(STRINGS[1] + node.getId());
            }
            actor.wfEngine.saveNode(actor.actorId, wfProcess, node);
            ServerScriptActor.getLog().debug(STRINGS[0]);
        }

        public InputStream getImageInputStream(IPage page) throws IOException {
            String fileName = page.getOriginalFileName();

            if (StringUtils.nullOrEmpty(fileName))
                fileName = page.getFileName();

            if (StringUtils.nullOrEmpty(fileName))
                fileName = STRINGS[6];

            // The engine is asked for the image by page alone, bound to this proxy's process and
            // the actor's id.
            return actor.wfEngine.getImage(actor.actorId, wfProcess, page);
        }

        /**
         * Creates local temporary copy of the image. Path to local copy is returned.
         * Use this method only when necessary
         */
        public String getImageCopy(IPage page) throws IOException {
            String extension = FileUtils.extractFileExtension(page.getFileName());
            // The temp file's suffix is the page file name's extension, or empty when none is
            // found, in which case the temp name has no extension.
            File tmpFile = File.createTempFile(STRINGS[8], extension != null ? ("" + extension) : "");

            BufferedOutputStream bos = null;
            InputStream fileIs = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
                fileIs = actor.wfEngine.getImage(actor.actorId, wfProcess, page);
                FileUtils.copyStream(fileIs, bos);
            } finally {
                SafeMethods.close(bos);
                SafeMethods.close(fileIs);
            }

            ServerScriptActor.getLog().debug(String.format(STRINGS[2], tmpFile.getAbsolutePath()));

            // The map belongs to the current thread. The first copy for a process creates its list
            // and later copies append to it. workOn deletes every file in the list and drops the
            // map once the script call ends.
            if (!ServerScriptActor.getTmpFiles(actor).get().containsKey(wfProcess)) {
                ServerScriptActor.getTmpFiles(actor).get().put(wfProcess, new ArrayList<File>());
            }
            ServerScriptActor.getTmpFiles(actor).get().get(wfProcess).add(tmpFile);

            return tmpFile.getAbsolutePath();
        }

        /**
         * Preconditions: filePath is non-empty and names an existing file, and the page belongs to
         * a batch. If any of these fails, a RuntimeException is thrown before the page is changed
         * or the engine is called.
         */
        public void saveImage(IPage pg, String filePath) {
            if (filePath != null && !filePath.isEmpty()) {
                File file = new File(filePath);

                if (!file.exists()) {
                    throw new RuntimeException(String.format(STRINGS[5], filePath));
                }

                if (ServerScriptActor.getLog().isDebugEnabled()) {
                    ServerScriptActor.getLog().debug(String.format(STRINGS[3], filePath, node.getId()));
                }

                if (pg.getBatch() == null) {
                    throw new RuntimeException(STRINGS[9]);
                }

                // This cast requires the page to be a TCPage wrapper; any other IPage
                // implementation fails with ClassCastException.
                Page srvPage = ((TCPage) pg).getWrappedObject();

                // Only a page with no file name gets a new name here. A page that already has one
                // keeps it and only gets new content and a new checksum.
                if (StringUtils.nullOrEmpty(srvPage.getFileName())) {
                    // new file
                    List<String> exFileNames = new ArrayList<String>();
                    for (Page p : srvPage.getBatch().getPages()) {//ArrayList
                        exFileNames.add(p.getFileName());
                    }
                    String newFileName = file.getName();
                    // The candidate is passed through the numbering helper again and again until
                    // no page of the batch uses it. An unused file name is kept as it is.
                    while (exFileNames.contains(newFileName)) {
                        newFileName = FileUtils.appendNumberToFileName(newFileName);
                    }
                    // set file name of new page
                    srvPage.setFileName(newFileName);
                    srvPage.setSourceName(newFileName);
                }

                // The checksum is computed from the same local file that is streamed to the engine
                // below.
                srvPage.setMd5hash(MD5Checksum.getMD5Checksum(file));

                InputStream fileIs = null;
                try {
                    fileIs = new FileInputStream(file);
                    actor.wfEngine.saveImage(actor.actorId, wfProcess, pg, fileIs);
                    ServerScriptActor.getLog().debug(STRINGS[4]);
                } catch (Exception e) {
                    ServerScriptActor.getLog().error(String.format(STRINGS[7], filePath, node.getId()), e);
                    // The error is logged with the path and node id. Runtime exceptions are
                    // rethrown unchanged and checked ones are wrapped, so the method needs no
                    // throws clause.
                    throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
                } finally {
                    SafeMethods.close(fileIs);
                }

            } else {
                throw new RuntimeException(STRINGS[10]);
            }
        }

        /**
         * Splits the packed text into pieces. The first piece is firstLength chars long, and each
         * later piece is preceded by one char whose code is its length. Each piece is decoded with
         * key into out[index], and the next free index is returned once the text is used up.
         * Example: with firstLength 3, chars 0–2 form the first piece, the code of char 3 (say 5)
         * gives the next length, and chars 4–8 form the second piece.
         */
        private static int unpackStrings(String packed, int firstLength, int key, String[] out, int index) {
            int length = firstLength;
            int pos = 0;
            while (true) {
                out[index++] = decode(key, toChars(packed.substring(pos, pos + length)));
                pos += length;
                if (pos >= packed.length()) {
                    return index;
                }
                length = packed.charAt(pos);
                pos++;
            }
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                // Same single-character rule as in the log proxy, but with this class's own
                // constant.
                chars[0] ^= 0x59;
            }
            return chars;
        }

        private static String decode(int key, char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 175;
                        break;
                    case 1:
                        mask = 160;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 45;
                        break;
                    case 5:
                        mask = 232;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                // XOR with key^mask, where the mask is chosen by position modulo 7; the result is
                // interned.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            return new String(chars).intern();
        }
    }
