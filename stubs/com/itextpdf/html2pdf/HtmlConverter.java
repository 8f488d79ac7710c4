/*
 * Stand-in, not iText: iText 7 (com.itextpdf.html2pdf) cannot be used here for its licence. This
 * small replacement holds only what the project calls: convertToPdf(html, PdfDocument, properties)
 * hands the XHTML to openhtmltopdf (io.github.openhtmltopdf:openhtmltopdf-pdfbox), which writes
 * the real PDF to the document's writer. PdfDocument.setTagged() is not carried over: openhtmltopdf
 * writes tagged (PDF/UA) files only with embedded fonts, and the project ships none, so its
 * built-in fonts are used and the file is untagged.
 */
package com.itextpdf.html2pdf;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;

public class HtmlConverter {

	private HtmlConverter() {
	}

	/**
	 * converterProperties is ignored here, unlike iText, which applies its options.
	 */
	public static void convertToPdf(String html, PdfDocument pdfDocument, ConverterProperties converterProperties) {
		PdfRendererBuilder builder = new PdfRendererBuilder();
		builder.useFastMode();
		builder.withHtmlContent(html, null);
		builder.toStream(pdfDocument.getWriter());
		try {
			builder.run();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
