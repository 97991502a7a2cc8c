package scanserver.util.hibernate.dbupgradejobs;

import org.hibernate.Session;

import scanserver.NamedLicensingDelegate;
import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob2_57To2_58 extends BaseUpgradeJob
{
    @Override
    protected void doUpgrade( Session session )
    {
		NamedLicensingDelegate.createEntrySet(encodedStrings[1], session);
    }

    public UpgradeJob2_57To2_58()
    {
        super( encodedStrings[0], encodedStrings[2] );
    }

    private static final String[] encodedStrings;

    // Unpacks the string table from a packed sequence of length-prefixed chunks
    static
    {
        String[] strings = new String[ 3 ];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int offset = -1;

        while ( true )
        {
            offset++;
            String decoded = decode( 182, toChars( packed.substring( offset, offset + chunkLength ) ) );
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
            chars[ 0 ] ^= 0xb1;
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
                    mask = 197;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 156;
                    break;
                case 4:
                    mask = 33;
                    break;
                case 5:
                    mask = 32;
                    break;
                default:
                    mask = 177;
                    break;
            }
            chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
        }
        return new String( chars ).intern();
    }
}
