/*
 * Builds encrypted, and signed-then-encrypted, mail bodies by forwarding to the native XecureLib
 * calls, with one public method per native calling convention. Each method fills in the fixed
 * arguments the native call expects and returns the native result unchanged, with null meaning
 * failure. Those fixed arguments are a one-element key array for a single password, empty byte
 * arrays for unused sender, recipient and trailing fields, and 0 or null where no certificate or
 * key slot applies. The envelope methods check their inputs and log; the sign methods first sign
 * through Smime and then feed the signature to an envelope method; encryptData_eml_ex parses a
 * full message with MimeParser and hands its main content and attachments to the native layer. The
 * only state is the library handle and logger set at construction.
 */
package xei.smime;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import xei.conf.XecureConfig;
import xei.log.XecureLogger;
import xei.smime.jni.XecureLib;

/*
 * 암호화 메일 전송을 위한 클래스.
 */
public class Enveloper
{
	/**
	 * Native library handle; every encryption path goes through it, and it is also handed to Smime
	 * and MimeParser.
	 */
	private XecureLib xeilib = null;
	private XecureLogger logger = null;
	/**
	 * Reuses a caller-supplied library handle and logger instead of building new ones from
	 * configuration.
	 */
	public Enveloper(XecureLib xeilib, XecureLogger l){
		this.xeilib = xeilib;
		this.logger = l;
	}
	/**
	 * Builds a fresh library handle, and a logger whose directory, prefix and level come from the
	 * given configuration.
	 */
	public Enveloper(XecureConfig mconfig){
		xeilib  = new XecureLib(mconfig);
		logger = new XecureLogger(mconfig.get_logDir(), mconfig.get_logPrefix(), mconfig.get_logLevel());
	}
				
	/**
	 * Returns null for a null password without calling the native layer; any other input,
	 * including a null key, goes straight to the native call.
	 */
	public byte[] encrypt_password(byte[] pwd, byte[] key){
		if(pwd == null)
			return null;
		return xeilib.encrypt_password_with_InputPwd(pwd, key);
		
	}
	
	/**
	 * Mirror of encrypt_password: a null ciphertext yields null, otherwise the native call decides
	 * the result.
	 */
	public byte[] decrypt_password(byte[] cPwd, byte[] bdKey){
		if(cPwd == null)
			return null;
		return xeilib.decrypt_password_with_InputPwd(cPwd, bdKey);
	}
		
	
	/**
	 * Envelopes a message for one password recipient. The password becomes the single entry of a
	 * key array with count 1, and the fourth native argument carries iEncLevel where the
	 * certificate variants pass 0. Returns null without a native call when the password is null or
	 * empty or the message is null.
	 */
	public byte[] make_enveloped_message_with_pwd(int iPwdNum, String szEncKey, int iEncLevel, 
			byte[] szPlainMsg, int iAlgorithm, int iMsgType, byte[] options, int iOptNum, int iUser)
	{
		logger.addLog(XecureLogger.LOG_TRACE, "make_enveloped_message_with_pwd begin");
		// Logs only a mask, "****" or null, so the password text never reaches the trace log.
		logger.addLog(XecureLogger.LOG_TRACE, "\t EncPwd : " + (szEncKey == null ? null : "****"));
		
		if(szEncKey == null || szEncKey.length() <= 0 || szPlainMsg == null)
		{
			logger.addLog(XecureLogger.LOG_WARNING, "\t EncKey or PlainMsg is null");
			return null;
		}
		
		byte[][] decKeys = new byte[1][];
		// getBytes uses the platform default charset, so a non-ASCII password yields different
		// bytes on platforms with different defaults.
		decKeys[0] = szEncKey.getBytes();

        // Sender, recipient and the trailing field are passed as empty byte arrays; the result is
        // returned as is, with null signalling native failure.
        byte[] html_msg = xeilib.sf_smime_envelope_message_html(iPwdNum, decKeys, 1, iEncLevel, szPlainMsg, iAlgorithm, iMsgType, "".getBytes(), "".getBytes(), options, iOptNum, "".getBytes(), iUser);
		if(html_msg == null)
			logger.addLog(XecureLogger.LOG_WARNING, "\t make_html_mail_message end : html_msg is null");
		else
			logger.addLog(XecureLogger.LOG_TRACE, "\t make_html_mail_message end : html_msg length - " + html_msg.length);
		return html_msg;
	}
	
