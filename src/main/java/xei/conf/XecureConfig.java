/*
 * Loads settings from a whitespace-separated key/value text file into private fields, all inside
 * the constructor, and the getters then only return them. Each constructor first fixes the file
 * path, then scans it line by line: '#' lines and lines with fewer than two tokens are skipped,
 * the first token picks a field by exact match and the second is its value, with later tokens
 * dropped. Password messages and numbered JS body templates go into arrays sized by count keys
 * that must appear before them. After the scan every JS template slot must be filled, or the
 * constructor throws.
 */
package xei.conf;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

@SuppressWarnings("unused")

public class XecureConfig {
	
	// variable name on the configFile
	public static final String CONF_LOG_DIR                   = "logDir";
    public static final String CONF_LOG_FILE                  = "logFile";
    public static final String CONF_LOG_LEVEL                 = "logLevel";
    public static final String CONF_STORAGE_PATH              = "rootStoreDir";
    public static final String CONF_SERVERCERTDN              = "serverCertDN";
    public static final String CONF_SERVERKEYPWD              = "serverKeyPwd";

    // add for time stamp
    public static final String CONF_USE_TIMESTAMP             = "useTimeStamp";
    public static final String CONF_TSA_SERVERCERTDN          = "TSAserverCertDN";
    public static final String CONF_TSA_HOSTIP                = "TSAHostIP";
    public static final String CONF_TSA_HOSTPORT              = "TSAHostPort";

    public static final String CONF_CONFIRM_MODE              = "confirmMode";
    public static final String CONF_CONFIRM_URL               = "confirmURL";
    public static final String CONF_VERIFY_MODE               = "verifyMode";
    public static final String CONF_VERIFY_URL                = "verifyURL";

    // 첨부 파일을 따로 보내야 하는 서버 이름
    public static final String CONF_ATTACH_SERVER_NAMES       = "attachServerNames";
    public static final String CONF_CODEBASE                  = "codeBase";
    public static final String CONF_CLIENT_VER                = "clientVersion";
    public static final String CONF_BANNER_URL                = "bannerUrl";
    public static final String CONF_BANNER_VER                = "bannerVersion";

    public static final String CONF_TEMPLATE_BODY             = "bodyTemplate";
    /**
     * Prefix for numbered JS body templates: a key such as bodyTemplateJS2 stores its value in
     * slot 1 of m_strBodyTemplateJS, the suffix being parsed as a 1-based integer.
     */
    public static final String CONF_TEMPLATE_BODY_JS          = "bodyTemplateJS";
    /**
     * Count of JS body templates; reading it allocates a fresh array of that size, discarding any
     * slots filled before it.
     */
    public static final String CONF_TEMPLATE_BODY_JS_NO       = "nBodyTemplateJSNumber";
    
    public static final String CONF_TEMPLATE_INFOPWD          = "infoPwd";
    public static final String CONF_TEMPLATE_INFOCERT         = "infoCert";
    public static final String CONF_TEMPLATE_INFOCERTREG      = "infoCertReg";
    public static final String CONF_TEMPLATE_INFOSIGN         = "infoSign";
    public static final String CONF_TEMPLATE_INFOSIGNCERT     = "infoSignCert";
    public static final String CONF_TEMPLATE_INFOSIGNPWD      = "infoSignPwd";
    public static final String CONF_TEMPLATE_INFOATTACH       = "infoAttach";

    public static final String CONF_UIDESC                    = "uiDesc";
    /**
     * Count of password messages; reading it allocates the message array, so pwdMsg lines placed
     * before it are not kept.
     */
    public static final String CONF_PWD_MSG_NO                = "nPwdNumber";
    /**
     * Matched by prefix, not by suffix: every key starting with pwdMsg fills the next free slot in
     * file order, so pwdMsg2 written before pwdMsg1 lands in slot 0.
     */
    public static final String CONF_PWD_MSG                   = "pwdMsg";
    public static final String CONF_CERT_REGPAGE              = "certRegPage";

    public static final String CONF_CONTROL_WIDTH        = "controlWidth";
    public static final String CONF_CONTROL_HEIGHT       = "controlHeight";
 
