/*
 * Checks that the XML part of a SOAP request reads as exactly the envelope, with and without a
 * MIME boundary, and that the bytes after it can still be read from SoapInputStream.
 */
package org.briratra.ralretro.opal.tools.soaprequest.filter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XmlPartInputStreamTest {

	/**
	 * The envelope contains no boundary text, so it has to come back unchanged.
	 */
	private static final String XML = "<soap:Envelope><soap:Body/></soap:Envelope>";

	private static SoapInputStream soap(String body, String boundary) {
		return new SoapInputStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.ISO_8859_1)), boundary);
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toString(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void readsXmlPartThenAttachment() throws IOException {
		// Begins with the CRLF that ends the XML part, so the expected attachment text is
		// everything after the envelope.
		String attachment = "\r\n--MIME_b\r\nContent-ID: <a1>\r\n\r\nbinary data\r\n--MIME_b--\r\n";
		SoapInputStream soap = soap("--MIME_b\r\nContent-Type: text/xml\r\n\r\n" + XML + attachment, "MIME_b");
		assertEquals(XML, readAll(new XmlPartInputStream(soap)));
		// Once the XML part has ended, readXml keeps returning -1.
		assertEquals(-1, soap.readXml());
		// read() resumes on the CRLF before the next delimiter line, so the attachment comes back
		// whole.
		assertEquals(attachment, readAll(soap));
	}

	@Test
	public void wholeStreamIsXmlWithoutBoundary() throws IOException {
		// Without a boundary, the whole stream is the XML part.
		assertEquals(XML, readAll(new XmlPartInputStream(soap(XML, null))));
	}
}
