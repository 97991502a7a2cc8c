package scanserver.util.hibernate.dbupgradejobs;

import java.util.List;

import org.hibernate.Session;

import daltetec.model.release.CsvReleaseCommon;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;

import scanserver.util.hibernate.BaseUpgradeJob;

/**
 * Hibernate schema upgrade job to convert DB structure of v3.36 database to
 * v3.37.
 */
public class UpgradeJob3_36To3_37 extends BaseUpgradeJob {

	/** Encoded string constants, decoded once at class initialization. */
	private static final String[] STRINGS;

	static {
		final String[] strings = new String[ 14 ];
		int count = 0;
		count = unpack( "", ':', 119, strings, count );
		unpack( "", '2', 88, strings, count );
		STRINGS = strings;
	}

	/**
	 * Constructor for use in the registry.
	 */
	public UpgradeJob3_36To3_37() {
		super( STRINGS[ 7 ], STRINGS[ 6 ] );
	}

	@Override
	protected void doUpgrade( final Session session ) {
		upgradeReleaseDestinations( session );
		upgradeReleaseConfigurations( session );
	}

	/**
	 * Adds missing parameters to {@link ReleaseDestination} instances.
	 * 
	 * @param session
	 *            Hibernate session
	 */
	private void upgradeReleaseDestinations( final Session session ) {
		final String queryParamValue = STRINGS[ 2 ];
		final List< ReleaseDestination > releaseDestinations = session.createQuery(
				STRINGS[ 1 ] )
		.setString( STRINGS[ 13 ], queryParamValue ).list();

		System.out.println( STRINGS[ 5 ] + releaseDestinations.size() + STRINGS[ 12 ] );

		for ( final ReleaseDestination releaseDestination : releaseDestinations )
			try {
				System.out.println( String.format( STRINGS[ 8 ], releaseDestination.getId(), releaseDestination.getName() ) );

				if ( releaseDestination.getParamByName( STRINGS[ 10 ] ) == null ) {
					final ReleaseParam csvParamEnclosure = CsvReleaseCommon.createCsvParamMultiValueEnclosure();
					releaseDestination.getParameters().add( csvParamEnclosure );
				}

				session.flush();
			} catch ( final Exception ex ) {
				System.out.println( String.format( STRINGS[ 3 ], releaseDestination.getId(), ex ) );
				ex.printStackTrace();
			}
	}

	/**
	 * Adds missing parameters to {@link ReleaseConfiguration} instances.
	 * 
	 * @param session
	 *            Hibernate session
	 */
	private void upgradeReleaseConfigurations( final Session session ) {
		final String queryParamValue = STRINGS[ 2 ];
		final List< ReleaseConfiguration > releaseConfigurations = session.createQuery(
				STRINGS[ 9 ] )
		.setString( STRINGS[ 13 ], queryParamValue ).list();

		System.out.println( STRINGS[ 5 ] + releaseConfigurations.size() + STRINGS[ 11 ] );

		for ( final ReleaseConfiguration releaseConfiguration : releaseConfigurations )
			try {
				System.out.println( String.format( STRINGS[ 4 ], releaseConfiguration.getId(), releaseConfiguration.getName() ) );

				if ( releaseConfiguration.getParamByName( STRINGS[ 10 ] ) == null ) {
					final ReleaseParam csvParamEnclosure = CsvReleaseCommon.createCsvParamMultiValueEnclosure();
					releaseConfiguration.getParameters().add( csvParamEnclosure );
				}

				session.flush();
			} catch ( final Exception ex ) {
				System.out.println( String.format( STRINGS[ 0 ], releaseConfiguration.getId(), ex ) );
				ex.printStackTrace();
			}
	}

	/**
	 * Splits the packed data into chunks (the first of the given length, each
	 * following one prefixed by its length character), decodes each chunk and
	 * stores it in the target array.
	 * 
	 * @return the next free index in the target array
	 */
	private static int unpack( final String data, final int firstLength, final int key, final String[] target, int index ) {
		final int length = data.length();
		int chunkLength = firstLength;
		int pos = -1;
		while ( true ) {
			pos++;
			final String chunk = data.substring( pos, pos + chunkLength );
			target[ index++ ] = decode( key, toChars( chunk ) );
			if ( ( pos += chunkLength ) >= length ) {
				return index;
			}
			chunkLength = data.charAt( pos );
		}
	}

	private static char[] toChars( final String chunk ) {
		final char[] chars = chunk.toCharArray();
		if ( chars.length < 2 ) {
			chars[ 0 ] ^= 0xd0;
		}
		return chars;
	}

	private static String decode( final int key, final char[] chars ) {
		for ( int i = 0; i < chars.length; i++ ) {
			final int mask;
			switch ( i % 7 ) {
				case 0:
					mask = 162;
					break;
				case 1:
					mask = 12;
					break;
				case 2:
					mask = 112;
					break;
				case 3:
					mask = 140;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 15;
					break;
				default:
					mask = 208;
					break;
			}
			chars[ i ] = (char) ( chars[ i ] ^ ( key ^ mask ) );
		}
		return new String( chars ).intern();
	}

}