	/**
	 * Same as the previous overload but calls the _ex native entry, which also takes bdCert; here
	 * the fourth native argument is iPwdNum while the first is iNum.
	 */
	public byte[] make_enveloped_message_with_pwd(int iNum, String szEncKey, int iPwdNum, 
			byte[] bdCert,  byte[] szPlainMsg, int iAlgorithm, int iMsgType, byte[] options, int iOptNum, int iUser)
	{
		logger.addLog(XecureLogger.LOG_TRACE, "make_enveloped_message_with_pwd begin");
		logger.addLog(XecureLogger.LOG_TRACE, "\t EncPwd : " + (szEncKey == null ? null : "****"));
		logger.addLog(XecureLogger.LOG_TRACE, "\t iPwdNum : " + iPwdNum);
		
		if(szEncKey == null || szEncKey.length() <= 0 || szPlainMsg == null)
		{
			logger.addLog(XecureLogger.LOG_WARNING, "\t EncKey or PlainMsg is null");
			return null;
		}
		
		byte[][] decKeys = new byte[1][];
		decKeys[0] = szEncKey.getBytes();

        byte[] html_msg = xeilib.sf_smime_envelope_message_html_ex(iNum, decKeys, 1, iPwdNum, bdCert, szPlainMsg, iAlgorithm, iMsgType, "".getBytes(), "".getBytes(), options, iOptNum, "".getBytes(), iUser);
		if(html_msg == null)
			logger.addLog(XecureLogger.LOG_WARNING, "\t make_html_mail_message end : html_msg is null");
		else
			logger.addLog(XecureLogger.LOG_TRACE, "\t make_html_mail_message end : html_msg length - " + html_msg.length);
		return html_msg;		
	}
	
	/**
	 * Uses the htmlWithPwd native entry: iPort is inserted after the key array, and the key count
	 * 1 comes before iEncLevel, unlike the other two password overloads.
	 */
	public byte[] make_enveloped_message_with_pwd(int iPwdNum, String szEncKey, int iPort, int iEncLevel, 
			byte[] bdCert,  byte[] szPlainMsg, int iAlgorithm, int iMsgType, byte[] options, int iOptNum, int iUser)
	{
		logger.addLog(XecureLogger.LOG_TRACE, "make_enveloped_message_with_pwd begin");
		logger.addLog(XecureLogger.LOG_TRACE, "\t EncPwd : " + (szEncKey == null ? null : "****"));
		
		if(szEncKey == null || szEncKey.length() <= 0 || szPlainMsg == null)
		{
			logger.addLog(XecureLogger.LOG_WARNING, "\t EncKey or PlainMsg is null");
			return null;
		}
		
		byte[][] decKeys = new byte[1][];
		decKeys[0] = szEncKey.getBytes();

        byte[] html_msg = xeilib.sf_smime_envelope_message_htmlWithPwd(iPwdNum, decKeys, iPort, 1, iEncLevel, bdCert, szPlainMsg, iAlgorithm, iMsgType, "".getBytes(), "".getBytes(), options, iOptNum, "".getBytes(), iUser);
		if(html_msg == null)
			logger.addLog(XecureLogger.LOG_WARNING, "\t make_html_mail_message end : html_msg is null");
		else
			logger.addLog(XecureLogger.LOG_TRACE, "\t make_html_mail_message end : html_msg length - " + html_msg.length);
		return html_msg;		
	}	

	/**
	 * Certificate recipients: the caller supplies the key array and iKeyCount, and 0 is passed
	 * where the password overload puts iEncLevel. Only null arrays are rejected; an empty array,
	 * or a count that differs from the array length, reaches the native call unchanged.
	 */
	public byte[] make_enveloped_message_with_cert(int iCertNum, byte[][] szEncKeys, int iKeyCount, 
			byte[] szPlainMsg, int iAlgorithm, int iMsgType, byte[] options, int iOptNum, int iUser)
	{
		logger.addLog(XecureLogger.LOG_TRACE, "make_enveloped_message_with_cert begin");
		
		if(szEncKeys == null || szPlainMsg == null)
		{
			logger.addLog(XecureLogger.LOG_WARNING, "\t enckeys or PlainMsg is null");
			return null;
		}
		

        byte[] html_msg = xeilib.sf_smime_envelope_message_html(iCertNum, szEncKeys, iKeyCount, 0, szPlainMsg, iAlgorithm, iMsgType, "".getBytes(), "".getBytes(), options, iOptNum, "".getBytes(), iUser);
		if(html_msg == null)
			logger.addLog(XecureLogger.LOG_WARNING, "\t make_html_mail_message end : html_msg is null");
		else
			logger.addLog(XecureLogger.LOG_TRACE, "\t make_html_mail_message end : html_msg length - " + html_msg.length);
		return html_msg;	
	}
	