    public static final String CONF_MAX_ATTACHMENT_SIZE  = "maxAttachmentSize";
    /**
     * Default of 10 * 1024 * 1024 = 10485760, kept when the file has no maxAttachmentSize line.
     */
    public static final long DEFAULT_MAX_ATTACHMENT_SIZE = 10*1024*1024L;

    /**
     * Directory name under user.home used when no path is given.
     */
    public static final String XEI_CONF_DIR              = "XecureConf";
    /**
     * File name appended to a directory, or searched for inside a given path, to locate the
     * configuration.
     */
    public static final String XEI_CONF_FILE             = "xei_smime.conf";
    private String m_strConfigFile                       = null;
    private String m_strConfigDir                        = null;
    private String m_strLogDir                           = null;
    private String m_strLogPrefix                        = null;
    /**
     * Parsed as an int; XecureLog.write compares message priorities against it and prints to
     * standard output instead of the log file when it is 10.
     */
    private int m_iLogLevel                              = 0;

    private String m_strStoreRoot                        = null;
    private String m_strServerCertDN                     = null;
    private String m_strServerKeyPwd                     = null;
    // add for time stamp
    private int m_iUseTimeStamp                          = 0;
    private String m_strTSAServerCertDN                  = null;
    private String m_strTSAHostIP                        = null;
    private int m_iTSAHostPort                           = 0;

    /**
     * Stays -1 unless a confirmMode line is read; the verify mode below follows the same rule.
     */
    private int m_iConfirmMode                           = -1;
    private String m_strConfirmURL                       = null;
    
    private int m_iVerifyMode                            = -1;
    private String m_strVerifyURL                        = null;

    private String m_strAttachServerNames                = null; 
    private String m_strCodeBase                         = null;
    private String m_strClientVersion                    = null;
    private String m_strBannerURL                        = null;
    private String m_strBannerVersion                    = null;
    private int m_iControlWidth                            = 0;
    private int m_iControlHeight                           = 0;
    
    private String m_strBodyTemplate                     = null;
    /**
     * Number of JS body templates and the length of m_strBodyTemplateJS; the array stays null
     * until nBodyTemplateJSNumber is read.
     */
    private int m_iJsTemplateNo                          = 0;
    private String [] m_strBodyTemplateJS                 = null;    
    
    private String m_strInfoPwd                          = null;
    private String m_strInfoCert                         = null; 
    private String m_strInfoCertReg                      = null;
    private String m_strInfoSign                         = null; 
    private String m_strInfoSignCert                     = null;
    private String m_strInfoSignPwd                      = null;

    private String m_strInfoAttach                       = null;

    private String m_strUIDesc                           = null;
    /**
     * Slot count for m_strPwdMsgArray; slots with no matching pwdMsg line stay null.
     */
    private int m_iPwdNum                                = 0;
    private String [] m_strPwdMsgArray                   = null;

    private String m_strCertRegPage                      = null;

    /**
     * Chosen from os.name in the constructor and used to join the directory and file name of the
     * configuration path.
     */
    public String separator                              = null;

    /**
     * Parsed with Integer.parseInt, so a file value above 2147483647 throws NumberFormatException
     * even though the field is a long.
     */
    private long m_maxAttachmentSize                     = DEFAULT_MAX_ATTACHMENT_SIZE;

    /**
     * Set to true only at the end of a constructor, after the file was read and every JS template
     * slot was checked.
     */
    public boolean bConfigSet                            = false;

