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
	private boolean tagged;
	private boolean closed;

	public PdfDocument(PdfWriter writer) {
		this.writer = writer;
	}

	/** Asks for a tagged (accessible) PDF. */
	public PdfDocument setTagged() {
		this.tagged = true;
		return this;
	}

	public boolean isTagged() {
		return tagged;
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
