import xei.conf.XecureConfig;
import xei.smime.Algorithms;
import xei.smime.Enveloper;

/**
 * Envelopes the message given on the command line for the password given beside it,
 * and prints the HTML secure mail.
 * <BR>Usage: EnvelopeExample "message" password
 */
public class EnvelopeExample {
	public static void main(String[] args) throws Exception {
		XecureConfig config = new XecureConfig(".");
		Enveloper enveloper = new Enveloper(config);
		// The message is sent as its UTF-8 bytes, and the password comes from the second argument.
		// Fewer than two arguments end in an index error.
		byte[] html = enveloper.make_enveloped_message_with_pwd(1, args[1], 1, args[0].getBytes("UTF-8"),
				Algorithms.SF_ENVALGID_AES_CBC, 0, "".getBytes(), 0, 0);
		// A null result means no mail was made, and the cause is written only to the log.
		if (html == null) {
			System.err.println("Enveloping failed: see the log in " + config.get_logDir());
			System.exit(1);
		}
		System.out.println(new String(html, "UTF-8"));
	}
}
