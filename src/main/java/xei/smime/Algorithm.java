package xei.smime;

/**
 * Enveloping Data 암호화 알고리즘 코드
 */
public class Algorithm {
	/**
	 * These codes differ from the same-named ones in Algorithms (DES_CBC is 1 here and 0 there;
	 * SEED_CBC is 8 here and 10 there), so the two classes' codes must not be mixed.
	 */
	public static final int  SF_ENVALGID_DES_CBC				= 1;	// DES_CBC. DES 56bit (key SIZE  8 Byte)
	public static final int  SF_ENVALGID_3DES_CBC				= 2;	// des-EDE3-CBC. Tripple DES 168bit (key SIZE 24 Byte)
	public static final int  SF_ENVALGID_NEAT_CBC				= 4;	// 128 bit 국정원 개발 IC 암호 칩을 사용하는 대칭키 블록 암호 알고리즘
	public static final int  SF_ENVALGID_SEED_CBC				= 8;	// SEED 암호 알고리즘
	public static final int  SF_ENVALGID_RSASEED_CBC			= 24;	// RSA 암호 SEED_CBC 암호 알고리즘
	public static final int  SF_ENVALGID_RSADES_CBC				= 21;	// RSA 암호 DES_CBC 암호 알고리즘
	public static final int  SF_ENVALGID_RSA3DES_CBC			= 22;	// RSA 암호 3DES_CBC 암호 알고리즘
	
	// Signature 서명알고리즘 코드
	public static final int  SF_SIGNALGID_MD2WithRSA			= 0;	// MD2WithRSA 알고리즘
	public static final int  SF_SIGNALGID_MD5WithRSA			= 1;	// MD5WithRSA 알고리즘
	public static final int  SF_SIGNALGID_SHA1WithRSA			= 2;	// SHA1WithRSA Algorithm
}
