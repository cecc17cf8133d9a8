/*
 * Wraps a native S/MIME library loaded as XEI_jni and exposes its entry points for enveloping,
 * signing and encrypting messages and emails, building HTML mail and object tags, and loading
 * certificates and keys, with text passed as byte arrays. The static block tries to load the
 * library when the class is initialised. The constructor taking an XecureConfig then runs the
 * process-wide native setup in a fixed order: init_jni, then init_jni_log, then set_config, then
 * check_license. Setup results live in static fields shared by every instance, while each instance
 * only records the config it was built with.
 */
package xei.smime.jni;

import xei.conf.XecureConfig;

public class XecureLib {
	public byte[] cert_pem = null;
	public byte[] cert_der = null;

	private byte[] key_der = null;

	/**
	 * Set from check_license after the first successful configuration; a zero result counts as
	 * licensed, any other value leaves it false, and once true the check is not repeated.
	 */
	private static boolean bLicensed = false;
	/**
	 * Process-wide flag, true only after set_config returned a non-negative value; while it stays
	 * false, each construction with a non-null config retries the whole native setup.
	 */
	private static boolean bConfigSet = false;
	/**
	 * Path taken from the config whose set_config succeeded first; null before that.
	 */
	private static String strConfigPath = null;

	public byte[] errMsg = null;
	public int errno = 0;
	public static final String XEI_CONF_DIR = "XecureConf";
	/**
	 * Left null by the no-argument constructor, by a null argument, or when native configuration
	 * fails during this construction.
	 */
	private XecureConfig config = null;

	/**
	 * Lock for first-time native setup; it is created after the load attempt, so it exists even
	 * when loading failed.
	 */
	private static Object init_sync = null;

	static {
		// A load failure is only printed and not rethrown, so the class still initialises; a
		// native method called afterwards then fails with UnsatisfiedLinkError.
		try {
			System.loadLibrary("XEI_jni");
		} catch (SecurityException se) {
			System.out.println("[XecureLib]: security exception occurred. loading library failed.");
			System.out.println(se.getMessage());
		} catch (UnsatisfiedLinkError err) {
			System.out.println("[XecureLib]: unsatisfied link error. loading library failed.");
			System.out.println(err.getMessage());
		}
		init_sync = new Object();
	}

	/**
	 * Once the static flag is set, the config is only stored. Otherwise the lock is taken and the
	 * flag is checked again, so only one thread runs the native setup. Config strings are turned
	 * into bytes with the platform default charset before they reach native code.
	 */
	public XecureLib(XecureConfig conf) {
		if (conf == null) {
			return;
		}
		if (bConfigSet) {
			config = conf;
			return;
		}

		// the native library is configured only once per process
		synchronized (init_sync) {
			// Checked again inside the lock so that a thread that waited while another finished
			// setup does not repeat the native calls.
			if (bConfigSet == false) {
				init_jni();
				init_jni_log(conf.get_logDir().getBytes(),
						conf.get_logPrefix().getBytes(), conf.get_logLevel());
				// A negative result marks the passed config as not set and leaves the static flag
				// false, so the next configured construction tries again.
				if (set_config(conf.get_configFile().getBytes()) < 0) {
					conf.bConfigSet = false;
				} else {
					bConfigSet = true;

					conf.bConfigSet = true;
					strConfigPath = conf.getConfPath();

					// The license check uses the config directory and runs at most once per
					// process, only after set_config has succeeded.
					if (bLicensed == false) {
						if (check_license(conf.get_configDir().getBytes()) != 0) {
							bLicensed = false;
						} else {
							bLicensed = true;
						}
					}
				}
				// The instance keeps the config only when this construction configured the library
				// successfully.
				if (conf.bConfigSet) {
					config = conf;
				}
			}
		}
	}

	/**
	 * Does no native setup and leaves config null; native calls then depend on whatever static
	 * state earlier constructions left.
	 */
	public XecureLib() {
	}

	/**
	 * Static, so every instance returns the same path whatever config it was built with.
	 */
	public String get_configPath() {
		return strConfigPath;
	}

	public XecureConfig get_config() {
		return config;
	}

	public native byte[] get_version();

	/**
	 * A negative return is what the constructor treats as a failed configuration.
	 */
	public native int set_config(byte configFile[]);

	public native int init_jni();

	public native int init_jni_log(byte data1[], byte data2[], int level);

	public native int set_template(byte[] certificate, byte[] key, byte[] pass);

	public native byte[] encrypt_password_with_InputPwd(byte[] password,
			byte[] pass);

	public native byte[] decrypt_password_with_InputPwd(byte[] password,
			byte[] pass);

	public native int check_license(byte[] configDir);

	public native void setIsTemplate(boolean isTemplate);

	public native void setMultiBrowserSupport(int mode);

	public native byte[] sf_smime_envelope_message(int mode, byte[][] CaList,
			int captcha, int type, byte[] pMessage);

	public native byte[] sf_smime_envelope_messageWithPwd(int mode,
			byte[][] CaList, int captcha, int type, int bSignature,
			byte[] pMessage);

	public native byte[] sf_smime_sign_message(int mode, byte[] cert,
			byte[] key, byte[] pass, byte[] pMessage);

	public native byte[] sf_smime_encrypt_message(int mode, byte[] pMessage,
			int captcha, int type, byte[] cert, byte[] key, byte[] pass);

	public native byte[] sf_smime_encrypt_messageWithPwd(int mode,
			byte[] pMessage, int iCaptchaMode, int iPkcsType, int bSignature,
			byte[] cert, byte[] key, byte[] pass);

	public native byte[] sf_smime_encrypt_eml(int mode, byte[] pEmail,
			int captcha, int type, byte[] seedpwd, int iCertCount,
			byte[][] certs, byte[][] szMail);

