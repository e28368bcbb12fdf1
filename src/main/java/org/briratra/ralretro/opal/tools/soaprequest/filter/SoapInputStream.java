package org.briratra.ralretro.opal.tools.soaprequest.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A whole SOAP request as received, with one position shared by
 * {@link #readXml()} (the XML part only) and {@link #read()} (any bytes).
 */
public class SoapInputStream extends InputStream {

	private final PushbackInputStream in;
	private final byte[] delimiter;
	private boolean xmlStarted;
	private boolean xmlEnded;

	/**
	 * @param request the raw request body
	 * @param boundary the MIME boundary from the Content-Type header, or null without attachments
	 */
	public SoapInputStream(InputStream request, String boundary) {
		delimiter = boundary == null ? null
				: ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		in = new PushbackInputStream(request, delimiter == null ? 1 : delimiter.length);
	}

	/**
	 * Returns the next byte of the XML part, or -1 once it has ended: the first
	 * part's body in a multipart request, otherwise the whole stream.
	 * The position is then left on the CRLF before the next delimiter line.
	 */
	public int readXml() throws IOException {
		if (delimiter == null) {
			return in.read();
		}
		if (xmlEnded) {
			return -1;
		}
		if (!xmlStarted) {
			xmlStarted = true;
			// Skip the preamble up to the first "--boundary", then the part headers
			if (!skipPast(delimiter, 2) || !skipPast("\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0)) {
				xmlEnded = true;
				return -1;
			}
		}
		int b = startsWith(delimiter, 0) ? -1 : in.read();
		xmlEnded = b == -1;
		return b;
	}

	/**
	 * Returns the next byte from the shared position; after the XML part has
	 * ended, that is the CRLF which starts the delimiter line ending it.
	 */
	@Override
	public int read() throws IOException {
		return in.read();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	// Whether the coming bytes equal pattern[from..], without consuming them
	private boolean startsWith(byte[] pattern, int from) throws IOException {
		byte[] buf = new byte[pattern.length - from];
		int n = 0;
		for (int r; n < buf.length && (r = in.read(buf, n, buf.length - n)) != -1; n += r) {
		}
		in.unread(buf, 0, n);
		for (int i = 0; i < buf.length; i++) {
			if (i >= n || buf[i] != pattern[from + i]) {
				return false;
			}
		}
		return true;
	}

	// Consumes bytes up to and including pattern[from..]; false if the stream ends first
	private boolean skipPast(byte[] pattern, int from) throws IOException {
		while (!startsWith(pattern, from)) {
			if (in.read() == -1) {
				return false;
			}
		}
		return in.skip(pattern.length - from) == pattern.length - from;
	}
}
