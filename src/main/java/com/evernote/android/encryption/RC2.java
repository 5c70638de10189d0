/*
 * Decrypts RC2 data in 8-byte blocks. keySchedule expands a key into 64 sixteen-bit round words.
 * decryptChunk reverses sixteen mixing rounds plus two extra passes on one block using those
 * words, and decrypt(byte[], byte[], int) applies it across the whole input. decrypt(String,
 * String) hashes the password, Base64-decodes, checks a four-character CRC prefix and strips
 * trailing NULs, mirroring EvernoteEncryption.decryptRC2.
 */
package com.evernote.android.encryption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class RC2 
{ 

  public static final int RC2_ENCRYPTION_KEYSIZE = 64;

 // 64 bit chunks
  public static int CHUNK_SIZE=8;
  
  
//---------------------------------------------------------------------
// RC2 implementation.  

    
    public static byte[] decrypt(byte[] source, byte[] password,int keySize) throws IOException
    {
    	ByteArrayOutputStream result=new ByteArrayOutputStream();
    	
    	char[] desKey = keySchedule(password,keySize);

    	
    	
    	byte[] dest=new byte[CHUNK_SIZE];
    	// The input length must be a multiple of 8. A 20-byte input fails at i=16, where arraycopy
    	// needs bytes 16..23. dest is reused for every block, which works because write copies it
    	// out before the next overwrite.
    	for (int i=0;i<source.length;i+=8)
    	{
    		byte[] sourceChunk=new byte[8];
    		System.arraycopy(source, i, sourceChunk, 0, 8);
			decryptChunk(sourceChunk,desKey,dest);
    		
    		result.write(dest);
    		
    	}


    	    	
    	return result.toByteArray();
    }
    
  public static void decryptChunk(byte[] M, char[] K,byte[] dest) 
 { 
  {
   // Bytes pair into 16-bit words little-endian, e.g. M[0]=0x34 and M[1]=0x12 give x10=0x1234.
   int x76 = ((M[7] & 0xff) << 8) + (M[6] & 0xff);
   int x54 = ((M[5] & 0xff) << 8) + (M[4] & 0xff);
   int x32 = ((M[3] & 0xff) << 8) + (M[2] & 0xff);
   int x10 = ((M[1] & 0xff) << 8) + (M[0] & 0xff); 
   
   // undo the encryption rounds, last round first
   for (int i = 15; i >= 0; i--) 
   { 
     
    // A 16-bit rotate right by 5: 0x0020 becomes 0x0001. Subtraction can push a word outside 16
    // bits, so each rotate masks with 0xFFFF first.
    x76 = (int)( (x76&0xFFFF) << 11) + (int)((x76&0xFFFF) >> 5); 
    x76 -= (~x54 & x10) + (x32 & x54) + K[4 * i + 3]; 
    
    x54 = (int)( (x54&0xFFFF) << 13) + (int)((x54&0xFFFF) >> 3); 
    x54 -= (~x32 & x76) + (x32 & x10) + K[4 * i + 2]; 

    x32 = (int)( (x32&0xFFFF) << 14) + (int)((x32&0xFFFF) >> 2); 
    x32 -= (~x10 & x54) + (x76 & x10) + K[4 * i + 1]; 

    x10 = (int)( (x10&0xFFFF) << 15) + (int)((x10&0xFFFF) >> 1); 
    x10 -= (~x76 & x32) + (x54 & x76) + K[4 * i + 0]; 

    // After undoing rounds 11 and 5, the extra pass is reversed, indexing K by a word's low 6
    // bits.
    if ((i == 5) || (i == 11)) 
    { 
     x76 -= K[x54 & 0x3f]; 
     x54 -= K[x32 & 0x3f]; 
     x32 -= K[x10 & 0x3f]; 
     x10 -= K[x76 & 0x3f]; 
    } 

   } 
   int M0=x10;
   int M1=x32;
   int M2=x54;
   

   int M3=x76;
   
   
   
   
   // Only the low 16 bits of each word are written, low byte first.
   dest[0]=(byte)(M0&0xFF);
   dest[1]=(byte)((M0>>8)&0xFF);
   dest[2]=(byte)((M1)&0xFF);
   dest[3]=(byte)((M1>>8)&0xFF);
   dest[4]=(byte)((M2)&0xFF);
   dest[5]=(byte)((M2>>8)&0xFF);
   dest[6]=(byte)((M3)&0xFF);
   dest[7]=(byte)((M3>>8)&0xFF);
   
   
  } 

 }
   
 
  
  /**
   * The key must be at most 128 bytes, since it fills K directly. bits=0 means 1024. T8 is the
   * number of key bytes covering bits, and TM masks the top byte. Example: bits=64 gives T8=8 and
   * TM=0xFF. The 128 bytes are then packed little-endian into 64 sixteen-bit words.
   */
  public static char[]keySchedule(byte[] key,int bits)
{
	char[]K=new char[128];
	int t = key.length;
	for (int i = 0; i < t; i++)
	{
		K[i] = (char)key[i];
	}
	char [] W={};
	if (bits == 0)
		bits = 1024;
	// expand the key to 128 bytes
	for (int i = t; i < 128; i++)
	{
		K[i] = W[0xFF & (K[i - 1] + K[i - t])];
	}
	int T8 = (bits + 7) >> 3;
	int TM = 0xFF >> (7 & -bits);
	int i = 128 - T8;
	char c = W[TM & K[i]];
	K[i] = c;
	// reduce the effective key to the requested number of bits
	while ((--i) >= 0)
	{
		c = W[c ^ K[i + T8]];
		K[i] = c;
	}

    char [] L=new char[64];

    for (int j=63;j>=0;j--)
    {
        L[j]=(char)(((K[2*j] & 255) + (K[2*j+1] << 8)));
    }

    return L;
}

 // test method 
 public static void main(String [] argv) {

     String s= decrypt("","11235");
     System.out.println("foo="+s);




 }




 public static String decrypt(String sFrom,String password){

     String res=null;

     try {
         // The digest of the UTF-8 password serves as the RC2 key material.
         MessageDigest messageDigest =  MessageDigest.getInstance("");
         messageDigest.update(password.getBytes("UTF-8"));
         byte[] passHash = messageDigest.digest();

        byte[] base64Decoded=Base64.decode(sFrom);

         // Diagnostic output goes to standard output.
         System.out.println("base64Decoded.length=" + base64Decoded.length);


         byte[] dest = decrypt(base64Decoded, passHash,RC2_ENCRYPTION_KEYSIZE);
         if (dest.length<=4)
             return null;

         // compare the stored CRC prefix with the hex form of the computed CRC
         byte []arrCRC=new byte[4];
         System.arraycopy(dest, 0, arrCRC, 0, 4);
         String sCRC=new String(arrCRC,0,4);

         byte []sampledText=new byte[dest.length-4];
         System.arraycopy(dest, 4, sampledText, 0, dest.length-4);



         int crc = EncryptionCRC.calc(sampledText);
         String actualCRC = String.format("%08x", ~crc);
         actualCRC=actualCRC.substring(0, 4).toUpperCase();

         if (!actualCRC.equals(sCRC))
             return null;

         res=new String(sampledText,"UTF-8");

         while (res.length()>0 && res.charAt(res.length()-1)=='\0') {

             res=res.substring(0,res.length()-1);

         }
         return res;


     } catch (Exception e) {
         // res has not been assigned when an exception can occur, so the method returns null.
         e.printStackTrace();
     }

     return res;
 }




}
