package xei.conf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 시스템 로그생성.
 * 
 *
 */
public class XecureLog {

    /**
     * Flag : no log output
     */
    public final static int LOG_DEFAULT = -1;

    /**
     * Priority : fatal
     */
    public final static int LOG_FATAL = 0;

    /**
     * Priority : warning
     */
    public final static int LOG_WARNING = 1;

    /**
     * Priority : info
     */
    public final static int LOG_INFO = 2;

    /**
     * Priority : JNI or low level function trace
     */
    public final static int LOG_JNI_TRACE = 3;

    /**
     * Priority : function trace
     */
    public final static int LOG_TRACE = 4;

    /**
     * Write log message
     * 
     * @param i_config 환경 설정 정보
     * @param i_strLog 로그 내용
     */
    public static void write(XecureConfig i_config, String i_strLog) {
    	write(i_config, LOG_TRACE, i_strLog);
    }

    /**
     * Write log message
     * 
     * @param i_config 환경 설정 정보
     * @param i_iPriority Log priority
     * @param i_strLog 로그 내용
     */
    public static void write(XecureConfig i_config, final int i_iPriority, String i_strLog) {
    	
    	if (i_config == null){
    		System.out.println(i_strLog);
    		return;
    	} else if (i_config.get_logLevel() == 10) {
            System.out.println(i_strLog);
    		return;
    	}

    	// A message is written only when its priority is at or below the configured level; with
    	// LOG_DEFAULT (-1) nothing reaches the file.
    	if (i_iPriority <= i_config.get_logLevel()) {
			String strLogFile = i_config.get_logDir();
    		PrintWriter pw = null;
    		try {
    			Date currentTime = new Date();	
            	// Without a ".log" ending, an eight-digit yyyyMMdd stamp and ".log" are appended
            	// to logDir, giving one file per day.
            	if (!strLogFile.endsWith(".log")) {
            		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            		String subfix = sdf.format(currentTime);	
            		strLogFile += subfix + ".log";
            	}
				pw = new PrintWriter(new FileOutputStream(strLogFile, true));
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
				String timeStamp = sdf1.format(currentTime);
				pw.write(timeStamp + ":" + i_strLog + "\n");
				pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}		
    	}
    }
}
