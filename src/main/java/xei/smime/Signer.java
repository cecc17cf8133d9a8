/*
 * Wraps the native XecureLib HTML signing call in two entry points and keeps the library's error
 * code and message from the latest call, which getLastError and getLastErrorMsg return afterwards.
 * The XecureLib-only constructor leaves the logger null.
 */
package xei.smime;

import xei.conf.XecureConfig;
import xei.log.XecureLogger;
import xei.smime.jni.XecureLib;

public class Signer {
	
	private XecureLib xeilib = null;
	private XecureLogger logger = null;
	private int errno;
	private String errMsg;
	
	public Signer(XecureLib xeiIns) {
		this.xeilib = xeiIns;
	}
	
	public Signer(XecureConfig confIns) {
		this.xeilib = new XecureLib(confIns);
		this.logger = new XecureLogger(confIns.get_logDir(), confIns.get_logPrefix(), confIns.get_logLevel());
	}
	
	public byte[] make_signed_message(
			int in_charset,
			byte[] message,
			byte[] x509_user_cert,
			byte[] privateKey,
			int encType,
			int encLen,
			byte[] keypass,
			int flag,
			int signingTime,
			byte[] intermediate)
	{
		byte[] ret = xeilib.sf_smime_sign_message_html(
				in_charset, message, x509_user_cert, privateKey, intermediate,
				encType, encLen, "".getBytes(), "".getBytes(), keypass,
				flag, "".getBytes(), signingTime);
		
		// errno is copied after every call, but errMsg keeps its previous value when the library
		// reports no message.
		this.errno = xeilib.errno;
		if(xeilib.errMsg != null)
			this.errMsg = new String(xeilib.errMsg);
		
		return ret;
	}
	
	
	public byte[] signMessage_HTML(
			int inCharset,			//in_charset
			byte[] content,			//in_message
			int    encType,			//encrypt_type,
			int    keyLen,			//encrypt_len,
			String priKeyPasswd,	//private_key_passwd,
			String intermediate,	//intermediate,
			byte[] cert,			//x509_user_cert,	
			int    content_type,	//content_type,
			int    signingTime,		//signingTime,
			byte[] prikey			//pri_key
		) {
		
		// Null password and intermediate become empty strings so getBytes can be called on them.
		if ( priKeyPasswd == null ) priKeyPasswd = "";
		if ( intermediate == null ) intermediate = "";
			
		// signingTime is flipped for the native call: 1 passes 0 and any other value passes 1.
		byte[] ret = xeilib.sf_smime_sign_message_html(inCharset, null, null, content, prikey,
				encType, keyLen, priKeyPasswd.getBytes(), intermediate.getBytes(), cert, 
				content_type, "".getBytes(), (signingTime == 1) ? 0 : 1);
		
		this.errno = xeilib.errno;
		if(xeilib.errMsg != null) {
			this.errMsg = new String(xeilib.errMsg);
		}
		
		return ret;
	}
	
	public int getLastError()
	{
		return this.errno;
	}
	
	public String getLastErrorMsg()
	{
		// Never returns null, so callers can print the message directly.
		if(this.errMsg == null) return "";
		
		return this.errMsg;
	}
	
}