    /**
     * Reads user.home/XecureConf/xei_smime.conf, printing the derived paths to standard output.
     * Throws IOException when the file cannot be opened or read, NumberFormatException when a
     * numeric key has a non-integer value, and Exception for a JS template index out of range or
     * left unfilled.
     */
    public XecureConfig() throws IOException, Exception {
        if (bConfigSet) {
            return;
        }

        // An os.name starting with 'win' in any letter case selects a backslash; every other
        // system gets a forward slash.
        if (System.getProperty ("os.name").toLowerCase ().startsWith ("win")) {
            separator = "\\" ;
        } else {
            separator = "/" ;
        }
        
        String strUserHome = System.getProperty ("user.home") ;
        System.out.println("strUserHome : " + strUserHome);
        m_strConfigDir = strUserHome + separator + XEI_CONF_DIR;
        System.out.println("m_strConfigDir : " + m_strConfigDir);
        m_strConfigFile = m_strConfigDir + separator + XEI_CONF_FILE;
        System.out.println("m_strConfigFile : " + m_strConfigFile);

        // Next free slot in m_strPwdMsgArray; it only grows while the file is read.
        int iPwdMsgIdx = 0;

        BufferedReader config = null;
        String strLine = null;

        try {
            config = new BufferedReader (new FileReader (m_strConfigFile));

            while ((strLine = config.readLine ()) != null) {
                // Only a '#' in the first column marks a comment; an indented '#' line is
                // tokenized like any other.
                if (strLine.startsWith ("#") || strLine.length () <= 0) {
                    continue;
                }

                // Splitting on spaces and tabs means a value cannot contain blanks: 'bannerUrl a
                // b' stores only 'a'.
                StringTokenizer token = new StringTokenizer (strLine, " \t");
                // A key with no value is skipped, so a lone 'logDir' line leaves that field at its
                // default.
                if (token.countTokens () < 2) {
                    continue;
                }
                String key = token.nextToken ();
                String value = token.nextToken ();
                // Keys are matched case-sensitively; an unknown key falls through every branch and
                // is ignored, apart from the prefix checks below.
                if (key.equals (CONF_LOG_DIR)) {
                    m_strLogDir = value;
                } else if (key.equals(CONF_LOG_FILE)) {
                    m_strLogPrefix = value;
                } else if (key.equals(CONF_LOG_LEVEL)) {
                    m_iLogLevel = Integer.parseInt(value);
                } else if (key.equals(CONF_STORAGE_PATH)) {
                    m_strStoreRoot = value;
                } else if (key.equals(CONF_SERVERCERTDN)) {
                    m_strServerCertDN = value;
                } else if (key.equals(CONF_SERVERKEYPWD)) {
                    m_strServerKeyPwd = value;
                } else if (key.equals(CONF_USE_TIMESTAMP)) {
                    m_iUseTimeStamp = Integer.parseInt(value);
                } else if (key.equals(CONF_TSA_SERVERCERTDN)) {
                    m_strTSAServerCertDN = value;
                } else if (key.equals(CONF_TSA_HOSTIP)) {
                    m_strTSAHostIP = value;
                } else if (key.equals(CONF_TSA_HOSTPORT)) {
                    m_iTSAHostPort = Integer.parseInt(value);
                } else if (key.equals(CONF_CONFIRM_MODE)) {
                    m_iConfirmMode = Integer.parseInt(value);
                } else if (key.equals(CONF_CONFIRM_URL)) {
                    m_strConfirmURL = value;
                }else if (key.equals(CONF_VERIFY_MODE)) {
                    m_iVerifyMode = Integer.parseInt(value);
                } else if (key.equals(CONF_ATTACH_SERVER_NAMES)) {
                    m_strAttachServerNames = value; 
                }else if (key.equals(CONF_CERT_REGPAGE)) {
                    m_strCertRegPage = value;
                } else if (key.equals(CONF_CODEBASE)) {
                    m_strCodeBase = value;
                } else if (key.equals(CONF_CLIENT_VER)) {
                    m_strClientVersion = value;
                } else if (key.equals(CONF_BANNER_URL)) {
                    m_strBannerURL = value;
                } else if (key.equals(CONF_BANNER_VER)) {
                    m_strBannerVersion = value;
                } else if (key.equals(CONF_CONTROL_HEIGHT)) {
                    m_iControlHeight = Integer.parseInt(value);
                } else if (key.equals(CONF_CONTROL_WIDTH)) {
                    m_iControlWidth = Integer.parseInt(value);
                } else if(key.equals(CONF_TEMPLATE_BODY)){
                    m_strBodyTemplate = value;
                } else if (key.equals(CONF_TEMPLATE_BODY_JS_NO)) {
                    m_iJsTemplateNo = Integer.parseInt(value);
                    // Reallocating here drops any template stored by an earlier count line.
                    m_strBodyTemplateJS = new String[m_iJsTemplateNo];
                } else if (key.equals(CONF_TEMPLATE_INFOPWD)) {
                	m_strInfoPwd = value;
                } else if (key.equals(CONF_TEMPLATE_INFOCERT)) {
                	m_strInfoCert = value;
                } else if (key.equals(CONF_TEMPLATE_INFOCERTREG)) {
                	m_strInfoCertReg = value;
                } else if (key.equals(CONF_TEMPLATE_INFOSIGN)) {
                	m_strInfoSign = value;
                } else if (key.equals(CONF_TEMPLATE_INFOSIGNCERT)) {
                	m_strInfoSignCert = value;
                } else if (key.equals(CONF_TEMPLATE_INFOSIGNPWD)) {
                	m_strInfoSignPwd = value;
                } else if (key.equals(CONF_TEMPLATE_INFOATTACH)) {
                	m_strInfoAttach = value;
                } else if (key.equals(CONF_UIDESC)) {
                	m_strUIDesc = value;
                } else if (key.equals(CONF_PWD_MSG_NO)) {
                    m_iPwdNum = Integer.parseInt(value); 
                    m_strPwdMsgArray = new String[m_iPwdNum];
                } else if (key.equals(CONF_MAX_ATTACHMENT_SIZE)) {
                    m_maxAttachmentSize = Integer.parseInt(value); 
                }

                // Runs after the key chain, so any key starting with pwdMsg is collected once a
                // positive count was read, and lines beyond the count are dropped. Example:
                // nPwdNumber 2 followed by three pwdMsg lines keeps the first two.
                if (m_iPwdNum > 0 && key.startsWith(CONF_PWD_MSG) && m_strPwdMsgArray != null && m_iPwdNum > iPwdMsgIdx) {
                    m_strPwdMsgArray[iPwdMsgIdx++] = value;
                }
               
                // Not guarded by the count here, so a bodyTemplateJS line placed before
                // nBodyTemplateJSNumber sees a count of 0 and throws.
                if (key.startsWith(CONF_TEMPLATE_BODY_JS)) {
                    // The text after the prefix must be an integer: a bare 'bodyTemplateJS' key
                    // parses an empty string and throws NumberFormatException.
                    int no = Integer.parseInt(key.substring(CONF_TEMPLATE_BODY_JS.length()));
                    
                    // Indexes are 1-based; with a count of 3, bodyTemplateJS3 fills slot 2 and
                    // bodyTemplateJS4 throws.
                    if (no >= 1 && no <= m_iJsTemplateNo) {
                        m_strBodyTemplateJS[no-1] = value; 
                    } else {
                        throw new Exception("failed to read config[" + key + "]. exceed maximum index(" + m_iJsTemplateNo+")");
                    }
                }
            }
        } catch (IOException i_e) {
            // Read failures are rethrown as a new IOException carrying only the original message;
            // exceptions from number parsing or index checks pass through unwrapped.
            throw new IOException("XecureFile.BufferedReader : " + i_e.getMessage());
        } finally {
            // Runs on every exit path, including the exceptions thrown inside the loop.
            if (config != null) {
                config.close();
            }
        }

        // Every numbered slot must be present: with a count of 3 and only bodyTemplateJS1 and
        // bodyTemplateJS3 in the file, this throws for index 2.
        if (m_iJsTemplateNo > 0) {
            for(int i1=0; i1<m_iJsTemplateNo; i1++) {
                if (m_strBodyTemplateJS[i1] == null) {
                    throw new Exception("no template set for JS body (index : "+(i1+1)+")");
                }
            }
        }        
        bConfigSet = true;
    }

