/*
 * Walks a MIME message tree with mime4j and sorts its leaf parts into one body text and a map of
 * attachments. parse builds a Message from the raw input and hands it to parseEntity, which reads
 * each entity's headers through parseFields to pick a name, recurses into multipart children, and
 * writes each named leaf's body out as bytes. Text parts become content, while other named parts
 * go into attachments keyed by the UTF-8 bytes of their name. Attachments accumulate across parse
 * calls on the same instance and are read back through getAttachments and getContent.
 */
package xei.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.james.mime4j.decoder.DecoderUtil;
import org.apache.james.mime4j.field.Field;
import org.apache.james.mime4j.message.Entity;
import org.apache.james.mime4j.message.Message;
import org.apache.james.mime4j.message.Multipart;
import org.apache.james.mime4j.message.storage.TempStorage;
import org.apache.james.mime4j.parser.MimeEntityConfig;
import org.apache.james.mime4j.util.CharArrayBuffer;
import org.apache.james.mime4j.util.CharsetUtil;
import org.apache.james.mime4j.util.MessageUtils;

import xei.conf.XecureConfig;
import xei.log.XecureLogger;
import xei.smime.jni.XecureLib;
import xei.util.XecureFile;

public class MimeParser {
	
	/**
	 * Sentinel names that parseFields returns for text/html and text/plain parts, so parseEntity
	 * sends them to content instead of attachments.
	 */
	private static final String IDENTIFIER_CONTENT_HTML	= "__xecure_express_content_html__";
	private static final String IDENTIFIER_CONTENT_PLAIN = "__xecure_express_content_plain__";
	/**
	 * The lazy group stops before any trailing dots at the end of the input, e.g. "attachment;
	 * filename=a.txt.." gives group 1 "a.txt".
	 */
	private static final Pattern 	patternFilename = Pattern.compile("filename=(.+?)(\\.*$|$)");
	
	
	private MimeEntityConfig config;
	private XecureLib xeilib = null;
	private XecureLogger logger = null;
	
	private byte[] content;
	private HashMap attachments;
	/**
	 * Static, so it is shared by every instance; it turns true once any parser installs
	 * AttachmentStorage, and cleanup reads it.
	 */
	private static boolean useExternalStorage = false;
	
	static {
		// Points commons-logging at its no-op logger when this class is loaded.
		System.setProperty("org.apache.commons.logging.Log","org.apache.commons.logging.impl.NoOpLog");
	}
	
	
	private void initialize() {
	    // AttachmentStorage becomes the process-wide TempStorage only if another kind is
	    // installed, so later parsers reuse the one already in place.
	    if( !(TempStorage.getInstance() instanceof AttachmentStorage) ){
	    	TempStorage.setInstance(new AttachmentStorage(this.logger));
	    	this.logger.addLog(XecureLogger.LOG_TRACE, "MimeParser initialize - set Attachment Storage done.");
	    	useExternalStorage = true;
	    }
	    
	    this.logger.addLog(XecureLogger.LOG_TRACE, "MimeParser uses "+TempStorage.getInstance().getClass().getName()+"for Storage Management.");
	    
		// Lenient parsing, and -1 lifts the content and line length limits so large or oddly
		// wrapped messages are still read.
		this.config = new MimeEntityConfig();
		this.config.setStrictParsing(false);
		this.config.setMaxContentLen(-1);
		this.config.setMaxLineLen(-1);
		
		this.attachments = new HashMap();
	}
	
	
	/**
	 * The logger has to be assigned before initialize runs, because initialize logs through it.
	 */
	public MimeParser(XecureConfig confIns) {
		this.xeilib = new XecureLib(confIns);
		this.logger = new XecureLogger(confIns.get_logDir(), confIns.get_logPrefix(), confIns.get_logLevel());
		
		initialize();
	}
	
	public MimeParser( XecureLib xeilib, XecureLogger logger) {
		this.xeilib = xeilib;
		this.logger = logger;
		initialize();
	}
	
	public MimeEntityConfig getConfig() {
		return config;
	}
	
	/**
	 * Synchronized because parseEntity writes the shared content and attachments fields; any
	 * failure reaches the caller unchanged.
	 */
	public synchronized void parse(byte[] message ) throws Throwable {
		
	    InputStream is = null;
	    Message mimemsg = null;
	    
	    try {
	    	is = new ByteArrayInputStream(message);
	        mimemsg = new Message( is, this.config );
	        parseEntity(mimemsg, 0);
	        
	    } catch (Throwable e){
	    	throw e;
	    } 
	}
	
