package scanserver.managers;

/**
 * {@link Runnable} implementation that is used to run scanning in {@link ScanManager}
 */
class ScanTask implements Runnable {
    final ScanManager scanManager;

    ScanTask(ScanManager scanManager) {
        this.scanManager = scanManager;
    }

    @Override
    public void run() {
        scanManager.runScan();
    }
}
