/*
 * Persists one skill invocation as a row of box_skill through JPA. The constructor fills in what
 * is known when the invocation arrives. Later steps move the row through its Status values, count
 * retries along with the last retry time, and record the download path once the file is fetched.
 * The database assigns the id, and createdTime and expiryTime are set only through the constructor
 * and have no getters here.
 */
package com.miriria.importd.box.skill.db;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One Box skill invocation: the file it names, the tokens to read it and write back, where it
 * was downloaded, and how far its import has come.
 */
@Entity
@Table(name = "box_skill")
public class BoxSkillDAO {

    /**
     * Stored by constant name (EnumType.STRING), so renaming a constant strands rows saved under
     * the old name, while reordering the constants does no harm.
     */
    public enum Status {
        PENDING,
        DOWNLOADED,
        PROCESSING,
        RETRYING,
        DONE,
        FAILED
    }

    /**
     * Generated from a database sequence on persist; it stays 0 on an object that has not been
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column(name = "id", nullable = false)
    private int id;

    @Column(name = "skill_id")
    private String skillId;
    @Column(name = "invocation_id")
    private String invocationId;
    @Column(name = "file_id")
    private String fileId;
    @Column(name = "filename")
    private String filename;
    /**
     * Both tokens get 4096-character columns; a longer value does not fit the column.
     */
    @Column(name = "access_token", length = 4096)
    private String accessToken;
    @Column(name = "write_access_token", length = 4096)
    private String writeAccessToken;
    @Column(name = "created_time")
    private long createdTime;
    @Column(name = "expiry_time")
    private long expiryTime;
    @Enumerated(EnumType.STRING)
    @Column(name = "status")
    private Status status;
    /**
     * Boxed, so the column can store null, unlike retryCount, which defaults to 0.
     */
    @Column(name = "last_retry_time")
    private Long lastRetryTimestamp;
    @Column(name = "retry_count")
    private int retryCount;
    /**
     * Not set by the constructor; it stays null until setDownloadPath is called.
     */
    @Column(name = "download_path", length = 1024)
    private String downloadPath;

    /**
     * No-argument constructor required by JPA to load rows.
     */
    public BoxSkillDAO() {}

    /**
     * Takes every column except the generated id and the download path.
     */
    public BoxSkillDAO(String skillId, String invocationId, String fileId, String filename, String accessToken,
            String writeAccessToken, long createdTime, long expiryTime, Status status, Long lastRetryTimestamp, int retryCount) {
        this.skillId = skillId;
        this.invocationId = invocationId;
        this.fileId = fileId;
        this.filename = filename;
        this.accessToken = accessToken;
        this.writeAccessToken = writeAccessToken;
        this.createdTime = createdTime;
        this.expiryTime = expiryTime;
        this.status = status;
        this.lastRetryTimestamp = lastRetryTimestamp;
        this.retryCount = retryCount;
    }

    public int getId() {
        return id;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFilename() {
        return filename;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getWriteAccessToken() {
        return writeAccessToken;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setLastRetryTimestamp(Long lastRetryTimestamp) {
        this.lastRetryTimestamp = lastRetryTimestamp;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