	/**
	 * Encodes the string with the platform default charset and disposes the Message afterwards,
	 * releasing its body storage.
	 */
	public synchronized void parse(String message) throws Throwable {
		
	    InputStream is = null;
	    Message mimemsg = null;
	    
	    try {
	    	is = new ByteArrayInputStream(message.getBytes());
	        mimemsg = new Message( is, this.config );
	        parseEntity(mimemsg, 0);
	        
	    } finally {

	        if ( mimemsg != null  )
	            mimemsg.dispose();
	    } 
	}
	
	/**
	 * Returns the result of AttachmentStorage.cleanup only when this class installed that storage,
	 * otherwise true.
	 */
	public boolean cleanup() {
		try {
			this.finalize();
		} catch (Throwable e) { 
			this.logger.addLog(XecureLogger.LOG_WARNING, "cleanup failed. e:"+e.getMessage()); 
			e.printStackTrace(); 
		}
		
		return useExternalStorage ? AttachmentStorage.cleanup() : true;
	}
	
	/**
	 * Worked example: "attachment; filename=\"a.txt\"; size=5" matches "\"a.txt\"; size=5", is cut
	 * at the ';' to "\"a.txt\"", and has its quotes stripped to give "a.txt". Returns null when
	 * there is no filename= or the result is empty.
	 */
	protected String decodeFilename(String field) {
		
		Matcher m = patternFilename.matcher(field);
		String filename = null;
		String decodedName = null;
		
		if( !m.find() ) return null;
		
		if( m.group(1).indexOf(';') >= 0 ) {
			filename = m.group(1).substring(0, m.group(1).indexOf(';'));
		} else {
			filename = m.group(1);
		}
		
		// A leading "=" or quote-then-"=" marks RFC 2047 encoded words that must be decoded before
		// use.
		if ( filename.charAt(0) == '=' || (filename.charAt(0) == '"' && filename.charAt(1) == '=') ) {
			
			// Quotes become NUL characters, which trim removes at the ends; splitting on
			// whitespace decodes each encoded word on its own and joins the results with no space
			// between them.
			String[] words = filename.replace('"', '\0').split("\\s");
			if ( words.length > 0 ) {
				if ( decodedName == null ) {
					decodedName = new String();
				}
				for ( int i = 0; i < words.length; i++ ) {
					decodedName += decodeEncodedWords(words[i]);
				}
			}
			
			filename = decodedName.trim();
			
		} else {
			
			filename = new String( filename.replace('"', '\0').trim() );
		}
		
		return (filename == null) ? null : filename.length() > 0 ? filename : null;
	}
	    
	
	/**
	 * Chooses the name parseEntity uses for a part by scanning all headers, so a later header can
	 * overwrite an earlier choice. A Content-Disposition starting with "attachment;" gives a
	 * decoded file name and marks the part as an attachment; a text/html or text/plain
	 * Content-Type gives a sentinel. Returns null for parts that match neither, and parseEntity
	 * then skips them.
	 */
	private String parseFields( List<Field> fields, int depth) throws Throwable {
	    
		String filename			= null;
		String filename_tmp		= null;
		boolean bAttachedPart 	= false;
		
		Iterator<Field> itr = fields.iterator();
		
		while(itr.hasNext()) {
			Field header = itr.next();
			
			logger.addLog(XecureLogger.LOG_TRACE, depth + "| HEADER CLASS:"+header.getClass().getName()+"\t\tNAME:"+header.getName() + "\t\tVALUE:"+header.getBody() );
			
			// Both the header name and the "attachment;" prefix are matched case-sensitively.
			if( header.getName().equals("Content-Disposition") && header.getBody().startsWith("attachment;")) {
				filename = decodeFilename(header.getBody()); 
				bAttachedPart = true;
				
			} else if( header.isContentType() ) {
				
				String contentType = header.getBody();
				
				if(contentType.startsWith("text/html")){
					filename = IDENTIFIER_CONTENT_HTML;
				} else if(contentType.startsWith("text/plain")){
					filename = IDENTIFIER_CONTENT_PLAIN;
				}
			}

			// Fallback to the Content-Type name parameter; only the quoted form name="..." is
			// read, since an unquoted one leaves the index at -1 and the check below skips it.
			if ( filename == null && header.isContentType() && header.getBody().indexOf("name=") != -1 ) {
				
				String S_CONTENT_TYPE = header.getBody();
				int i_CONTENT_TYPE_FILENAME = S_CONTENT_TYPE.indexOf("name=\"");
				int i_CONTENT_TYPE_FILENAME_END = S_CONTENT_TYPE.indexOf("\"", i_CONTENT_TYPE_FILENAME+6);
				if( i_CONTENT_TYPE_FILENAME >= 0 && i_CONTENT_TYPE_FILENAME_END >= i_CONTENT_TYPE_FILENAME){
					// Prefixing "file" turns the slice into something decodeFilename accepts: for
					// body application/pdf; name="r.pdf" the slice is name="r.pdf, giving
					// filename="r.pdf and then "r.pdf".
					filename_tmp = decodeFilename("file"+S_CONTENT_TYPE.substring(i_CONTENT_TYPE_FILENAME, i_CONTENT_TYPE_FILENAME_END));
				}
			}
		}
		
		this.finalize();
		
		// An attachment must end with a name, taken from Content-Type if Content-Disposition gave
		// none; otherwise parsing of the whole message fails.
		if ( bAttachedPart == true && filename == null) {
			if ( filename_tmp != null ) {
				filename = filename_tmp;
			} else {
				throw new Exception("Attachment is found but failed to parse its name.");
			}
		}
		
		return filename;
	}
	
