package scanserver.licensing;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;

import scanclient.util.EncryptUtils;

public class ClusterBucketState {
    public static final int TYPE_BUCKET_CONSUMPTION = 88756325;
    private long id;
    private int type;
    private String typeId;
    private Timestamp timestamp;
    private String value1;
    private transient String plaintextValue1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
        this.plaintextValue1 = null;
    }

    public Optional<String> plaintextValue1() {
        if (value1 == null || value1.isEmpty()) {
            return Optional.empty();
        }
        if (plaintextValue1 == null) {
            plaintextValue1 = EncryptUtils.decryptString(value1);
        }
        return Optional.of(plaintextValue1);
    }

    public void plaintextValue1(String plaintextValue1) {
        this.plaintextValue1 = plaintextValue1;
        this.value1 = EncryptUtils.encryptString(plaintextValue1);
    }

    public long getBucketConsumption() {
        return plaintextValue1()
                .map(v -> v.isEmpty() ? null : v.split(decodedStrings[1]))
                .map(v -> Long.parseLong(v[0]))
                .orElse(0L);
    }

    public Date getBucketActivationDate() {
        return plaintextValue1()
                .map(v -> v.isEmpty() ? null : v.split(decodedStrings[1]))
                .map(v -> v.length > 1 ? v[1] : null)
                .map(v -> Date.from(Instant.ofEpochMilli(Long.parseLong(v))))
                .orElse(null);
    }

    public boolean isRenewed() {
        return plaintextValue1()
                .map(v -> v.isEmpty() ? null : v.split(decodedStrings[1]))
                .map(v -> v.length > 2 ? v[2] : null)
                .map(v -> !"".equals(v))
                .orElse(false);
    }

    public void setRenewed() {
        bucketValue(getBucketConsumption(), getBucketActivationDate(), true);
    }

    public void bucketValue(long bucketConsumption, Date bucketActivationDate) {
        bucketValue(bucketConsumption, bucketActivationDate, isRenewed());
    }

    public void bucketValue(long bucketConsumption, Date bucketActivationDate, boolean isRenewed) {
        String v = bucketConsumption + "" + bucketActivationDate.getTime();
        if (isRenewed) {
            v += decodedStrings[0];
        }
        plaintextValue1(v);
    }

    public void asBucketConsumption() {
        type = TYPE_BUCKET_CONSUMPTION;
    }

    private static final String[] decodedStrings;

    // Unpacks the length-prefixed segments of the packed string and decodes each one.
    static {
        String[] ds = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0002';
        int pos = -1;
        while (true) {
            pos++;
            ds[count++] = decodeChars(0xfc, prepareChars(packed.substring(pos, pos + segmentLength)));
            if ((pos += segmentLength) >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(pos);
        }
        decodedStrings = ds;
    }

    private static char[] prepareChars(String quoted) {
        char[] chars = quoted.toCharArray();
        if (chars.length < 2) chars[0] ^= 0xff;
        return chars;
    }

    private static String decodeChars(int offset, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int keyPart;
            switch (i % 7) {
                case 0:
                    keyPart = 229;
                    break;
                case 1:
                    keyPart = 72;
                    break;
                case 2:
                    keyPart = 229;
                    break;
                case 3:
                    keyPart = 83;
                    break;
                case 4:
                    keyPart = 95;
                    break;
                case 5:
                    keyPart = 39;
                    break;
                default:
                    keyPart = 255;
                    break;
            }
            chars[i] ^= keyPart ^ offset;
        }
        return new String(chars).intern();
    }
}
