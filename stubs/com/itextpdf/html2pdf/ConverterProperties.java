/*
 * Stand-in, not iText: iText 7 (com.itextpdf.html2pdf) cannot be used here for its licence. This
 * small replacement holds only what the project calls: the options object handed to
 * HtmlConverter.convertToPdf, which the project creates with its defaults and never changes.
 */
package com.itextpdf.html2pdf;

/**
 * Holds no options, unlike iText.
 */
public class ConverterProperties {

	public ConverterProperties() {
	}
}
