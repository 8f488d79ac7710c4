/*
 * Stand-in, not iText: iText 7 (com.itextpdf.kernel) cannot be used here for its licence. This
 * small replacement holds only what the project calls: the document over a PdfWriter, which the
 * HTML converter (com.itextpdf.html2pdf.HtmlConverter in stubs/) fills and close() ends.
 */
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.UncheckedIOException;

public class PdfDocument {

	private final PdfWriter writer;
	private boolean closed;

	public PdfDocument(PdfWriter writer) {
		this.writer = writer;
	}

	/** Asks for a tagged (accessible) PDF; the HTML converter of stubs/ writes untagged files (see it). */
	public PdfDocument setTagged() {
		return this;
	}

	public PdfWriter getWriter() {
		return writer;
	}

	/** Flushes and closes the writer; a second call does nothing. */
	public void close() {
		if (!closed) {
			closed = true;
			try {
				writer.close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
