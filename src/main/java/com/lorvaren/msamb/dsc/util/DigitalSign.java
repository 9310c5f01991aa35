package com.lorvaren.msamb.dsc.util;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * This class can be used to create a digital signature for given String data using the
 * input private key. This signature can be validated using the public key/certificate.
 *  
 */
public class DigitalSign {

   // make sure that the digital signature algorithm defined here matches
   // the information from the certificate
   private static final String ALGORITHM = "SHA1withRSA";

   /**
    * create a digital signature of the given string using the given private key
    * 
    * @param strData : input string data
    * @param obPvtKey : input PrivateKey object
    * @return : the created digital signature in a byte array
    */
   public static byte[] sign(String strData, PrivateKey obPvtKey) throws Exception {

      // get the algorithm
      Signature obSign = Signature.getInstance(ALGORITHM);

      // initialize the signature with the private key
      obSign.initSign(obPvtKey);

      // update the signature with the bytes of the string
      byte[] arrDataBytes = strData.getBytes();
      // getBytes() uses the platform default charset, so non-ASCII text signed on one machine may
      // not verify on a machine whose default differs. A null strData throws NullPointerException.
      obSign.update(arrDataBytes);

      // now sign
      return (obSign.sign());
   }

   /**
    * Verify the signature of a given string data using the input public key.
    * 
    * @param strData String data
    * @param obPubKey Input PubKey
    * @param arrSigned Signed data (byte)
    * @return boolean signature valid or not
    * @throws Exception
    */
   public static boolean verifySign(String strData, PublicKey obPubKey, byte[] arrSigned) throws Exception {

	  // get the algorithm
      Signature obSign = Signature.getInstance(ALGORITHM);

      // initialize with the public key
      obSign.initVerify(obPubKey);

      // add in the data
      byte[] arrData = strData.getBytes();
      // The bytes must match exactly what sign() fed in; any difference, including the charset,
      // makes verify return false rather than throw.
      obSign.update(arrData);

      // verify
      return(obSign.verify(arrSigned));
   }

   public static void main(String[] args) throws Exception{
   }

}
