package scanclient;

import java.io.IOException;

import scanclient.gui.model.AppLog;
import scanclient.gui.model.BatchFactory;
import scanclient.gui.tasks.ScanTaskContext;
import scanclient.model.Batch;
import scanclient.model.BatchSeparation;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.ScanProfile;

class SeparationBatchFactory implements BatchFactory {
    final ScanClientView view;
    final ScanTaskContext context;
    final AppLog pp;
    final ScanProfile scanProfile;
    private static final String[] stringTable;

    SeparationBatchFactory(ScanClientView view, ScanTaskContext scanTaskContext, ScanProfile scanProfile, AppLog appLog) {
        this.view = view;
        this.context = scanTaskContext;
        this.scanProfile = scanProfile;
        this.pp = appLog;
    }

    @Override
    public Batch getNewBatch(BatchSeparation batchSeparation, Page page) {
        Job nextJob = this.view.getNextJob(batchSeparation, page, this.context.getCurrentJob());
        if (nextJob == null) {
            return null;
        }
        if (!this.view.currentScanSettingsCompatibleWithJob(nextJob, this.scanProfile, this.pp.getEffectiveImageMode(), this.pp.getEffectPageSideMode(), this.pp.getEffectiveResolution())) {
            ScanClientView.logger.error(String.format(stringTable[3], new Object[]{Long.valueOf(nextJob.getId()), Long.valueOf(nextJob.getInstanceId()), nextJob.getName()}));
            return null;
        } else if (ScanClientView.logger.isDebugEnabled()) {
            ScanClientView.logger.debug(String.format(stringTable[1], new Object[]{Long.valueOf(nextJob.getId()), Long.valueOf(nextJob.getInstanceId()), nextJob.getName()}));
        }
        Batch createBatch = nextJob.createBatch();
        createBatch.setName(nextJob.evaluateField(createBatch, nextJob.getBatchNaming()));
        switch (ScanClientViewSwitchMaps.CASE_BY_PRIVATE_BATCHES[nextJob.getPrivateBatches().ordinal()]) {
            case 1:
            case 2:
                createBatch.setPrivat(false);
                break;
            case 3:
            case 4:
                createBatch.setPrivat(true);
                break;
        }
        createBatch.setStatus(nextJob.getDefaultBatchStatus());
        createBatch.setPriority(nextJob.getDefaultBatchPriority());
        createBatch.setDescription(this.context.getCurrentBatch().getDescription());
        createBatch.setCreatedBy(AppConfig.getUser());
        try {
            createBatch.saveToLocalFile();
        }
        catch (IOException e) {
            ScanClientView.logger.error(stringTable[0] + createBatch.getBatchFolder() + stringTable[2] + e);
        }
        return createBatch;
    }

    // Decodes the obfuscated string table.
    static {
        String[] strings = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '"';
        int offset = -1;
        outer:
        while (true) {
            int key = 27;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                while (true) {
                    if (charCount <= pos) {
                        String decoded = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                strings[count++] = decoded;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    break;
                                }
                                stringTable = strings;
                                break outer;
                            default:
                                strings[count++] = decoded;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0003';
                                offset = -1;
                                break;
                        }
                        key = 81;
                        offset++;
                        chunk = encoded.substring(offset, offset + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 244;
                            break;
                        case 1:
                            mask = 199;
                            break;
                        case 2:
                            mask = 133;
                            break;
                        case 3:
                            mask = 13;
                            break;
                        case 4:
                            mask = 230;
                            break;
                        case 5:
                            mask = 83;
                            break;
                        default:
                            mask = 107;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                }
            }
        }
    }
}