    /**
     * Reads the file named by or inside _configFile, and throws the same exceptions as the
     * no-argument constructor.
     */
    public XecureConfig(String _configFile) throws IOException, Exception {
        if (bConfigSet) {
            return;
        }

        if (System.getProperty ("os.name").toLowerCase ().startsWith ("win")) {
            separator = "\\" ;
        } else {
            separator = "/" ;
        }

        if (_configFile != null && _configFile.length() > 0) {

            // A path containing xei_smime.conf after its first character is taken as the file
            // itself, and its directory is everything before the character preceding the name:
            // '/etc/xei/xei_smime.conf' gives index 9 and directory '/etc/xei'.
            int indexXeiConf = _configFile.indexOf(XEI_CONF_FILE);
            if ( indexXeiConf > 0 ){
            	 m_strConfigDir = _configFile.substring(0,indexXeiConf-1);
            	 m_strConfigFile = _configFile;
            }else{
                  // Otherwise the argument is treated as a directory and the file name is
                  // appended; this includes a bare 'xei_smime.conf' found at index 0, which
                  // becomes that name, a separator and the name again.
                  m_strConfigDir = _configFile;
                  m_strConfigFile = _configFile + separator + XEI_CONF_FILE;
            }
            
        } else {
            // Null or empty input falls back to the same home-directory path as the no-argument
            // constructor, without printing it.
            String strUserHome = System.getProperty ("user.home") ;
            m_strConfigDir = strUserHome + separator + XEI_CONF_DIR;
            m_strConfigFile = m_strConfigDir + separator + XEI_CONF_FILE;
        }

        int iPwdMsgIdx = 0;

        BufferedReader config = null;
        String strLine = null;

        try {
            config = new BufferedReader (new FileReader (m_strConfigFile));

            while ((strLine = config.readLine ()) != null) {
                if (strLine.startsWith ("#") || strLine.length () <= 0) {
                    continue;
                }

                StringTokenizer token = new StringTokenizer (strLine, " \t");
                if (token.countTokens () < 2) {
                    continue;
                }
                String key = token.nextToken ();
                String value = token.nextToken ();
                if (key.equals (CONF_LOG_DIR)) {
                    m_strLogDir = value;
                } else if (key.equals(CONF_LOG_FILE)) {
                    m_strLogPrefix = value;
                } else if (key.equals(CONF_LOG_LEVEL)) {
                    m_iLogLevel = Integer.parseInt(value);
                } else if (key.equals(CONF_STORAGE_PATH)) {
                    m_strStoreRoot = value;
                } else if (key.equals(CONF_SERVERCERTDN)) {
                    m_strServerCertDN = value;
                } else if (key.equals(CONF_SERVERKEYPWD)) {
                    m_strServerKeyPwd = value;
                } else if (key.equals(CONF_USE_TIMESTAMP)) {
                    m_iUseTimeStamp = Integer.parseInt(value);
                } else if (key.equals(CONF_TSA_SERVERCERTDN)) {
                    m_strTSAServerCertDN = value;
                } else if (key.equals(CONF_TSA_HOSTIP)) {
                    m_strTSAHostIP = value;
                } else if (key.equals(CONF_TSA_HOSTPORT)) {
                    m_iTSAHostPort = Integer.parseInt(value);
                } else if (key.equals(CONF_CONFIRM_MODE)) {
                    m_iConfirmMode = Integer.parseInt(value);
                } else if (key.equals(CONF_CONFIRM_URL)) {
                    m_strConfirmURL = value;
                }else if (key.equals(CONF_VERIFY_MODE)) {
                    m_iVerifyMode = Integer.parseInt(value);
                } else if (key.equals(CONF_ATTACH_SERVER_NAMES)) {
                    m_strAttachServerNames = value; 
                }else if (key.equals(CONF_CERT_REGPAGE)) {
                    m_strCertRegPage = value;
                } else if (key.equals(CONF_CODEBASE)) {
                    m_strCodeBase = value;
                } else if (key.equals(CONF_CLIENT_VER)) {
                    m_strClientVersion = value;
                } else if (key.equals(CONF_BANNER_URL)) {
                    m_strBannerURL = value;
                } else if (key.equals(CONF_BANNER_VER)) {
                    m_strBannerVersion = value;
                } else if (key.equals(CONF_CONTROL_HEIGHT)) {
                    m_iControlHeight = Integer.parseInt(value);
                } else if (key.equals(CONF_CONTROL_WIDTH)) {
                    m_iControlWidth = Integer.parseInt(value);
                } else if(key.equals(CONF_TEMPLATE_BODY)){
                    m_strBodyTemplate = value;
                } else if (key.equals(CONF_TEMPLATE_BODY_JS_NO)) {
                    m_iJsTemplateNo = Integer.parseInt(value);
                    m_strBodyTemplateJS = new String[m_iJsTemplateNo];
                } else if (key.equals(CONF_TEMPLATE_INFOPWD)) {
                	m_strInfoPwd = value;
                } else if (key.equals(CONF_TEMPLATE_INFOCERT)) {
                	m_strInfoCert = value;
                } else if (key.equals(CONF_TEMPLATE_INFOCERTREG)) {
                	m_strInfoCertReg = value;
                } else if (key.equals(CONF_TEMPLATE_INFOSIGN)) {
                	m_strInfoSign = value;
                } else if (key.equals(CONF_TEMPLATE_INFOSIGNCERT)) {
                	m_strInfoSignCert = value;
                } else if (key.equals(CONF_TEMPLATE_INFOSIGNPWD)) {
                	m_strInfoSignPwd = value;
                } else if (key.equals(CONF_TEMPLATE_INFOATTACH)) {
                	m_strInfoAttach = value;
                } else if (key.equals(CONF_UIDESC)) {
                	m_strUIDesc = value;
                } else if (key.equals(CONF_PWD_MSG_NO)) {
                    m_iPwdNum = Integer.parseInt(value);
                    m_strPwdMsgArray = new String[m_iPwdNum];
                } else if (key.equals(CONF_MAX_ATTACHMENT_SIZE)) {
                    m_maxAttachmentSize = Integer.parseInt(value); 
                }

                if (m_iPwdNum > 0 && key.startsWith(CONF_PWD_MSG) && m_strPwdMsgArray != null && m_iPwdNum > iPwdMsgIdx) {  
                    m_strPwdMsgArray[iPwdMsgIdx++] = value;
                }

                // Here numbered JS keys are read only once a positive count is known; before that
                // they are skipped without error.
                if (m_iJsTemplateNo > 0) {
                	if (key.startsWith(CONF_TEMPLATE_BODY_JS)) {
                        int no = Integer.parseInt(key.substring(CONF_TEMPLATE_BODY_JS.length()));
                        if (no >= 1 && no <= m_iJsTemplateNo) {
                            m_strBodyTemplateJS[no-1] = value; 
                        } else {
                            throw new Exception("failed to read config[" + key + "]. exceed maximum index(" + m_iJsTemplateNo+")");
                        }
                    }
                }
            }
        } catch (IOException i_e) {
            throw new IOException("XecureFile.BufferedReader : " + i_e.getMessage());
        } finally {
            if (config != null) {
                config.close();
            }
        }

        // Same completeness check as in the no-argument constructor.
        if (m_iJsTemplateNo > 0) {
            for(int i1=0; i1<m_iJsTemplateNo; i1++) {
                if (m_strBodyTemplateJS[i1] == null) {
                    throw new Exception("no template set for JS body (index : "+(i1+1)+")");
                }
            }
        }               
        bConfigSet = true;
    }

