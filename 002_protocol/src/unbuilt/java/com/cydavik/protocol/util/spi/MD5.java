/*
 * Wraps one MD5 MessageDigest: bytes collected through the update overloads are hashed by the next
 * encode call, and because digest() resets the digest, every encode call also starts the next hash
 * from empty. The String-returning encode variants map each of the 16 digest bytes to one char
 * through ISO-8859-1, so getBytes with that charset gives back the same 16 bytes.
 */
package com.cydavik.protocol.util.spi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	
	private MessageDigest objMessageDigest;
	
	public MD5() {
		
		try {
			objMessageDigest = MessageDigest.getInstance( "MD5" );
		} catch (NoSuchAlgorithmException imposible) {
			throw new NullPointerException();
		}
		
	}
	
	public String encode( String szPlainText ) {
		
		objMessageDigest.update( szPlainText.getBytes() );		
		return new String( objMessageDigest.digest(), StandardCharsets.ISO_8859_1 );
		
	}
	
	public String encode( byte[] byPlainText ) {
		
		objMessageDigest.update( byPlainText );		
		return new String( objMessageDigest.digest(), StandardCharsets.ISO_8859_1 );
		
	}
	
	public void update( String szPlainText ) {
		
		objMessageDigest.update( szPlainText.getBytes() );
		
	}
	
	public void update( byte[] byPlainText ) {
		
		objMessageDigest.update( byPlainText );
		
	}
	
	public void update( byte[] byPlainText, int iLength ) {
		
		objMessageDigest.update( byPlainText, 0, iLength );
		
	}
	
	public void update( byte[] byPlainText, int iOffset, int iLength ) {
		
		objMessageDigest.update( byPlainText, iOffset, iLength );
		
	}
	
	public void update( int b ) {
		
		// Only the low 8 bits count, so 0x1FF and 0xFF hash as the same byte.
		objMessageDigest.update( ( byte ) ( b & 0xFF ) );
		
	}
	
	public void update( byte b ) {
		
		objMessageDigest.update( b );
		
	}

	public byte[] encode() {
		
		return objMessageDigest.digest();
		
	}
			
}