	/**
	 * Certificate variant using the _ex native entry with the extra bdCert argument;
	 * envelopeData_HTMLEx and envelopeData_HTMLWithPwd route long text here.
	 */
	public byte[] make_enveloped_message_with_cert(int iCertNum, byte[][] szEncKeys, int iKeyCount, 
			byte[] bdCert,  byte[] szPlainMsg, int iAlgorithm, int iMsgType, byte[] options, int iOptNum, int iUser)
	{
		logger.addLog(XecureLogger.LOG_TRACE, "make_enveloped_message_with_cert begin");
		
		if(szEncKeys == null || szPlainMsg == null)
		{
			logger.addLog(XecureLogger.LOG_WARNING, "\t enckeys or PlainMsg is null");
			return null;
		}
		

        byte[] html_msg = xeilib.sf_smime_envelope_message_html_ex(iCertNum, szEncKeys, iKeyCount, 0, bdCert, szPlainMsg, iAlgorithm, iMsgType, "".getBytes(), "".getBytes(), options, iOptNum, "".getBytes(), iUser);
		if(html_msg == null)
			logger.addLog(XecureLogger.LOG_WARNING, "\t make_html_mail_message end : html_msg is null");
		else
			logger.addLog(XecureLogger.LOG_TRACE, "\t make_html_mail_message end : html_msg length - " + html_msg.length);
		return html_msg;		
	}
		
	/**
	 * Signs first, then envelopes the signed bytes, so the recipient decrypts to a signed message.
	 * options2 goes to signing and options goes to enveloping. A failed signature returns null
	 * before any encryption is attempted.
	 */
	public byte[] make_sign_enveloped_with_pwd(int iKeyNum, byte[] szKey, byte[] szKeyPwd, 
			int iPwdNum, String szEncKey, int iEncLevel, byte[] szPlainMsg, int iAlgorithm, int iMsgType,
			byte[] options, int iOptNum, int iUser, byte[] options2)
	{
		
		byte[] szSignMessage = new Smime(xeilib).sf_smime_sign_message(iKeyNum, szKey, szKeyPwd, szPlainMsg, options2); 
		if(szSignMessage == null)
			return null;
		
		return this.make_enveloped_message_with_pwd(iPwdNum, szEncKey, iEncLevel, szSignMessage, iAlgorithm, iMsgType, options, iOptNum, iUser);
	}
	
	/**
	 * Same signing step, then the iPort-taking password overload; iAddressType fills the iPort
	 * slot and no certificate is passed.
	 */
	public byte[] make_sign_enveloped_with_pwd(int iKeyNum, byte[] szKey, byte[] szKeyPwd, 
			int iPwdNum, String szEncKey, int iEncLevel, int iAddressType, byte[] szPlainMsg,  int iAlgorithm, int iMsgType,
			byte[] options, int iOptNum, int iUser, byte[] options2)
	{
		
		byte[] szSignMessage = new Smime(xeilib).sf_smime_sign_message(iKeyNum, szKey, szKeyPwd, szPlainMsg, options2); 
		if(szSignMessage == null)
			return null;
		
		return this.make_enveloped_message_with_pwd(iPwdNum, szEncKey, iEncLevel, iAddressType, null, szSignMessage, iAlgorithm, iMsgType, options, iOptNum, iUser);
	}
	
	
	public byte[] make_sign_enveloped_with_cert(int iKeyNum, byte[] szKey, byte[] szKeyPwd, 
			int iCertNum, byte[][] encKeys, int iEncLevel, byte[] szPlainMsg, int iAlgorithm, int iMsgType,
			byte[] options, int iOptNum, int iUser, byte[] options2)
	{
		
		byte[] szSignMessage = new Smime(xeilib).sf_smime_sign_message(iKeyNum, szKey, szKeyPwd, szPlainMsg, options2); 
		if(szSignMessage == null)
			return null;
		
		// Key count follows the array: three keys give 3, while a null array gives 0, which the
		// called method then rejects by returning null.
		return this.make_enveloped_message_with_cert(iCertNum, encKeys, (encKeys == null ? 0 : encKeys.length), szSignMessage, iAlgorithm, iMsgType, options, iOptNum, iUser);
	}
	
	
	/**
	 * Unlike the envelope methods, there is no null check or logging here. The password goes in
	 * the seventh native slot, where the certificate overloads put their second certificate, and
	 * the key and first certificate slots are null.
	 */
	public byte[] make_encrypt_message_with_pwd(int iPwdNum, byte[] szPlainMsg, int iEncLevel, byte[] szEncKey, 
			int iEncAlgo, int iMsgType, byte[] options, int iOptNum, int iUser)
	{
		
		return xeilib.sf_smime_encrypt_message_html(iPwdNum, szPlainMsg, iEncLevel, 0, null, null, szEncKey, iEncAlgo, iMsgType, "".getBytes(), "".getBytes(), options, iOptNum, "".getBytes(), iUser);
	}
	