    /**
     * Full path of the file that was read; getConfPath returns the same value.
     */
    public String get_configFile() {
        return m_strConfigFile;
    }

    public String getLogDir() {
        return m_strLogDir;
    }

    /**
     * Returns the same value as get_logLevel.
     */
    public int getLogLevel() {
        return m_iLogLevel;
    }

    /**
     * Returns the value of the rootStoreDir key.
     */
    public String getKeydbDir() {
        return m_strStoreRoot;
    }

    public String getServerCertDN() {
        return m_strServerCertDN;
    }

    public String getKeyPwd() {
        return m_strServerKeyPwd;
    }

    public int getUseTimeStamp() {
        return m_iUseTimeStamp;
    }

    public String getTsaServerCertDN() {
        return m_strTSAServerCertDN;
    }

    public String getTsaHostIP() {
        return m_strTSAHostIP;
    }

    public int getTsaHostPort() {
        return m_iTSAHostPort;
    }

    public String getClientVersion() {
        return m_strClientVersion;
    }

    public String getAttachServerNames() {
        return m_strAttachServerNames;
    }

    public String getInfoAttach() {
        return m_strInfoAttach;
    }

    public int getNPwdNumber() {
        return m_iPwdNum;
    }

    public String getUiDesc(){
        return m_strUIDesc;
    }

