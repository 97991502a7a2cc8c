/*
 * Describes one file by its display name, the absolute path it came from, an MD5 checksum and a
 * generated storage filename. The File constructor fills all four from the file on disk, while the
 * no-argument constructor and the setters allow them to be set one by one. equalsWithFileResource
 * decides whether two descriptions match on content and identity.
 */
package scanclient.model;

import java.io.File;

import scanclient.util.MD5Checksum;

/**
 * A file resource described by its name, original path, checksum and generated filename.
 * 
 */
public class FileResource extends AbstractUuidEntity {

    // name of file
    private String name;
    // original filepath
    private String originalFilePath;
    // checksum of file
    private String md5;
    // generated filename, this is a uuid
    private String filename;

    public FileResource() {
    }

    /**
     * Reads the name and absolute path from the given File and computes the checksum from its
     * contents. The storage filename comes from UuidUtil.generateUuid and not from the file, so
     * two resources built from the same file get different filenames.
     */
    public FileResource(File file) {
        this.name = file.getName();
        this.originalFilePath = file.getAbsolutePath();
        this.md5 = MD5Checksum.getMD5Checksum(file);
        this.filename = UuidUtil.generateUuid();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    /**
     * Exposes the md5 field under a neutral name; setChecksum writes the same field.
     */
    public String getChecksum() {
        return md5;
    }

    public void setChecksum(String md5) {
        this.md5 = md5;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Compares name, filename and md5 with null-safe checks, so two nulls count as equal.
     * originalFilePath is not compared: two resources with the same name, filename and checksum
     * but different source paths return true.
     */
    public boolean equalsWithFileResource(FileResource documentResource) {
        if (this == documentResource) {
            return true;
        }
        // Follows the identity check, so comparing an object with itself returns true before any
        // field is read.
        if (documentResource == null) {
            return false;
        }
        if (name == null) {
            if (documentResource.name != null) {
                return false;
            }
        }
        else if (!name.equals(documentResource.name)) {
            return false;
        }
        if (filename == null) {
            if (documentResource.filename != null) {
                return false;
            }
        }
        else if (!filename.equals(documentResource.filename)) {
            return false;
        }

        if (md5 == null) {
            if (documentResource.md5 != null) {
                return false;
            }
        }
        else if (!md5.equals(documentResource.md5)) {
            return false;
        }
        return true;
    }
}