	/**
	 * Same as above with the _ex entry, which takes an extra options array right after the
	 * password; options2 fills the later options slot.
	 */
	public byte[] make_encrypt_message_with_pwd(int iPwdNum, byte[] szPlainMsg, int iEncLevel, byte[] szEncKey, 
			byte[] options, int iEncAlgo, int iMsgType, byte[] options2, int iOptNum, int iUser)
	{
	
		return xeilib.sf_smime_encrypt_message_html_ex(iPwdNum, szPlainMsg, iEncLevel, 0, null, null, szEncKey, options, iEncAlgo, iMsgType, "".getBytes(), "".getBytes(), options2, iOptNum, "".getBytes(), iUser);
	}
	
	/**
	 * htmlWithPwd entry: iPort goes right after the message, and every later argument shifts one
	 * place right compared with the _ex overload.
	 */
	public byte[] make_encrypt_message_with_pwd(int iPwdNum, byte[] szPlainMsg, int iPort, int iEncLevel, byte[] szEncKey, 
			byte[] options, int iEncAlgo, int iMsgType, byte[] options2, int iOptNum, int iUser)
	{
	
		return xeilib.sf_smime_encrypt_message_htmlWithPwd(iPwdNum, szPlainMsg, iPort, iEncLevel, 0, null, null, szEncKey, options, iEncAlgo, iMsgType, "".getBytes(), "".getBytes(), options2, iOptNum, "".getBytes(), iUser);
	}

	/**
	 * Certificate counterpart of make_encrypt_message_with_pwd: szEncKey and the two certificates
	 * fill the three slots that the password form leaves null or uses for the password.
	 */
	public byte[] make_encrypt_message_with_cert(int iCertNum, byte[] szPlainMsg, int iEncLevel, byte[] szEncKey, 
			byte[] szEncCert1, byte[] szEncCert2, int iEncAlgo, int iMsgType, byte[] options, int iOptNum, int iUser)
	{
		return xeilib.sf_smime_encrypt_message_html(iCertNum, szPlainMsg, iEncLevel, 0, szEncKey, szEncCert1, szEncCert2, iEncAlgo, iMsgType, "".getBytes(), "".getBytes(), options, iOptNum, "".getBytes(), iUser);
	}

	public byte[] make_encrypt_message_with_cert(int iCertNum, byte[] szPlainMsg, int iEncLevel, byte[] szEncKey, 
			byte[] szEncCert1, byte[] szEncCert2, byte[] szEncCert3, int iEncAlgo, int iMsgType, byte[] options, int iOptNum, int iUser)
	{
		
		return xeilib.sf_smime_encrypt_message_html_ex(iCertNum, szPlainMsg, iEncLevel, 0, szEncKey, szEncCert1, szEncCert2, szEncCert3, iEncAlgo, iMsgType, "".getBytes(), "".getBytes(), options, iOptNum, "".getBytes(), iUser);
	}

	/**
	 * Takes the same arguments as the previous overload, plus iPort, which is placed right after
	 * the message for the htmlWithPwd entry.
	 */
	public byte[] make_encrypt_message_with_cert(int iCertNum, byte[] szPlainMsg, int iPort, int iEncLevel, byte[] szEncKey, 
			byte[] szEncCert1, byte[] szEncCert2, byte[] szEncCert3, int iEncAlgo, int iMsgType, byte[] options, int iOptNum, int iUser)
	{
		
		return xeilib.sf_smime_encrypt_message_htmlWithPwd(iCertNum, szPlainMsg, iPort, iEncLevel, 0, szEncKey, szEncCert1, szEncCert2, szEncCert3, iEncAlgo, iMsgType, "".getBytes(), "".getBytes(), options, iOptNum, "".getBytes(), iUser);
	}

