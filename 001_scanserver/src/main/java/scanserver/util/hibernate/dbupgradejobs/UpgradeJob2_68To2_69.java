package scanserver.util.hibernate.dbupgradejobs;

import org.hibernate.Session;

import daltetec.model.release.CsvReleaseCommon;

import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob2_68To2_69 extends BaseUpgradeJob
{
    @Override
    protected void doUpgrade( Session session )
    {
        session.save( CsvReleaseCommon.createCsvReleaseDestination() );
    }

    public UpgradeJob2_68To2_69()
    {
        super( encodedStrings[0], encodedStrings[1] );
    }

    private static final String[] encodedStrings;

    // Unpacks the string table from a packed sequence of length-prefixed chunks
    static
    {
        String[] strings = new String[ 2 ];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int offset = -1;

        while ( true )
        {
            offset++;
            String decoded = decode( 186, toChars( packed.substring( offset, offset + chunkLength ) ) );
            strings[ count++ ] = decoded;
            if ( ( offset += chunkLength ) >= packedLength ) {
                break;
            }
            chunkLength = packed.charAt( offset );
        }

        encodedStrings = strings;
    }

    private static char[] toChars( String s )
    {
        char[] chars = s.toCharArray();
        if ( chars.length < 2 ) {
            chars[ 0 ] ^= 5;
        }
        return chars;
    }

    private static String decode( int key, char[] chars )
    {
        for ( int index = 0; index < chars.length; index++ )
        {
            int mask;
            switch ( index % 7 )
            {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 200;
                    break;
                case 3:
                    mask = 134;
                    break;
                case 4:
                    mask = 177;
                    break;
                case 5:
                    mask = 2;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
        }
        return new String( chars ).intern();
    }
}