	/**
	 * Headers are read for every entity, but only leaves use the name; depth serves only as the
	 * log prefix.
	 */
	private void parseEntity(Entity entity, int depth) throws Throwable {
		
	    boolean isMultipart = entity.isMultipart();
		
	    String filename = null;
		
		List<Field> fields = entity.getHeader().getFields();
		if ( fields.size() != 0 ) {
			filename = parseFields(fields, depth);
		}
		
		if (isMultipart ) {
	        Multipart multipart = (Multipart) entity.getBody();
	        for (Object o : multipart.getBodyParts()) {
	            Entity bodyPart = (Entity) o;
	            parseEntity(bodyPart, depth + 1);
	        }
	    
		} else {
			
			// Leaves without a name are dropped.
			if ( filename != null ) {
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				entity.getBody().writeTo(out, MessageUtils.LENIENT);
			
				// An HTML part always replaces content, but a plain part fills it only while it is
				// empty, so a later HTML part wins over plain text. A second plain part falls
				// through to attachments under the sentinel name.
				if ( filename.equals(IDENTIFIER_CONTENT_HTML) || (filename.equals(IDENTIFIER_CONTENT_PLAIN) && this.content == null) ) {
				
					String charSet = entity.getCharset();
					// These charsets are stored as raw bytes, so content may hold EUC-KR bytes;
					// any other charset is decoded and re-encoded as UTF-8.
					if ( charSet.equalsIgnoreCase("UTF-8") || charSet.equalsIgnoreCase("EUC-KR") || charSet.equalsIgnoreCase("UTF8") || charSet.equalsIgnoreCase("EUCKR") ) {
						content = out.toByteArray();
					} else {
						content = new String(out.toByteArray(), charSet).getBytes("UTF-8");
					}
				
				} else {
				
					// byte[] keys compare by identity, so two parts with the same name both stay
					// in the map, and a lookup needs the stored array itself.
					this.attachments.put( filename.getBytes("UTF-8") , out.toByteArray() );
				}
	    		
				logger.addLog(XecureLogger.LOG_TRACE, depth+"| ATTACHED FILENAME["+filename+"] CHARSET["+entity.getCharset()+"] SIZE["+out.size()+"] CLASS["+entity.getBody().getClass().getName()+"]"); 
			}
		}
	}
	
	
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap getAttachments() {
		return attachments;
	}
	
	public byte[] getContent() {
		return content;
	}
	
	/*******************************
	 * 
	 * MAIN TEST ROUTINE
	 * 
	 *******************************/
	