	/**
	 * Envelopes text for a single public key. Text under 100 characters goes straight to the
	 * native call with sender and recipient. Text of 100 or more goes through
	 * make_enveloped_message_with_cert, which adds null checks and logging but passes empty sender
	 * and recipient. szPlainText must not be null, and szSender and szRecipient must not be null
	 * on the short path.
	 */
	public byte[] envelopeData_HTML(String szPlainText, int iEncLevel, byte[] bdPubKey,
			int iAlgorithm, int iMsgType, String szSender, String szRecipient, byte[] options, int iOptNum, int iUser){
		logger.addLog(XecureLogger.LOG_TRACE, "envelopeData_HTML begin");
		byte[][] decKeys = null;
		// iUser is inverted into a flag: 5 becomes 0, while 0 or -1 becomes 1.
		int iuser = iUser > 0 ? 0 : 1;
		decKeys = new byte[1][];
		// The text itself is the one entry of the key array, and bdPubKey fills the native slot
		// where the other callers put the message.
		decKeys[0] = szPlainText.getBytes();
		
		byte[] html_msg = null;
		
		// Length is counted in chars, not bytes: a 99-character string takes the direct path even
		// if its encoded bytes exceed 100.
		if(szPlainText.length() < 100 )
			html_msg = xeilib.sf_smime_envelope_message_html(iEncLevel, decKeys, 1, 0, bdPubKey, iAlgorithm, iMsgType, szSender.getBytes(), szRecipient.getBytes(), options, iOptNum, "".getBytes(), iuser);
		else
		{
			html_msg = this.make_enveloped_message_with_cert(iEncLevel, decKeys, 1, bdPubKey, iAlgorithm, iMsgType, options, iOptNum, iuser);
			// Drops the array's reference to the text bytes once the call has returned.
			decKeys[0] = null;
		}
		if(html_msg == null)
			logger.addLog(XecureLogger.LOG_WARNING, "\t envelopeData_HTML end : html_msg is null");
		
		logger.addLog(XecureLogger.LOG_TRACE, "envelopeData_HTML end");
		return html_msg;
		
	}
	
	/**
	 * Like envelopeData_HTML, but on the short path index fills the fourth native slot, where
	 * envelopeData_HTML passes 0. The long path uses the bdCert overload with a null certificate.
	 * No begin or end trace is logged here.
	 */
	public byte[] envelopeData_HTMLEx(String szPlainText, int iEncLevel, byte[] bdPubKey,
			int iAlgorithm, int iMsgType, String szSender, String szRecipient, byte[] options, int iOptNum, int iUser, int index){
		byte[][] decKeys = null;
		int iuser = iUser > 0 ? 0 : 1;
		decKeys = new byte[1][];
		decKeys[0] = szPlainText.getBytes();
		
		byte[] html_msg = null;
		
		if(szPlainText.length() < 100 )
			html_msg = xeilib.sf_smime_envelope_message_html(iEncLevel, decKeys, 1, index, bdPubKey, iAlgorithm, iMsgType, szSender.getBytes(), szRecipient.getBytes(), options, iOptNum, "".getBytes(), iuser);
		else
		{
			html_msg = this.make_enveloped_message_with_cert(iEncLevel, decKeys, 1, null, bdPubKey, iAlgorithm, iMsgType, options, iOptNum, iuser);
			decKeys[0] = null;
		}
		if(html_msg == null)
			logger.addLog(XecureLogger.LOG_WARNING, "\t envelopeData_HTMLEx end : html_msg is null");
		
		return html_msg;
		
	}
	
