/*
 * Appends one produced page on the event thread by firing the producer's image-appended
 * notification, and records any result other than NONE, or any exception, as the producer's error.
 */
package scanclient.mobile;

import scanclient.model.Page;

import daltetec.scanning.ScanError;

class PageAppendNotifier implements Runnable
{

    @Override
    public void run()
    {
        try
        {
            ScanError se = producer.fireImageAppended(page, false, false, null, false, null);
            if(se != ScanError.NONE)
                producer.setError(se);
        }
        catch(Exception e)
        {
            producer.setError(ScanError.EXCEPTION);
        }
    }

    final Page page;
    final MobileScannerPageProducer producer;

    PageAppendNotifier(MobileScannerPageProducer mobilescannerpageproducer, Page page)
    {
        producer = mobilescannerpageproducer;
        this.page = page;
    }
}