	public native byte[] sf_smime_encrypt_eml_ex(int mode, byte[] pEmail,
			int captcha, int type, byte[] seedpwd, int iCertCount,
			int bSignature, byte[][] certs, byte[][] szMail);

	public native byte[] sf_smime_envelope_message_html(int mode,
			byte[][] CaList, int captcha, int type, byte[] pMessage, int width,
			int height, byte[] cssCodeBase, byte[] sfCodebase,
			byte[] jsCodeBase, int multiBrowserSupport, byte[] pwd,
			int bModal);

	public native byte[] sf_smime_envelope_message_html_ex(int mode,
			byte[][] CaList, int captcha, int type, byte[] pMessage, byte[] szMsg,
			int width, int height,  byte[] cssCodeBase, byte[] sfCodebase,
			byte[] jsCodeBase, int multiBrowserSupport, byte[] pwd,
			int bModal);

	public native byte[] sf_smime_envelope_message_htmlWithPwd(int mode,
			byte[][] CaList, int captcha, int type, int bSignature, byte[] pMessage,
			byte[] szMsg, int width, int height,  byte[] cssCodeBase, byte[] sfCodebase,
			byte[] jsCodeBase, int multiBrowserSupport, byte[] pwd,
			int bModal);

	public native byte[] sf_smime_envelope_message_htmlWithPwd_ex(int mode,
			byte[][] CaList, int captcha, int type, int bSignature, byte[] pMessage,
			byte[] szMsg, int width, int height,  byte[] cssCodeBase, byte[] sfCodebase,
			byte[] jsCodeBase, int multiBrowserSupport, byte[] pwd,
			int bModal, int bNoHtml);

	public native byte[] sf_smime_sign_message_html(int mode, byte[] cert,
			byte[] key, byte[] pass, byte[] pMessage, int width, int height,
			byte[] cssCodeBase, byte[] sfCodebase, byte[] jsCodeBase,
			int multiBrowserSupport, byte[] pwd, int bModal);

	public native byte[] sf_smime_encrypt_message_html(int nCipher,
			byte[] pPlainMessage, int iCaptchaMode, int iPkcsType,
			byte[] szSignerCert, byte[] szSignerPriKey, byte[] szAddPassword,
			int iDmSize, int iUiMode, byte[] szCssUrl, byte[] szSfdcUrl,
			byte[] szJsUrl, int iBrowserMode, byte[] szTitle,
			int iDisplayMode);

	public native byte[] sf_smime_encrypt_message_html_ex(int nCipher,
			byte[] pPlainMessage, int iCaptchaMode, int iPkcsType,
			byte[] szSignerCert, byte[] szSignerPriKey, byte[] szAddPassword,
			int iDmSize, int iUiMode, byte[] szCssUrl, byte[] szSfdcUrl,
			byte[] szJsUrl, int iBrowserMode, byte[] szTitle,
			int iDisplayMode, int bSignature);
	
	/**
	 * Overload of the method above: instead of a trailing bSignature flag, it takes an extra
	 * seckeyContainer array after szAddPassword, and Java picks between the two by argument types.
	 */
	public native byte[] sf_smime_encrypt_message_html_ex(int nCipher,
			byte[] pPlainMessage, int iCaptchaMode, int iPkcsType,
			byte[] szSignerCert, byte[] szSignerPriKey, byte[] szAddPassword,
			byte[] seckeyContainer,
			int iDmSize, int iUiMode, byte[] szCssUrl,
			byte[] szSfdcUrl, byte[] szJsUrl,
			int iBrowserMode, byte[] szTitle, int iDisplayMode);

	public native byte[] sf_smime_encrypt_message_htmlWithPwd(int nCipher,
			byte[] pPlainMessage, int iCaptchaMode, int iPkcsType, int bSignature,
			byte[] szSignerCert, byte[] szSignerPriKey, byte[] szAddPassword,
			byte[] seckeyContainer,
			int iDmSize, int iUiMode, byte[] szCssUrl,
			byte[] szSfdcUrl, byte[] szJsUrl,
			int iBrowserMode, byte[] szTitle, int iDisplayMode);

	public native byte[] sf_smime_encrypt_message_htmlWithPwd_ex(int nCipher,
			byte[] pPlainMessage, int iCaptchaMode, int iPkcsType, int bSignature,
			byte[] szSignerCert, byte[] szSignerPriKey, byte[] szAddPassword,
			byte[] seckeyContainer,
			int iDmSize, int iUiMode, byte[] szCssUrl,
			byte[] szSfdcUrl, byte[] szJsUrl,
			int iBrowserMode, byte[] szTitle, int iDisplayMode, int bNoHtml);
	
	public native byte[] sf_smime_make_obj_tag(int iType, int dwDmsize, int dwUiSize,
								    byte[] szCssUrl, byte[] szScidUrl, byte[] szJsUrl,
								    byte[] szObjId, int cBrowser, byte[] szTitle);

	public native byte[] sf_smime_make_html_mail(byte[] pMailText,
			byte[] pHtmlText, int iEncodingType);

	public native byte[] sf_smime_make_html_mail_ex(byte[] pMailText,
			byte[] pHtmlText, int iEncodingType, int bSignature);

	public native int loadKey(byte[] cKeyContainer, int iSource, byte[] szPriKeyPath,
		    byte[] cKeyPassword, byte[] szPriKeyName);

	public native int loadCert(byte[] cSigCertGroup, int iSource,
			byte[] cSigCertPath);

	public native int loadCertKey(byte[] cSigCertPath, int iSource,
			byte[] szPriKeyPath, byte[] cKeyContainer, byte[] cKeyPassword);

	public native int set_CodeBase(byte[] pCodeUrl);

	public native int set_OutputMode(int iRetOldCipher);
}