	/**
	 * The short path uses the _ex entry with bdCert; the long path passes bdCert on to
	 * make_enveloped_message_with_cert, where index is not forwarded.
	 */
	public byte[] envelopeData_HTMLEx(String szPlainText, int iEncLevel, byte[] bdCert, byte[] bdPubKey,
			int iAlgorithm, int iMsgType, String szSender, String szRecipient, byte[] options, int iOptNum, int iUser, int index){
		logger.addLog(XecureLogger.LOG_TRACE, "envelopeData_HTMLEx begin");
		byte[][] decKeys = null;
		int iuser = iUser > 0 ? 0 : 1;
		decKeys = new byte[1][];
		decKeys[0] = szPlainText.getBytes();
		
		byte[] html_msg = null;
		
		if(szPlainText.length() < 100 )
			html_msg = xeilib.sf_smime_envelope_message_html_ex(iEncLevel, decKeys, 1, index, bdCert, bdPubKey, iAlgorithm, iMsgType, szSender.getBytes(), szRecipient.getBytes(), options, iOptNum, "".getBytes(), iuser);
		else
		{
			html_msg = this.make_enveloped_message_with_cert(iEncLevel, decKeys, 1, bdCert, bdPubKey, iAlgorithm, iMsgType, options, iOptNum, iuser);
			decKeys[0] = null;
		}
		if(html_msg == null)
			logger.addLog(XecureLogger.LOG_WARNING, "\t envelopeData_HTMLEx end : html_msg is null");
		
		logger.addLog(XecureLogger.LOG_TRACE, "envelopeData_HTMLEx end");
		
		return html_msg;
		
	}
	
	/**
	 * On the short path iPortNum comes first and iEncLevel follows the key array; on the long path
	 * iPortNum is passed as the certificate-number argument and iEncLevel is not forwarded.
	 */
	public byte[] envelopeData_HTMLWithPwd(String szPlainText, int iEncLevel, int iPortNum, byte[] bdCert, byte[] bdPubKey,
			int iAlgorithm, int iMsgType, String szSender, String szRecipient, byte[] options, int iOptNum, int iUser, int index){
		
		logger.addLog(XecureLogger.LOG_TRACE, "envelopeData_HTMLWithPwd begin");
		byte[][] decKeys = null;
		int iuser = iUser > 0 ? 0 : 1;
		decKeys = new byte[1][];
		decKeys[0] = szPlainText.getBytes();
		
		byte[] html_msg = null;
		
		if(szPlainText.length() < 100 )
			html_msg = xeilib.sf_smime_envelope_message_htmlWithPwd(iPortNum, decKeys, iEncLevel, 1, index, bdCert, bdPubKey, iAlgorithm, iMsgType, szSender.getBytes(), szRecipient.getBytes(), options, iOptNum, "".getBytes(), iuser);
		else
		{
			html_msg = this.make_enveloped_message_with_cert(iPortNum, decKeys, 1, bdCert, bdPubKey, iAlgorithm, iMsgType, options, iOptNum, iuser);
			decKeys[0] = null;
		}
		if(html_msg == null)
			logger.addLog(XecureLogger.LOG_WARNING, "\t envelopeData_HTMLWithPwd end : html_msg is null");
		
		logger.addLog(XecureLogger.LOG_TRACE, "envelopeData_HTMLWithPwd end");
		return html_msg;
		
	}

	/**
	 * Fixed-mode wrapper: calls encryptData_eml_ex with iMode 1 and adds its own begin and end
	 * trace.
	 */
	public byte[] encryptData_eml(String szPlainText, int iEncLevel, int iAlgorithm, byte[] eml, int iMsgType){
		byte[] html_msg = null;
		
		logger.addLog(XecureLogger.LOG_TRACE, "envelopeData_eml begin");
		html_msg = this.encryptData_eml_ex(szPlainText, iEncLevel, iAlgorithm, eml, iMsgType, 1);
		logger.addLog(XecureLogger.LOG_TRACE, "envelopeData_eml end");
		
		return html_msg;
	}
	
