package scanclient.model.auth;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

public class DesEncrypter{
	static SecretKeyFactory keyFactory;
	private static final Object lock = new Object();
	private static final String[] texts;

	/**
	 * Initializes the key factory
	 * 
	 * NOTE: This function has only been placed here to 
	 * ensure that the static variable "keyFactory" is 
	 * initialized.
	 */
	public static void init(){
	}
	
	static{
		// Decode the whole encoded text
		int[] textKey = { 3, 120, 36, 48, 3, 24, 63 };
		char[] chars = "".toCharArray();
		for( int i = 0; i < chars.length; i++ ){
			chars[i] = (char) ( chars[i] ^ ( 8 ^ textKey[i % 7] ) );
		}
		String decoded = new String( chars ).intern();

		// Split it into length-prefixed parts (the first part has a fixed length of 4) and decode each part
		int[] partKey = { 41, 13, 62, 12, 81, 53, 101 };
		String[] parts = new String[3];
		int count = 0;
		int length = 4;
		int pos = 0;
		while( true ){
			char[] part = decoded.substring( pos, pos + length ).toCharArray();
			for( int i = 0; i < part.length; i++ ){
				part[i] = (char) ( part[i] ^ ( 22 ^ partKey[i % 7] ) );
			}
			parts[count++] = new String( part ).intern();
			pos += length;
			if( pos >= decoded.length() )
				break;
			length = decoded.charAt( pos );
			pos++;
		}
		texts = parts;

		try{
			synchronized( lock ){
				keyFactory = SecretKeyFactory.getInstance( texts[2] );
			}
		}
		catch( Exception e ){
			throw new RuntimeException( e );
		}
	}

	Cipher encryptCipher;
	Cipher decryptCipher;

	// Salt
	byte[] salt = {};

	// Iteration count
	int iterationCount = 19;

	public DesEncrypter( String algorithmKey ){
		try{
			PBEKeySpec keySpec = new PBEKeySpec( algorithmKey.toCharArray(), salt, iterationCount );
			SecretKey key;
			synchronized( lock ){
				key = keyFactory.generateSecret( keySpec );
			}

			encryptCipher = Cipher.getInstance( key.getAlgorithm() );
			decryptCipher = Cipher.getInstance( key.getAlgorithm() );

			// Prepare the parameter to the ciphers
			PBEParameterSpec paramSpec = new PBEParameterSpec( salt, iterationCount );

			// Create the ciphers
			encryptCipher.init( Cipher.ENCRYPT_MODE, key, paramSpec );
			decryptCipher.init( Cipher.DECRYPT_MODE, key, paramSpec );

		}
		catch( InvalidAlgorithmParameterException e ){}
		catch( InvalidKeySpecException e ){}
		catch( NoSuchPaddingException e ){}
		catch( NoSuchAlgorithmException e ){}
		catch( InvalidKeyException e ){}
	}

	public String encrypt( String str ){
		try{
			// Encode the string into bytes
			byte[] bytes = str.getBytes( texts[0] );

			// Encrypt
			byte[] enc = encryptCipher.doFinal( bytes );

			// Encode bytes to base64 to get a string
			return Base64.encodeBase64String( enc );
		}
		catch( Exception e ){}
		return null;
	}

	public String decrypt( String str ){
		try{
			// Decode base64 to get bytes
			byte[] dec = Base64.decodeBase64( str );

			// Decrypt
			byte[] bytes = decryptCipher.doFinal( dec );

			// Decode the bytes into a string
			return new String( bytes, texts[1] );
		}
		catch( Exception e ){}
		return null;
	}
}
