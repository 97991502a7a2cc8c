package scanserver.itw.model;

import com.miriria.tc.model.object.IPageAnnotation;

import java.util.Arrays;
import java.util.List;

import scanclient.util.FileType;
import scanclient.util.MD5Checksum;

import scanserver.graphics.processing.ProcessingOptions;

public class WRendBlobPage {

    protected WRendBlob wrBlob;
    protected int pgIdx;
    protected boolean watermark;
    protected ProcessingOptions processingOptions;

    public WRendBlobPage() {
    }

    public WRendBlobPage(WRendBlob wrBlob, int pgIdx) {
        this.wrBlob = wrBlob;
        this.pgIdx = pgIdx;
    }

    public BPage getBPage() {
        return wrBlob.getPage(pgIdx);
    }

    public WRendBlob getWrBlob() {
        return wrBlob;
    }

    public void setWrBlob(WRendBlob wrBlob) {
        this.wrBlob = wrBlob;
    }

    public int getPgIdx() {
        return pgIdx;
    }

    public void setPgIdx(int pgIdx) {
        this.pgIdx = pgIdx;
    }

    public ProcessingOptions getProcessingOptions() {
        return processingOptions;
    }

    public void setProcessingOptions(ProcessingOptions processingOptions) {
        this.processingOptions = processingOptions;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    @Override
    public String toString() {
        return String.format(STRINGS[0], wrBlob, pgIdx);
    }

    public static String getTmpFileName(List<WRendBlobPage> pages, FileType targetType, boolean topLevelWatermark) {
        StringBuilder sb = new StringBuilder();
        for (WRendBlobPage p : pages) {
            sb.append(STRINGS[1]).append(p.wrBlob.getUuid())
                    .append(STRINGS[4]).append(p.pgIdx).append(STRINGS[8]).append(topLevelWatermark);
            if (p.getProcessingOptions() != null) {
                ProcessingOptions opts = p.getProcessingOptions();
                if (p.getWrBlob().isRaster()) {
                    sb.append(STRINGS[6]).append(opts.getRasterInputOptions().resampleAmount).append(opts.getRasterInputOptions().resampleMethod).append(opts.getRasterInputOptions().resampleMetric).append(opts.getRasterInputOptions().colorReduceMode);
                } else {
                    sb.append(STRINGS[11]).append(opts.getPdfInputOptions().rasterizeDpi).append(opts.getPdfInputOptions().rasterizeColorMode).append(opts.getPdfInputOptions().inputProcessing);
                }
                if (targetType == FileType.PDF) {
                    sb.
                            append(STRINGS[5]).
                            append(opts.keepExistingNativeAnnotations()).
                            append(opts.isAddTextLayer());
                    if (opts.getOcrConfig() != null) {
                        sb.append(opts.getOcrConfig().toString());
                    }
                    sb.
                            append(opts.getOcrMetadataUuid()).
                            append(opts.keepOriginalSearchableTextLayer());
                }
                List<IPageAnnotation> annots = opts.getIPageAnnotations();

                if (annots != null && !annots.isEmpty()) {
                    sb.append(STRINGS[2]).append(opts.getAnnotationsRenderMode()).append(STRINGS[7]).append(opts.getTifColorCompression() == null ? STRINGS[3] : opts.getTifColorCompression().name());
                    annots.forEach((IPageAnnotation annot) -> {
                        sb.append(annot.getAnnotationType().name());
                        annot.getProperties().forEach((key, value) -> {
                            sb.append(key).append('=');
                            if (value != null && value.getClass().isArray()) {
                                sb.append(Arrays.toString((Object[]) value));
                            } else {
                                sb.append(value == null ? STRINGS[10] : value.toString());
                            }
                        });
                    });
                }

            }
        }
        return STRINGS[9] + MD5Checksum.getMD5ChecksumStringUTF8(sb.toString()) + "" + targetType.name().toLowerCase();
    }//getTmpFileName

    private static final String[] STRINGS;

    // Decodes the packed string table: chunks are XOR-ed with a seed and a 7-step key.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '"';
        int pos = -1;
        outer:
        while (true) {
            int seed = 70;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int key;
                    switch (k % 7) {
                        case 0:
                            key = 17;
                            break;
                        case 1:
                            key = 55;
                            break;
                        case 2:
                            key = 113;
                            break;
                        case 3:
                            key = 39;
                            break;
                        case 4:
                            key = 104;
                            break;
                        case 5:
                            key = 109;
                            break;
                        default:
                            key = 24;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (seed ^ key));
                }
                String value = new String(chars).intern();
                if (phase == 0) {
                    decoded[count++] = value;
                    if ((pos += chunkLength) >= packedLength) {
                        break outer;
                    }
                    chunkLength = packed.charAt(pos);
                } else {
                    decoded[count++] = value;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0002';
                    pos = -1;
                }
                seed = 72;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                phase = 0;
            }
        }
        STRINGS = decoded;
    }

}//WRendBlobPage
