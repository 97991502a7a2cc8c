/*
 * Performs a one-off database upgrade inside a single Hibernate transaction. First an SQL update
 * that must change exactly one row runs, then a new release destination with two parameters is
 * saved, then a second SQL update that must also change exactly one row runs. Every SQL text, name
 * and message comes from a string table that the static initializer fills once at class load,
 * passing each chunk through toChars and then decode. Any exception rolls the transaction back,
 * and the session is closed in every case.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.util.Arrays;

import org.hibernate.Session;

import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.util.SafeMethods;

import scanserver.util.hibernate.HibernateJob;

public class UpgradeJob2_30To2_31 extends HibernateJob
{
	/**
	 * Filled once by the static initializer; execute reads indices 0 through 8, so the size of 9
	 * must cover them.
	 */
	private static final String[] encodedStrings;

	// Unpacks the string table from two packed sequences of length-prefixed chunks
	static
	{
		String[] strings = new String[ 9 ];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = ',';
		int offset = -1;

		outer:
		while ( true )
		{
			// Chunks of the first packed sequence are decoded with key 160 and phase -1, which
			// routes them to the default branch.
			int key = 160;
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
						// Each chunk is followed by a char giving the next chunk's length; the
						// offset++ before substring skips it, so a 3-char chunk at offset 1 puts
						// that char at 4 and the next chunk at 5.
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
						// Once the first sequence is used up, the loop switches to the second
						// sequence, whose chunks are decoded with key 18 in phase 0 until it also
						// runs out.
						packed = "";
						packedLength = "".length();
						chunkLength = '2';
						offset = -1;
						break;
				}

				key = 18;
				offset++;
				chunk = packed.substring( offset, offset + chunkLength );
				phase = 0;
			}
		}

		encodedStrings = strings;
	}

	protected void execute()
	{
		Session session = newSession();

		try
		{
			session.beginTransaction();

			// The update must affect exactly one row, otherwise the count is appended to a message
			// and thrown, which rolls everything back.
			int rowCount = session.createSQLQuery( encodedStrings[ 3 ] ).executeUpdate();

			if ( rowCount != 1 ) {
                throw new RuntimeException( encodedStrings[ 7 ] + rowCount );
            }

            session.flush();

            ReleaseDestination releaseDestination = new ReleaseDestination( encodedStrings[ 4 ], encodedStrings[ 2 ] );
			releaseDestination.setConfigurationHelperClass( encodedStrings[ 1 ] );
            releaseDestination.setDescription( encodedStrings[ 0 ] );
			releaseDestination.setParameters( Arrays.asList(
                new ReleaseParam( encodedStrings[ 8 ], "", "", true, false ),
                new ReleaseParam( encodedStrings[ 6 ], "", "", true, false ) )
            );
            session.save( releaseDestination );
            // Flushes the saved destination so its insert reaches the database before the second
            // SQL statement runs.
            session.flush();

            rowCount = session.createSQLQuery( encodedStrings[ 5 ] ).executeUpdate();

            if ( rowCount != 1 ) {
                throw new RuntimeException( encodedStrings[ 7 ] + rowCount );
            }

			session.getTransaction().commit();
		}
        catch( Exception e )
		{
			SafeMethods.rollback( session.getTransaction() );

			// Checked exceptions are wrapped so execute can rethrow without declaring them.
			throw ( e instanceof RuntimeException ) ? (RuntimeException) e : new RuntimeException( e );
		}
        finally
		{
			SafeMethods.close( session );
		}
	}

	/**
	 * Only a single-char chunk is altered here, by XOR with 0x45; longer chunks pass through
	 * unchanged.
	 */
	private static char[] toChars( String s )
	{
		char[] chars = s.toCharArray();
		if ( chars.length < 2 ) {
			chars[ 0 ] ^= 0x45;
		}
		return chars;
	}

	/**
	 * XORs each char with key ^ mask, where the mask cycles through seven values by index % 7; for
	 * example, index 8 with key 18 uses mask 135, so 18 ^ 135 = 149.
	 */
	private static String decode( int key, char[] chars )
	{
		for ( int index = 0; index < chars.length; index++ )
		{
			int mask;
			switch ( index % 7 )
			{
				case 0:
					mask = 228;
					break;
				case 1:
					mask = 135;
					break;
				case 2:
					mask = 174;
					break;
				case 3:
					mask = 11;
					break;
				case 4:
					mask = 137;
					break;
				case 5:
					mask = 171;
					break;
				default:
					mask = 69;
					break;
			}
			chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
		}
		return new String( chars ).intern();
	}
}