    public String getCertRegPage() {
        return m_strCertRegPage;
    }

    public String getConfPath() {
        return m_strConfigFile;
    }

    public String get_configDir() {
        return m_strConfigDir;
    }

    public String get_logDir() {
    	return m_strLogDir;
    }

    public String get_logPrefix() {
    	return m_strLogPrefix;
    }

    public int get_logLevel() {
    	return m_iLogLevel;
    }

    public String getCodeBase() {
        return m_strCodeBase;
    }

    public int getControlWidth() {
        return m_iControlWidth;
    }

    public int getControlHeight() {
        return m_iControlHeight;
    }

    public String getBannerUrl() {
        return m_strBannerURL;
    }

    public String getBannerVersion() {
        return m_strBannerVersion;
    }
   
    public String getTemplate(){
        return m_strBodyTemplate;
    }
    
    public int getJSTemplateNo(){
        return m_iJsTemplateNo;
    }
    
    /**
     * Shorthand for the first JS body template.
     */
    public String getTemplateJS(){
        return getTemplateJS(1);
    }
    
    /**
     * The index is 1-based, with 0 treated as 1; anything outside 1..count returns null, so with a
     * count of 2 both 3 and -1 give null.
     */
    public String getTemplateJS(int no){
        if (no == 0) {
            no = 1;
        }
        if (no >= 1 && no <= m_iJsTemplateNo) {
            return m_strBodyTemplateJS[no-1];
        }
        return null;
    }