	public static void main(String[] args) {
		
		try {
			String charSet = "UTF-8";
			// The test run redirects the JVM temp directory, which affects where temporary files
			// go.
			System.setProperty("java.io.tmpdir", "E:/tmp");
			
			long lStartTime = System.currentTimeMillis();
			XecureConfig confIns = new XecureConfig(".");
			XecureLogger logger = new XecureLogger(confIns.get_logDir(), confIns.get_logPrefix(), confIns.get_logLevel());
			
			logger.addLog(XecureLogger.LOG_TRACE, "\n\n\n\ninitialize for test xei2920...");
			
			XecureLib xeilib = new XecureLib(confIns);
			
			long lEndTime = System.currentTimeMillis();
			long lElapsedTime = (lEndTime - lStartTime);
			logger.addLog(XecureLogger.LOG_TRACE, "ELAPSED TIME TO INITIALIZE : " + lElapsedTime );
			
			
			lStartTime = System.currentTimeMillis();
			// A missing first argument surfaces here as ArrayIndexOutOfBoundsException and prints
			// the usage text.
			byte[] message = XecureFile.BufferedReader(args[0], charSet).getBytes(charSet);
			
			Enveloper enveloper = new Enveloper(xeilib, logger);
			enveloper.encryptData_eml("Vritra", 1, 1, message, 0);
			
			lEndTime = System.currentTimeMillis();
			lElapsedTime = (lEndTime - lStartTime);
			logger.addLog(XecureLogger.LOG_TRACE, "ELAPSED TIME TO ENVELOPE MESSAGE : " + lElapsedTime );
			
			
		} catch (ArrayIndexOutOfBoundsException e) {
		    System.err.println("Wrong number of arguments."); 
		    System.err.println("Usage: java Tester <.eml>");
		} catch (FileNotFoundException e) {
		    System.err.println("The file '" + args[0] + "' could not be found.");
		} catch (IOException e) {
		    System.err.println("The file '" + args[0] + "' could not be read.");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    
	}

	/**
	 * Copies text outside encoded words unchanged and decodes each =?charset?encoding?text?=
	 * token, e.g. "=?UTF-8?Q?a_b?=" gives charset UTF-8, encoding Q, text "a_b", decoded to "a b".
	 */
	public String decodeEncodedWords(String body) {
		String javaCharset = null;
        String mimeCharset = null;
        String encoding = null; // B or Q
        String encodedText = null; // base64 or quoted-printable
        String decodedText = null;

        int from = 0;

        int startIndex;
        int endIndex;
        int etIndex;
        int qIndex;

        CharArrayBuffer buf = new CharArrayBuffer(128);

        try {
            while (from < body.length()) {
                startIndex = body.indexOf("=?", from);
                if (startIndex == -1) {
                    buf.append(body.substring(from));
                    break;
                }
                if (startIndex - from > 0) {
                    buf.append(body.substring(from, startIndex));
                }

                // qIndex ends the charset, etIndex ends the encoding letter, and endIndex is the
                // closing "?=" searched only after etIndex.
                qIndex = body.indexOf('?', startIndex + 2);
                etIndex = (qIndex != -1) ? body.indexOf('?', qIndex + 1) : -1;
                endIndex = (etIndex != -1) ? body.indexOf("?=", etIndex + 1) : -1;

                // With no closing "?=", the rest is copied literally unless etIndex is the last
                // character or is followed by '='; those cases are treated as an empty encoded
                // word.
                if (endIndex == -1) {
                    if ( (etIndex == -1) || (!(body.length()-1 == etIndex) && !(body.charAt(etIndex+1) == '=')) ) {
                        buf.append(body.substring(startIndex));
                        break;
                    } else {
                        endIndex = etIndex;
                    }
                }

                if (etIndex == endIndex) {
                    decodedText = "";
                } else {
                    mimeCharset = body.substring(startIndex + 2, qIndex);
                    encoding = body.substring(qIndex + 1, etIndex);
                    encodedText = body.substring(etIndex + 1, endIndex);

                    javaCharset = CharsetUtil.toJavaCharset(mimeCharset);
                    // A charset that has no Java equivalent or cannot be decoded keeps the whole
                    // token as written, including "=?" and "?=".
                    if (javaCharset == null) {
                        decodedText = body.substring(startIndex, endIndex + 2);
                        logger.addLog(XecureLogger.LOG_TRACE,
                                "MIME charset '" + mimeCharset + "' in header field doesn't have a "
                                        + "corresponding Java charset");
                    } else if (!CharsetUtil.isDecodingSupported(javaCharset)) {
                        decodedText = body.substring(startIndex, endIndex + 2);
                        logger.addLog(XecureLogger.LOG_TRACE,
                                "Current JDK doesn't support decoding of charset '" + javaCharset + "' (MIME charset '"
                                        + mimeCharset + "')");
                    } else if (encoding.equalsIgnoreCase("Q")) {
                        decodedText = DecoderUtil.decodeQ(encodedText, javaCharset);
                    } else if (encoding.equalsIgnoreCase("B")) {
                        decodedText = DecoderUtil.decodeB(encodedText, javaCharset);
                    } else {
                        decodedText = encodedText;
                        logger.addLog(XecureLogger.LOG_TRACE,
                                "Warning: Unknown encoding in header field '" + encoding + "'");
                    }
                }
                // Skips the two characters of "?=" so the next search starts after the token.
                from = endIndex + 2;
                
                buf.append(decodedText);
            }
            
            return buf.toString();
        } catch (Throwable e) {
            logger.addLog(XecureLogger.LOG_FATAL,
                    "Decoding header field body '" + body + "' - " + e.getMessage());
        }
        // on any error, null is returned
        return null;
	}

	
}
