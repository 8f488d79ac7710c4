/*
 * Stand-in, not iText: iText 7 (com.itextpdf.kernel) cannot be used here for its licence. This
 * small replacement holds only what the project calls: a writer over the response's output stream
 * that PdfDocument hands to the HTML converter (com.itextpdf.html2pdf.HtmlConverter in stubs/).
 */
package com.itextpdf.kernel.pdf;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class PdfWriter extends FilterOutputStream {

	public PdfWriter(OutputStream outputStream) {
		super(outputStream);
	}
}