	/**
	 * 
	 * 암호화할때 사용자가 자신이 입력할 인증서의 패스워드를 잊어버리지 않게 메세지를 환경설정에서 읽어오도록 한다.
	 */
	public String getPwdMsg() {
		// Returns slot 0 without checks, so it needs nPwdNumber to have been read with a value of
		// at least 1, and gives null when no pwdMsg line filled that slot.
		return m_strPwdMsgArray[0];
	}

	public String getPwdMsg1() {
		return m_strPwdMsgArray[0];
	}

	/**
	 * Needs a count of at least 2; returns the second pwdMsg line in file order.
	 */
	public String getPwdMsg2() {
		return m_strPwdMsgArray[1];
	}

	/**
	 * Zero-based index; an index at or above the count, or a slot never filled, yields an empty
	 * string instead of null. Example: nPwdNumber 2 with one pwdMsg line gives that message for 0
	 * and an empty string for 1 and 5.
	 */
	public String getPwdMsgArray(int index) {
		if ( m_iPwdNum <= index ) {
			return "";
		}
		if ( m_strPwdMsgArray[index] == null ) {
			return "";
		}
		return m_strPwdMsgArray[index];
	}

	/**
	 * Returns the internal array itself, so a caller's changes show up in the other password
	 * getters; null until nPwdNumber is read.
	 */
	public String[] getPwdMsgArray() {
		return m_strPwdMsgArray;
	}

    public long getMaxAttachmentSize() {
        return m_maxAttachmentSize;
    }

    // -------------------------------------------------------------------
    // InfoPwd, InfoCert, InfoCertReg, InfoSign, InfoSignCert, InfoSignPwd
    // -------------------------------------------------------------------
    public byte[] getBytesInfoPwd() {
		// Each getBytesInfo method returns null for an absent key, otherwise a new array holding
		// the value encoded with the platform default charset.
		return m_strInfoPwd == null ? null : m_strInfoPwd.getBytes();
	}    
    

    public byte[] getBytesInfoCert() {
		return m_strInfoCert == null ? null : m_strInfoCert.getBytes();
	}
    
    
    public byte[] getBytesInfoCertReg() {
		return m_strInfoCertReg == null ? null : m_strInfoCertReg.getBytes();
	}
     
    
    public byte[] getBytesInfoSign() {
		return m_strInfoSign == null ? null : m_strInfoSign.getBytes();
	}
    
    
    public byte[] getBytesInfoSignCert() {
		return m_strInfoSignCert == null ? null : m_strInfoSignCert.getBytes();
	}    
    
    
    public byte[] getBytesInfoSignPwd() {
		return m_strInfoSignPwd == null ? null : m_strInfoSignPwd.getBytes();
	}    
    
}
