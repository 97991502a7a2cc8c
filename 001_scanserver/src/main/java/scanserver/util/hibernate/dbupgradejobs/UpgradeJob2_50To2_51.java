package scanserver.util.hibernate.dbupgradejobs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.Session;

import scanclient.model.index.FieldType;
import scanclient.model.index.FieldType.FieldDataType;
import scanclient.util.DataTypeUtil;

import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob2_50To2_51 extends BaseUpgradeJob {


  private SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();

  private static String DEF_DATE_PATTERN;

  private static final String[] stringTable;

  // Decodes the string table: the first source with key 19, then the second with key 188
  static {
    String[] strings = new String[27];
    int index = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0003';
    int position = -1;
    outer:
    while (true) {
      int key = 19;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int pass = -1;
      while (true) {
        String decoded = decryptString(key, toCipherChars(chunk));
        switch (pass) {
          case 0:
            strings[index++] = decoded;
            if ((position += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(position);
              break;
            }
            stringTable = strings;
            DEF_DATE_PATTERN = stringTable[16];
            break outer;
          default:
            strings[index++] = decoded;
            if ((position += chunkLength) < encodedLength) {
              chunkLength = encoded.charAt(position);
              continue outer;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0003';
            position = -1;
            break;
        }
        key = 188;
        position++;
        chunk = encoded.substring(position, position + chunkLength);
        pass = 0;
      }
    }
  }

  public UpgradeJob2_50To2_51() {
    super(stringTable[15], stringTable[4]);
  }

  @Override
  public void doUpgrade(Session session) {
    List<FieldType> fieldTypeList = (List<FieldType>) session.createQuery(stringTable[18]).list();

    for (FieldType fieldType : fieldTypeList) {
      mapDataType(fieldType);
      updateRanges(fieldType);
    }

    session.flush();
    updateFieldValues(session);
  }

  private void mapDataType(FieldType aFieldType) {
    String aDateTimePattern = aFieldType.getDateTimePattern();

    if (aDateTimePattern == null || aDateTimePattern.trim().isEmpty()) {
      // Set to default
      aFieldType.setDateTimePattern(DEF_DATE_PATTERN);
    }

    if (aFieldType.dateFormatIncludesTime()) {
      aFieldType.setDataType(FieldDataType.DATETIME);
    } else {
      aFieldType.setDataType(FieldDataType.DATE);
    }
  }

  private void updateRanges(FieldType aFieldType) throws RuntimeException {
    String ranges = aFieldType.getRanges();

    if (ranges != null && !ranges.isEmpty()) {
      try {
        String[] rangePairs = ranges.split("");
        StringBuilder builder = new StringBuilder();

        for (String pair : rangePairs) {
          pair = pair.trim();

          if (!pair.equals("")) {
            // Now split out the pair
            String[] rangeParts = pair.split(
                (ranges.indexOf(stringTable[2]) > 0 ?
                    stringTable[2] : ""
                )
            );

            if (rangeParts.length != 2) {
              throw new IllegalArgumentException(stringTable[10] + pair);
            }

            rangeParts[0] = rangeParts[0].trim();
            rangeParts[0] = rangeParts[0].replaceAll(stringTable[5], "");
            rangeParts[1] = rangeParts[1].trim();
            rangeParts[1] = rangeParts[1].replaceAll(stringTable[5], "");

            Date first = new Date(Long.parseLong(rangeParts[0]));
            Date second = new Date(Long.parseLong(rangeParts[1]));

            builder.append(DataTypeUtil.encodeFieldDataType(first, aFieldType.getDataType()));
            builder.append(stringTable[13]);
            builder.append(DataTypeUtil.encodeFieldDataType(second, aFieldType.getDataType()));
            builder.append(stringTable[0]);
          }
        }

        String builderString = builder.toString();

        if (builderString.endsWith(stringTable[0])) {
          aFieldType.setRanges(builderString.substring(0, builderString.length() - 3));
        } else {
          aFieldType.setRanges(builderString);
        }

        log(String.format(stringTable[24], aFieldType.getName(), aFieldType.getId(),
            aFieldType.getDataType().name(), aFieldType.getDateTimePattern(), ranges,
            aFieldType.getRanges()));

      } catch (Exception e) {
        log(
            String.format(stringTable[11], aFieldType.getName(), aFieldType.getId(),
                aFieldType.getDataType().name(), aFieldType.getDateTimePattern(), ranges
            ), e);

        throw new RuntimeException(e);
      }
    }
  }

  private static class FieldValueId {

    private FieldValueId(int aNodeId, int aFieldId) {
      nodeId = aNodeId;
      fieldId = aFieldId;
    }

    @Override
    public int hashCode() {
      int hash = 7;
      hash = 17 * hash + this.nodeId;
      hash = 17 * hash + this.fieldId;

      return hash;
    }

    @Override
    public boolean equals(Object aObj) {
      if (this == aObj) {
        return true;
      }

      if (aObj == null) {
        return false;
      }

      if (getClass() != aObj.getClass()) {
        return false;
      }

      FieldValueId other = (FieldValueId) aObj;

      if (nodeId != other.nodeId) {
        return false;
      }

      return fieldId == other.fieldId;
    }

    private final int nodeId;
    private final int fieldId;
  }


  @SuppressWarnings("unchecked")
  private void updateFieldValues(Session aSession) {
    List<Object[]> fieldValues = aSession.createSQLQuery(
        stringTable[7]
    ).addScalar(stringTable[9], Hibernate.INTEGER
    ).addScalar(stringTable[25], Hibernate.INTEGER
    ).addScalar(stringTable[19], Hibernate.STRING
    ).addScalar(stringTable[6], Hibernate.STRING
    ).addScalar(stringTable[12],
        Hibernate.STRING
    ).list();

    Map<FieldValueId, String> implantMap = new HashMap<FieldValueId, String>(
        (int) (fieldValues.size() / 0.75) + 1);

    // NodeId, FieldId, Value, Pattern, DataType
    for (Object[] values : fieldValues) {
      int nodeId = ((Number) values[0]).intValue();
      int fieldId = ((Number) values[1]).intValue();
      String originalText = (String) values[2];
      String pattern = (String) values[3];
      FieldDataType dataType = FieldDataType.valueOf((String) values[4]);

      // Convert this field value
      String newValue = convertFieldDateValue(originalText, dataType, pattern);

      if (!originalText.equals(newValue)) {
        log(
            String.format(stringTable[14], nodeId, fieldId, dataType.name(), pattern,
                originalText, newValue
            ));
        implantMap.put(new FieldValueId(nodeId, fieldId), newValue);
      } else {
        log(String.format(stringTable[22], nodeId, fieldId, dataType.name(), pattern,
            originalText
        ));
      }
    }

    if (implantMap.isEmpty()) {
      log(stringTable[3]);
    } else {
      log(String.format(stringTable[23], implantMap.size()));

      int updateCount = 0;

      for (FieldValueId fid : implantMap.keySet()) {

        int result = aSession.createSQLQuery(
            stringTable[8]
        ).setString(stringTable[17], implantMap.get(fid)
        ).setInteger(stringTable[9], fid.nodeId
        ).setInteger(stringTable[25], fid.fieldId
        ).executeUpdate();

        if (result == 1) {
          updateCount++;
        } else {
          log(
              String.format(stringTable[21], result, fid.nodeId, fid.fieldId));
        }

        if (updateCount % 1000 == 0) {
          log(String.format(stringTable[1], updateCount, implantMap.size()));
        }
      }

      log(String.format(stringTable[26], updateCount));
    }
  }

  private String convertFieldDateValue(String aOriginalText, FieldDataType aType,
      String aPattern) {
    try {

      sdf.applyPattern(aPattern);
      Date date = sdf.parse(aOriginalText);

      return DataTypeUtil.encodeFieldDataType(date, aType);
    } catch (Exception e) {
      return aOriginalText;
    }
  }

  static void log(String aMessage) {
    log(aMessage, null);
  }

  static void log(String aMessage, Exception aException) {
    long time = System.currentTimeMillis();

    System.out.println(Long.toString(time) + stringTable[20] + aMessage);

    if (aException != null) {
      aException.printStackTrace(System.out);
    }
  }

  private static char[] toCipherChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x7a ;
    }
    return chars;
  }

  private static String decryptString(int magicNumber, char[] chars) {
    char[] buffer = chars;
    for (int i = 0, length = buffer.length; i < length; ++i) {
      int cipher;
      switch (i % 7) {
        case 0: cipher = 207; break;
        case 1: cipher = 45; break;
        case 2: cipher = 219; break;
        case 3: cipher = 106; break;
        case 4: cipher = 128; break;
        case 5: cipher = 65; break;
        default: cipher = 122;
      }
      buffer[i] ^= magicNumber ^ cipher;
    }
    return new String(buffer).intern();
  }

}
