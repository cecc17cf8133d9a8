/*
 * Keeps mime4j temporary content in a file on disk. Every stream handed out is recorded so that
 * delete can close them all before removing the file. The result of the removal is stored, logged
 * at trace level and returned by isDeleted.
 */
package xei.smime;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.james.mime4j.message.storage.TempFile;

import xei.log.XecureLogger;

/**
 * <h1>AttachmentFile</h1>
 * 
 * 첨부파일 용 임시파일
 * <BR>로깅
 */
public class AttachmentFile implements TempFile {
	/**
	 * Must not be null, because delete logs through it on every call.
	 */
	protected XecureLogger log = null;
	protected File file= null;
	/**
	 * Streams are added but never removed, so delete also closes streams the caller already
	 * closed.
	 */
	private HashSet inputStreams= new HashSet();
	private HashSet outputStreams= new HashSet();
	private boolean isDeleted;

	/**
	 * 생성자
	 * <BR>삭제에 필요하기 때문에 로깅을 위한 logger도 받아서 내부에 저장해 둔다.
	 * @param file AttachmentFile 이 되어줄 파일 객체
	 * @param log 로거 
	 */
	public AttachmentFile(File file, XecureLogger log) {
		this.log= log;
		this.file= file;
		// The file is removed at JVM exit as well, in case delete is never called or fails.
		this.file.deleteOnExit();
		this.isDeleted = false;
	}

	public InputStream getInputStream() throws IOException {
		BufferedInputStream result=
			new BufferedInputStream(new FileInputStream(file));
		inputStreams.add(result);
		return result;
	}

	public OutputStream getOutputStream() throws IOException {
		BufferedOutputStream result=
			new BufferedOutputStream(new FileOutputStream(file));
		outputStreams.add(result);
		return result;
	}
	
	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}
	
	public String getFilename() {
		return file.getName();
	}

	public void delete() {
		try {
			// An IOException from any close skips the remaining closes, but the file deletion
			// below still runs.
			synchronized (inputStreams) {
				Iterator it= inputStreams.iterator();
				while (it.hasNext()) {
					BufferedInputStream stream= (BufferedInputStream)it.next();
					if (stream!=null) stream.close();
				}
			}
			synchronized (outputStreams) {
				Iterator it= outputStreams.iterator();
				while (it.hasNext()) {
					BufferedOutputStream stream= (BufferedOutputStream)it.next();
					if (stream!=null) stream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// File.delete returns false when the file cannot be removed; that result is kept for
		// isDeleted.
		this.isDeleted =  file.delete();
		this.log.addLog(XecureLogger.LOG_TRACE, "DEBUG:: isDeleted? : " + this.isDeleted );
	}

	/**
	 * Content always lives in the file on disk, never in memory.
	 */
	public boolean isInMemory() {
		return false;
	}

	public long length() {
		return file.length();
	}

	/**
	 * 파일삭제 여부 반환
	 * <BR>파일삭제의 상태(성공,실패)를 반환하여 호출자가 파일삭제상태를 관리하게 함
	 * @return 파일삭제 여부
	 */
	public boolean isDeleted() {
		return this.isDeleted;
	}
}
