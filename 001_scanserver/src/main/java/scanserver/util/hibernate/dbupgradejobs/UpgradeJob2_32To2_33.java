/*
 * Performs a database upgrade step through BaseUpgradeJob, which hands doUpgrade a session. The
 * step loads release destinations with a query taken from the string table and flags each one
 * inactive, unavailable and deleted. It then saves a new default destination with two parameters.
 * The constructor passes two table strings to the superclass, and the static initializer fills the
 * table once at class load.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;

import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;

import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob2_32To2_33 extends BaseUpgradeJob
{
	/**
	 * Holds 11 entries; doUpgrade and the constructor together read indices 0 through 10.
	 */
	private static final String[] encodedStrings;

	// Unpacks the string table from two packed sequences of length-prefixed chunks
	static
	{
		String[] strings = new String[ 11 ];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = ')';
		int offset = -1;

		outer:
		while ( true )
		{
			// Chunks of the first packed sequence use key 218; after it runs out, those of the
			// second use key 70.
			int key = 218;
			offset++;
			String chunk = packed.substring( offset, offset + chunkLength );
			int phase = -1;

			while ( true )
			{
				String decoded = decode( key, toChars( chunk ) );

				switch ( phase )
				{
					case 0:
						strings[ count++ ] = decoded;
						// The char after each chunk gives the next chunk's length, and the
						// offset++ before substring steps over it.
						if ( ( offset += chunkLength ) < packedLength ) {
							chunkLength = packed.charAt( offset );
							break;
						}
						break outer;
					default:
						strings[ count++ ] = decoded;
						if ( ( offset += chunkLength ) < packedLength ) {
							chunkLength = packed.charAt( offset );
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						// This literal is the length of the second sequence's first chunk.
						chunkLength = '\u001f';
						offset = -1;
						break;
				}

				key = 70;
				offset++;
				chunk = packed.substring( offset, offset + chunkLength );
				phase = 0;
			}
		}

		encodedStrings = strings;
	}

	@Override
	protected void doUpgrade( Session session )
	{
		// The query results are entities held by the session, so the flag changes below are
		// written when the session flushes, with no save call.
		List<ReleaseDestination> destinations = session.createQuery( encodedStrings[ 1 ] ).list();

		for ( ReleaseDestination d : destinations ) {
            d.setActive( false );
            d.setAvailable( false );
			d.setDeleted( true );
		}

		ReleaseDestination defaultDest = new ReleaseDestination( encodedStrings[ 2 ], encodedStrings[ 3 ] );
		defaultDest.setConfigurationHelperClass( encodedStrings[ 0 ] );
		defaultDest.setDescription( encodedStrings[ 8 ] );
		defaultDest.setParameters( Arrays.asList(
			new ReleaseParam( encodedStrings[ 4 ], encodedStrings[ 9 ], "",true, false,false,true ),
			new ReleaseParam( encodedStrings[ 7 ], encodedStrings[ 10 ], "",true, false,false,true )
		) );

		session.save( defaultDest );
	}


	public UpgradeJob2_32To2_33()
	{
		super( encodedStrings[ 5 ], encodedStrings[ 6 ] );
	}

	/**
	 * Only a single-char chunk is altered here, by XOR with 0x70.
	 */
	private static char[] toChars( String s )
	{
		char[] chars = s.toCharArray();
		if ( chars.length < 2 ) {
			chars[ 0 ] ^= 0x70;
		}
		return chars;
	}

	/**
	 * XORs each char with key ^ mask, where the mask cycles through seven values by index % 7; for
	 * example, index 3 with key 70 uses mask 177, so 70 ^ 177 = 247.
	 */
	private static String decode( int key, char[] chars )
	{
		for ( int index = 0; index < chars.length; index++ )
		{
			int mask;
			switch ( index % 7 )
			{
				case 0:
					mask = 135;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 225;
					break;
				case 3:
					mask = 177;
					break;
				case 4:
					mask = 241;
					break;
				case 5:
					mask = 86;
					break;
				default:
					mask = 112;
					break;
			}
			chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
		}
		return new String( chars ).intern();
	}
}
