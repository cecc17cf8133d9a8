package xei.smime;

/**
 * Enveloping Data 암호화 알고리즘 코드
 */
public class Algorithms {
	/**
	 * Code values repeat across groups. For example, 0 is both DES_CBC and MD2WithRSA, so a code
	 * only has meaning together with its group.
	 */
	public static final int  SF_ENVALGID_DES_CBC				= 0;	// DES_CBC. DES 56bit (key SIZE  8 Byte) 
	public static final int  SF_ENVALGID_3DES_CBC				= 1;	// des-EDE3-CBC. Tripple DES 168bit (key SIZE 24 Byte) 
	public static final int  SF_ENVALGID_RC2_CBC				= 2;	// RC2_CBC. key size를 지정할 수 있음 (key SIZE 1 ~ 128 Byte)
	public static final int  SF_ENVALGID_RC4_CBC				= 3;	// RC4_CBC. key size를 지정할 수 있음 (key SIZE 1 ~ 256 Byte)
	public static final int  SF_ENVALGID_SEED_CBC				= 10; 	// SEED 암호 알고리즘
	public static final int  SF_ENVALGID_NEAT_CBC				= 11;	// 128 bit 국정원 개발 IC 암호 칩을 사용하는 대칭키 블록 암호 알고리즘
	public static final int  SF_ENVALGID_ARIA_CBC				= 12;	// ARIA_CBC 암호알고리즘
	public static final int  SF_ENVALGID_AES_CBC				= 13;	// AES_CBC 암호알고리즘

	/**
	 * Codes from 21 up pair RSA with a symmetric cipher. The gaps (23, and 4 to 9 among ciphers)
	 * are not assigned here.
	 */
	public static final int  SF_ENVALGID_RSADES_CBC				= 21;	// RSA DES_CBC 암호 알고리즘
	public static final int  SF_ENVALGID_RSA3DES_CBC			= 22;	// RSA 3DES_CBC 암호 알고리즘
	public static final int  SF_ENVALGID_RSASEED_CBC			= 24;	// RSA SEED_CBC 암호 알고리즘
	public static final int  SF_ENVALGID_RSANEAT_CBC			= 25;	// RSA NEAT_CBC 암호 알고리즘
	public static final int  SF_ENVALGID_RSAARIA_CBC			= 26;	// RSA ARIA_CBC 암호 알고리즘
	
	// Hash 함수 알고리즘 코드
	public static final int  SF_PWDALGID_MD2					= 30;
	public static final int  SF_PWDALGID_MD5					= 31;
	public static final int  SF_PWDALGID_SHA1					= 32;
	public static final int  SF_PWDALGID_HAS160					= 33;
	public static final int  SF_PWDALGID_RIPEMD160				= 34;
	public static final int  SF_PWDALGID_SHA256					= 35;
	public static final int  SF_PWDALGID_SHA384					= 36;
	public static final int  SF_PWDALGID_SHA512					= 37;
	/**
	 * SHA224 takes 38, after SHA512, so hash codes are not ordered by digest size.
	 */
	public static final int  SF_PWDALGID_SHA224					= 38;
	
	// Signature 서명알고리즘 코드
	public static final int  SF_SIGNALGID_MD2WithRSA			= 0;	// MD2WithRSA 알고리즘
	public static final int  SF_SIGNALGID_MD5WithRSA			= 1;	// MD5WithRSA 알고리즘
	public static final int  SF_SIGNALGID_SHA1WithRSA			= 2;	// SHA1WithRSA Algorithm
	public static final int  SF_SIGNALGID_SHA1WithDSA			= 3;	// SHA1WithDSA Algorithm
	/**
	 * Signature codes 4 and 5 are not assigned here.
	 */
	public static final int  SF_SIGNALGID_SHA1WithKCDSA			= 6;	// SHA1WithKCDSA Algorithm
}
