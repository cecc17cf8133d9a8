/*
 * Thin pass-through over the XecureLib S/MIME envelope, sign and encrypt calls, holding no state
 * beyond the library reference. Only sf_smime_sign_envelope composes two steps, signing first and
 * then enveloping the signed bytes.
 */
package xei.smime;

import xei.smime.jni.XecureLib;

public class Smime {
	
	private XecureLib xeilib = null;
	
	public Smime(XecureLib xeiIns) {
		this.xeilib = xeiIns;
	}

	
	public byte[] sf_smime_envelope_message(int type, byte[][] receivers, int nrec, int encryptionOid, byte[] keyOrCertificate) {
		
		return xeilib.sf_smime_envelope_message(type, receivers, nrec, encryptionOid, keyOrCertificate);
	}
	
	
	public byte[] sf_smime_envelope_messageWithPwd(int type, byte[][] receivers, int nrec, int encryptionOid, int password_len, byte[] keyOrCertificate) {
		
		return xeilib.sf_smime_envelope_messageWithPwd(type, receivers, nrec, encryptionOid, password_len, keyOrCertificate);
	}
	
	public byte[] sf_smime_sign_message(
			int outCharset,					//out charset
			byte[] signedData,				//signedData
			byte[] sPrivateKeyHead,			//sPrivateKeyHead
			byte[] sPrivateKey,				//sPrivateKey
			byte[] sX509Cert) {
		
		return xeilib.sf_smime_sign_message(outCharset, signedData, sPrivateKeyHead, sPrivateKey, sX509Cert);
	}

	
	public byte[] sf_smime_sign_envelope(
			int inCharset, 			//int InCharset
			byte[] content,			//byte[] in_message
			byte[] cert, 			//byte[] x509_user_cert
			int recipientsCnt, 		//int nrec
			byte[][] recipients, 	//byte[][] receivers
			int pwdLen, 			//int password_len
			int encType,			//int encryptionOid
			byte[] prikeyHead, 		//byte[] private_key_head
			byte[] prikey) 			//byte[] pri_key
	{
		// A null signing result stops here and returns null without enveloping.
		byte[] signedData = sf_smime_sign_message(inCharset, content, cert, prikeyHead, prikey);
		
		if( signedData == null )
			return null;

		// The signed bytes go in as keyOrCertificate, and inCharset is passed as the envelope
		// type.
		return sf_smime_envelope_message(inCharset, recipients, recipientsCnt, encType, signedData);
	}
	
	
	public byte[] sf_smime_encrypt_message(
			int inCharset, 		//int InCharset
			byte[] content, 	//byte[] in_message
			int pwdLen, 		//int password_len
			byte[] password,	//byte[] password
			byte[] prikeyHead, 	//byte[] private_key_head
			byte[] prikey)  		//byte[] pri_key
	{
		// Inserts a fixed 0 as the fourth native argument, between pwdLen and password.
		return xeilib.sf_smime_encrypt_message(inCharset, content, pwdLen, 0, password, prikeyHead, prikey);
	}
	
	
	public byte[] sf_smime_encrypt_messageWithPwd(
			int inCharset,						/* in_charset */
			byte[] content,						/* in_message */
			int  pwdLen,						/* password_len */
			int  encryptType,
			byte[] password,					/* password */
			byte[] prikeyHead,
			byte[] prikey)
	{
	   // Inserts a fixed 0 as the fifth native argument, after encryptType.
	   return xeilib.sf_smime_encrypt_messageWithPwd(inCharset, content, pwdLen, encryptType, 0, password, prikeyHead, prikey);
	}
	
}