	/**
	 * Encrypts a complete mail: parses eml, takes its main content and attachments, and sends both
	 * to one native call together with the password text. Any failure, including an oversized
	 * attachment, is logged with its stack trace and yields null rather than an exception.
	 */
	public byte[] encryptData_eml_ex(String szPlainText, int iEncLevel, int iAlgorithm, byte[] eml, int iMsgType, int iMode){
		byte[] html_msg = null;
		byte [] mainContent = null;
		MimeParser newMime = null;
		
		logger.addLog(XecureLogger.LOG_TRACE, "envelopeData_eml_ex begin");
		try{
			newMime = new MimeParser(this.xeilib, logger);
		
			
			newMime.parse(eml);
			mainContent = newMime.getContent();		// parse and get Main HTML content.
			// Without main content nothing is encrypted; the return still runs the finally block,
			// so the parser is cleaned up.
			if(mainContent == null){				// check main HTML content
				logger.addLog(XecureLogger.LOG_FATAL, "failed to find main content of the mail. envlopeData_eml stop.");
				return html_msg;

			}
			// A HashMap keyed by byte[] compares keys by identity, so the get in the loop below
			// finds each entry only because the key comes from the map's own key set.
			HashMap<byte[], byte[]> hm_attachments = newMime.getAttachments();	// get attachments list.
			
			// set jni parameters for sf_smime_encrypt_eml_ex
			byte[][] eb_key = new byte[hm_attachments.size()][];
			// Parallel arrays: eb_key[i] names eb_attachment[i], in the map's iteration order,
			// which HashMap does not fix. With two attachments, both arrays have length 2 and iAtt
			// ends at 2.
			byte[][] eb_attachment = new byte[hm_attachments.size()][];
			
			Set<byte[]> keyset = hm_attachments.keySet();
			Iterator<byte[]> iter = keyset.iterator();
			int iAtt = 0;
			while(iter.hasNext()){
				byte[] attKey = iter.next();
				eb_key[iAtt] = attKey;
				eb_attachment[iAtt] = hm_attachments.get(attKey);
				// Each attachment is checked against the configured maximum; the first one over it
				// throws, which skips the native call, and the catch below turns that into a null
				// result.
				if(eb_attachment[iAtt].length > xeilib.get_config().getMaxAttachmentSize()){
					throw new IOException("Attachment(" + attKey + " ) is too large! abort encrypting...");
				}
				
				// The key bytes are decoded with the platform charset for the log line only.
				logger.addLog(XecureLogger.LOG_TRACE, "idx:"+iAtt+" Key:"+new String(eb_key[iAtt])+"\tContentLen:"+eb_attachment[iAtt].length );
				iAtt++;
			}
			
			logger.addLog(XecureLogger.LOG_TRACE, "now call jni function sf_smime_encrypt_eml_ex(with "+iAtt+"-attached eml)...");
			// The count passed is the map size, which equals iAtt after the loop because each
			// entry filled one slot.
			html_msg = xeilib.sf_smime_encrypt_eml_ex(iAlgorithm, szPlainText.getBytes(), iEncLevel, iMsgType, mainContent, iMode, hm_attachments.size(), eb_key, eb_attachment);
		}
		catch(IOException io){
			// IOException is caught ahead of Exception, so the log line names which kind of
			// failure occurred.
			logger.addLog(XecureLogger.LOG_FATAL, "IOException occured! "+io.getLocalizedMessage());
			String sbStack = new String();
			for(int i = 0; i < io.getStackTrace().length; i++){
				sbStack += io.getStackTrace()[i].toString() + "\n";
			}
			logger.addLog(XecureLogger.LOG_TRACE, sbStack);
		}
		catch(Exception e){
			logger.addLog(XecureLogger.LOG_FATAL, "Exception occured! "+e.getLocalizedMessage());
			String sbStack = new String();
			for(int i = 0; i < e.getStackTrace().length; i++){
				sbStack += e.getStackTrace()[i].toString() + "\n";
			}
			logger.addLog(XecureLogger.LOG_TRACE, sbStack);
		}
		catch(Throwable t){
			logger.addLog(XecureLogger.LOG_FATAL, "Throwable occured! "+t.getLocalizedMessage());
			String sbStack = new String();
			for(int i = 0; i < t.getStackTrace().length; i++){
				sbStack += t.getStackTrace()[i].toString() + "\n";
			}
			logger.addLog(XecureLogger.LOG_TRACE, sbStack);
		}
		finally{
			// Runs on every exit, including the early return, so the parser is cleaned up only
			// after the native call has used its content.
			newMime.cleanup();
			
			if(html_msg == null)
				logger.addLog(XecureLogger.LOG_WARNING, "\t envelopeData_eml_ex end : html_msg is null");
			logger.addLog(XecureLogger.LOG_TRACE, "envelopeData_eml_ex end");
		}
		return html_msg;
	}
	
	/*
	 * encrypt methods
	 */
	public byte[] encryptData_HTML(String szPlainText, String szEncKey, int iEncLevel, byte[] bdPubKey, int iIndex, String szInfo,
			int iAlgorithm, int iMsgType, String szSender, String szRecipient, byte[] options, int iOptNum, int iUser, int iPort){
		// A null szEncKey or szInfo is passed as null, while a null sender or recipient becomes an
		// empty byte array; szPlainText must not be null. iUser is inverted the same way as in the
		// envelope methods.
		logger.addLog(XecureLogger.LOG_TRACE, "encryptData_HTML begin");
		int iuser = iUser > 0 ? 0 : 1;
		return xeilib.sf_smime_encrypt_message_html(iEncLevel, szPlainText.getBytes(), iPort, iIndex, (szEncKey==null?null:szEncKey.getBytes()), (szInfo==null?null:szInfo.getBytes()), bdPubKey, iAlgorithm, iMsgType, (szSender==null?"".getBytes():szSender.getBytes()), (szRecipient==null?"".getBytes():szRecipient.getBytes()), options, iOptNum, "".getBytes(), iuser);
	}
	
