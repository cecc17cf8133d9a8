/*
 * Appends level-tagged, timestamped lines to a log file on disk. The constructor stores the
 * directory, the file name and the highest level to record, and picks the path separator and line
 * break from the os.name property. Each addLog call first drops messages above that level. It then
 * builds the file path and the text line, and opens the file in append mode, writes the line and
 * closes it. Fields are not changed after construction.
 */
package xei.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XecureLogger
{
	/**
	 * Higher numbers are more detailed; addLog writes a message only when its level is at most the
	 * configured level, so a logger built with LOG_DEFAULT (-1) skips every message of level 0 or
	 * above.
	 */
	public static final int LOG_DEFAULT = -1;	// default setting
	public static final int LOG_FATAL = 0;		// fatal error
	public static final int LOG_WARNING = 1;	// warning message
	public static final int LOG_INFO = 2;		// start information
	public static final int LOG_TRACE = 3;		// importent runline

	private String strLogDir = null;
    private String strLogFile = null;
    private int iLogLevel = LOG_DEFAULT;
    private String separator = null;
    private String linebreak = null;

	/**
	 * 로그객체를 생성시킨다.
	 * @param strLogDir - 로그파일이 저장될 경로
	 * @param strLogFile - 로그파일명
	 * @param iLogLevel - 로그 저장 레벨
	 */
	public XecureLogger(String strLogDir, String strLogFile, int iLogLevel)
	{
		try {
			this.strLogDir = strLogDir;
			this.strLogFile = strLogFile;
			this.iLogLevel = iLogLevel;
			
			// If os.name is absent, toLowerCase throws, the catch prints it, and separator and
			// linebreak stay null.
			String osName = System.getProperty("os.name").toLowerCase();
			if(osName.startsWith("win")) {
				separator = "\\";
				linebreak = "\r\n";
			} else {
				separator = "/";
				linebreak = "\n";
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 요청 레벨에 맞게 로그 내용을 로그 파일에 저장한다.
	 * @param iLogLevel - 요청 레벨
	 * @param strLog - 로그 내용
	 */
	public void addLog(int iLogLevel, String strLog) 
	{
		BufferedWriter writer = null;
		String _strLogFile = null;
		String _strLog = null;
		
		// 요청 레벨이 현재 레벨을 초과하면 로그를 저장하지 않고 리턴한다
		if(iLogLevel > this.iLogLevel) return;
		
		// 옵션처리
		String _strLogLevel = null;
		// Any level not listed here, including LOG_DEFAULT, gets the generic "[  LOG] " tag.
		switch(iLogLevel) {
			case XecureLogger.LOG_FATAL:
				_strLogLevel = "[FATAL] ";
				break;
			case XecureLogger.LOG_WARNING:
				_strLogLevel = "[ WARN] ";
				break;
			case XecureLogger.LOG_INFO:
				_strLogLevel = "[ INFO] ";
				break;
			case XecureLogger.LOG_TRACE:
				_strLogLevel = "[TRACE] ";
				break;
			default:
				_strLogLevel = "[  LOG] ";
				break;
		}
		
		Date date = new Date();
		SimpleDateFormat sFormatLogFile = new SimpleDateFormat("yyyy_MMdd");
		String strDate = sFormatLogFile.format(date);
		
        // A name ending in ".log" is used as given; otherwise the yyyy_MMdd date and ".log" are
        // appended, so "app" gives one file per day such as "app" + date + ".log".
        if(this.strLogFile.endsWith(".log")) {
        	_strLogFile = this.strLogDir + separator + this.strLogFile;
        } else {
        	_strLogFile = this.strLogDir + separator + this.strLogFile + strDate + ".log";
        }
		SimpleDateFormat sFormatDate = new SimpleDateFormat("MMdd HH:mm:ss");
		String strTime = sFormatDate.format(date);
		
		// Each line is tag, "MMdd HH:mm:ss" time, fixed label, message, then the platform line
		// break.
		_strLog = _strLogLevel + strTime + "|         XecureLogger| " +  strLog + this.linebreak;
				
		try 
		{
			if(new File(this.strLogDir).exists()) {
				// The append flag keeps earlier lines; close flushes the buffered line to disk.
				writer = new BufferedWriter(new FileWriter(_strLogFile,true));
				writer.write(_strLog);
			} else {
				// mkdir creates only the last path component, so when a parent directory is
				// missing it returns false and the message is not written.
				if( new File(this.strLogDir).mkdir() == true) {
					writer = new BufferedWriter(new FileWriter(_strLogFile,true));
					writer.write(_strLog);
				}
			}
			if(writer != null) writer.close();
			
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
}
