/*
 * Holds a recording's data in private fields. Quality and isNew are fixed at construction, while
 * the setters change the file name, size, date and duration.
 */
package unnamed;

import java.util.Date;

/**
 * One recording: quality level, start date, duration in seconds, file name and size in bytes.
 */
public class RecordItem {
    private int quality;
    private Date date;
    private int duration;
    private String fileName;
    private boolean isNew;
    private long fileSize;

    public RecordItem(int quality, Date date, int duration, String fileName, boolean isNew, long fileSize) {
        this.quality = quality;
        // The Date is stored by reference, so later changes to the passed object show in this
        // item.
        this.date = date;
        this.duration = duration;
        this.fileName = fileName;
        this.isNew = isNew;
        this.fileSize = fileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
