/*
 * Separation rule that fires on blank pages, judged by Page.isImageBlank against the perc
 * threshold, and deletes the triggering page by default. toString renders an HTML summary of the
 * rule for display.
 */
package scanclient.model;

import org.apache.log4j.Logger;

public class SeparationByBlankPage extends SeparationByEvent {

    protected static Logger logger = Logger.getLogger("SeparationByBlankPage");

    /**
     * Threshold handed to isImageBlank and shown in the debug message; default 0.03.
     */
    protected float perc = 0.03f;

    public static Logger getLogger() {
        return logger;
    }

    public static void setLogger(Logger logger) {
        SeparationByBlankPage.logger = logger;
    }

    public SeparationByBlankPage() {
        super();
        setDeletePage(true);
    }

    @Override
    protected boolean checkEvent(Batch batch, Page page) {
        Boolean blank = page.isBlank();
        if (blank == null) {
            // Blank detection runs at most once per page; the result is stored on the page so
            // later checks reuse it.
            page.setBlank(blank = Boolean.valueOf(page.isImageBlank(getPerc())));
        }

        // A missing result counts as not blank.
        if (blank == null ? false : blank.booleanValue()) {
            getLogger().debug(String.format("BLANK PAGE DETECTED (black/white < %f)", getPerc()));
            return true;
        }

        return false;

    }

    public String toString() {
        String s = "<html>Create a new ";

        switch (getSeparationAction()) {
            case NEW_DOCUMENT:
                s += "<b>document</b> ";
                break;
            case NEW_FOLDER:
                s += "<b>folder</b> ";
                break;
            case NEW_BATCH:
                s += "<b>batch</b> ";
                break;
        }
        // Example: NEW_FOLDER, event count 3 and deletePage set give "<html>Create a new
        // <b>folder</b>  every <b>3 blank</b> pages and delete blank page</html>", with a double
        // space from the two appended fragments.
        if (getEventCount() == 1) {
            s += " whenever <b>a blank</b> page is found";
        } else {
            s += " every <b>" + getEventCount() + " blank</b> pages";
        }

        if (isDeletePage()) {
            s += " and delete blank page";
        }

        s += "</html>";
        return s;
    }

    @Override
    public SeparationByBlankPage clone() {
        return (SeparationByBlankPage) super.clone();
    }

    @Override
    public SeparationByBlankPage backup() {
        return (SeparationByBlankPage) super.backup();
    }

    @Override
    public boolean equalsWithSeparation(Separation other) {
        if (!super.equalsWithSeparation(other)) {
            return false;
        }

        SeparationByBlankPage other2 = (SeparationByBlankPage) other;

        // Bitwise comparison, so NaN equals NaN while 0.0f and -0.0f differ.
        if (Float.floatToIntBits(perc) != Float.floatToIntBits(other2.perc)) {
            return false;
        }
        return true;
    }

    public float getPerc() {
        return perc;
    }

    public void setPerc(float perc) {
        this.perc = perc;
    }
}
