/*
 * Stores the MIME bodies that mime4j parses as AttachmentFile temp files under java.io.tmpdir, and
 * lets cleanup() delete every file handed out so far. getRootTempPath() gives an AttachmentPath
 * over that folder. Its createTempPath makes subfolders. Its createTempFile wraps each new file in
 * an AttachmentFile that carries this storage's logger, and records it in one static list. Every
 * instance shares that list, and cleanup() empties it under the same lock.
 */
package xei.smime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.james.mime4j.message.storage.TempFile;
import org.apache.james.mime4j.message.storage.TempPath;
import org.apache.james.mime4j.message.storage.TempStorage;

import xei.log.XecureLogger;

/**
 * <h1>AttachmentStorage</h1>
 * 
 * mime4j 가 파싱한 본문을 AttachmentFile 로 임시 저장하는 저장소
 * <BR>내어준 AttachmentFile 은 cleanup() 으로 한꺼번에 삭제한다.
 */
public class AttachmentStorage extends TempStorage {
	/**
	 * Static, so files from every AttachmentStorage instance land in this one list; each add and
	 * the cleanup pass synchronize on the list itself.
	 */
	private static ArrayList files= new ArrayList();
	protected XecureLogger log = null;
	private AttachmentPath rootPath= null;

	/**
	 * 생성자
	 * <BR>java.io.tmpdir 을 저장 폴더로 쓰며, 없으면 만든다.
	 * @param log AttachmentFile 에 넘겨줄 로거
	 */
	public AttachmentStorage(XecureLogger log) {
		this.log= log;
		File dir= new File(System.getProperty("java.io.tmpdir"));
		dir.mkdirs();
		this.rootPath= new AttachmentPath(dir);
	}

	public TempPath getRootTempPath() {
		return rootPath;
	}

	/**
	 * 내어준 AttachmentFile 을 모두 삭제
	 * @return 모두 삭제되었는지 여부
	 */
	public static boolean cleanup() {
		boolean allDeleted= true;
		synchronized (files) {
			Iterator it= files.iterator();
			while (it.hasNext()) {
				AttachmentFile file= (AttachmentFile)it.next();
				file.delete();
				// Once any file reports it is not deleted, allDeleted stays false, but the loop
				// still goes on to delete the rest.
				allDeleted= allDeleted && file.isDeleted();
			}
			// The list is emptied even when some deletions failed, so those files are no longer
			// tracked by a later cleanup().
			files.clear();
		}
		return allDeleted;
	}

	private class AttachmentPath implements TempPath {
		private File path= null;

		private AttachmentPath(File path) {
			this.path= path;
		}

		public TempPath createTempPath() throws IOException {
			return createTempPath(null);
		}

		public TempPath createTempPath(String prefix) throws IOException {
			// File.createTempFile reserves a unique name in this folder; the delete and mkdir that
			// follow reuse that name for a new subfolder. A null prefix becomes "xei".
			File dir= File.createTempFile(prefix == null ? "xei" : prefix, "", path);
			dir.delete();
			dir.mkdir();
			return new AttachmentPath(dir);
		}

		public TempFile createTempFile() throws IOException {
			return createTempFile(null, null);
		}

		public TempFile createTempFile(String prefix, String suffix) throws IOException {
			return createTempFile(prefix, suffix, false);
		}

		public TempFile createTempFile(String prefix, String suffix, boolean allowInMemory) throws IOException {
			// A null prefix becomes "xei". File.createTempFile turns a null suffix into ".tmp".
			// The file is registered under the list's lock so cleanup() can find it.
			AttachmentFile file= new AttachmentFile(File.createTempFile(prefix == null ? "xei" : prefix, suffix, path), log);
			synchronized (files) {
				files.add(file);
			}
			return file;
		}

		public String getAbsolutePath() {
			return path.getAbsolutePath();
		}

		public void delete() {
			path.delete();
		}
	}
}