	/**
	 * Same argument mapping as encryptData_HTML but through the _ex entry, which takes bdCert
	 * right after bdPubKey.
	 */
	public byte[] encryptData_HTMLEx(String szPlainText, String szEncKey, int iEncLevel, byte[] bdPubKey, byte[] bdCert, int iIndex, String szInfo,
			int iAlgorithm, int iMsgType, String szSender, String szRecipient, byte[] options, int iOptNum, int iUser, int iPort){
		int iuser = iUser > 0 ? 0 : 1;
		byte[] html_msg = null;
		
		logger.addLog(XecureLogger.LOG_TRACE, "encryptData_HTMLEx begin");
		html_msg = xeilib.sf_smime_encrypt_message_html_ex(iEncLevel, szPlainText.getBytes(), iPort, iIndex, (szEncKey==null?null:szEncKey.getBytes()), (szInfo==null?null:szInfo.getBytes()), bdPubKey, bdCert, iAlgorithm, iMsgType, (szSender==null?"".getBytes():szSender.getBytes()), (szRecipient==null?"".getBytes():szRecipient.getBytes()), options, iOptNum, "".getBytes(), iuser);
		
		logger.addLog(XecureLogger.LOG_TRACE, "encryptData_HTMLEx end");
		return html_msg;
		
	}

	/**
	 * htmlWithPwd entry: iMode sits between iPort and iIndex, and bdCert precedes bdPubKey, the
	 * reverse of encryptData_HTMLEx.
	 */
	public byte[] encryptData_HTMLWithPwd(String szPlainText, int iPort, String szEncKey, int iEncLevel, byte[] bdCert, byte[] bdPubKey, int iIndex, String szInfo,
			int iAlgorithm, int iMsgType, String szSender, String szRecipient, byte[] options, int iOptNum, int iUser, int iMode){
		int iuser = iUser > 0 ? 0 : 1;
		byte[] html_msg = null;
		
		logger.addLog(XecureLogger.LOG_TRACE, "encryptData_HTMLWithPwd begin");
		html_msg = xeilib.sf_smime_encrypt_message_htmlWithPwd(iEncLevel, szPlainText.getBytes(), iPort, iMode, iIndex, (szEncKey==null?null:szEncKey.getBytes()), (szInfo==null?null:szInfo.getBytes()), bdCert, bdPubKey, iAlgorithm, iMsgType, (szSender==null?"".getBytes():szSender.getBytes()), (szRecipient==null?"".getBytes():szRecipient.getBytes()), options, iOptNum, "".getBytes(), iuser);
		
		logger.addLog(XecureLogger.LOG_TRACE, "encryptData_HTMLWithPwd end");
		return html_msg;
	}

	/**
	 * Same as encryptData_HTMLWithPwd, with algo appended as the last native argument.
	 */
	public byte[] encryptData_HTMLWithPwdEx(String szPlainText, int iPort, String szEncKey, int iEncLevel, byte[] bdCert, byte[] bdPubKey, int iIndex, String szInfo,
			int iAlgorithm, int iMsgType, String szSender, String szRecipient, byte[] options, int iOptNum, int iUser, int iMode, int algo){
		int iuser = iUser > 0 ? 0 : 1;
		byte[] html_msg = null;
		
		logger.addLog(XecureLogger.LOG_TRACE, "encryptData_HTMLWithPwdEx begin");
		html_msg = xeilib.sf_smime_encrypt_message_htmlWithPwd_ex(iEncLevel, szPlainText.getBytes(), iPort, iMode, iIndex, (szEncKey==null?null:szEncKey.getBytes()), (szInfo==null?null:szInfo.getBytes()), bdCert, bdPubKey, iAlgorithm, iMsgType, (szSender==null?"".getBytes():szSender.getBytes()), (szRecipient==null?"".getBytes():szRecipient.getBytes()), options, iOptNum, "".getBytes(), iuser, algo);
		
		logger.addLog(XecureLogger.LOG_TRACE, "encryptData_HTMLWithPwdEx end");
		return html_msg;
	}

}
