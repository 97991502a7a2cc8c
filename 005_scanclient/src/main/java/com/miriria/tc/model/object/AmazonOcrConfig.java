/*
 * OCR configuration holding an access key id, a secret key and a region. Equality and hashing use
 * all three fields, and toString masks the secret.
 */
package com.miriria.tc.model.object;

import java.util.Objects;

public class AmazonOcrConfig extends OcrConfig {
    /**
     * Size limit in bytes: 5 * 1024 * 1024 - 1 = 5242879, one byte under 5 MiB.
     */
    public static final int IMAGE_MAX_SIZE = 5 * 1024 * 1024 - 1;

    private String accessKeyId;
    private String secretKey;
    private String region;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String toString() {
        // The secret key prints as **** when set and as null when unset, so logging this object
        // does not reveal it.
        return "AmazonOcrConfig{" +
                "accessKeyId=" + accessKeyId +
                ", secretKey=" + (secretKey == null ? null : "****") +
                ", region=" + region +
                '}';
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, starting from 7 and multiplying by
        // 73 at each step, so equal objects get equal hashes.
        int hash = 7;
        hash = 73 * hash + Objects.hashCode(this.accessKeyId);
        hash = 73 * hash + Objects.hashCode(this.secretKey);
        hash = 73 * hash + Objects.hashCode(this.region);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so a subclass instance never equals a plain AmazonOcrConfig,
        // even with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AmazonOcrConfig other = (AmazonOcrConfig) obj;
        if (!Objects.equals(this.accessKeyId, other.accessKeyId)) {
            return false;
        }
        if (!Objects.equals(this.secretKey, other.secretKey)) {
            return false;
        }
        if (!Objects.equals(this.region, other.region)) {
            return false;
        }
        return true;
    }
}
