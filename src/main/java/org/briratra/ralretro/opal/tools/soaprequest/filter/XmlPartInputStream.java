package org.briratra.ralretro.opal.tools.soaprequest.filter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Each read delegates to the shared request stream, advancing its position.
 */
public class XmlPartInputStream extends InputStream {

	private SoapInputStream wholeRequest;
	
	public XmlPartInputStream(SoapInputStream wholeRequest) {
		this.wholeRequest = wholeRequest;
	}

	@Override
	public int read() throws IOException {
		// Only the XML part of the whole request is exposed by this stream
		return wholeRequest.readXml();
	}

	@Override
	public void close() throws IOException {
		// Closing leaves the wrapped request stream open, since InputStream.close does nothing.
		super.close();
		
	};
}
